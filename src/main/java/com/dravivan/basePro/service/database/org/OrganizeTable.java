/*
 * Stores organizations in one SQLite table, one row per organization keyed by its text id, and
 * reads rows back into OrganizeEntry objects. One shared instance is reached through getInstance,
 * and most methods get the shared database from DatabaseManager rather than holding one. Full-row
 * reads take columns by position, so the table must first be created or upgraded by createTable
 * and updateTable. Rows whose TYPE is 4 keep their attachments in OrgAttachTable, so inserting,
 * deleting or fully loading such a row also calls that table. Deleting an organization also
 * removes its users through OrganizeUserTable.
 */
package com.dravivan.basePro.service.database.org;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableNameImpl;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.entity.orgnaize.SearchOrgEntry;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrganizeTable extends TableNameImpl {
	static final String TABLE_NAME = "TB_OrgainzeTable";
	private static final String TAG = OrganizeTable.class.getSimpleName();

	/**
	 * Each *_INDEX constant must equal its column's position in the CREATE TABLE statement,
	 * because loadData reads "select *" rows by position; ORGAINZE_ID is public, the other names
	 * are private.
	 */
	public static final String ORGAINZE_ID = "ORGAINZE_ID";
	private static final int ORGAINZE_ID_INDEX = 0;
	private static final String ORGAINZE_NAME = "ORGAINZE_NAME";
	private static final int ORGAINZE_NAME_INDEX = 1;
	private static final String LOGO_ID = "LOGO_ID";
	private static final int LOGO_ID_INDEX = 2;
	private static final String CREATER_ID = "CREATER_ID";
	private static final int CREATER_ID_INDEX = 3;
	private static final String CREATE_TIME = "CREATE_TIME";
	private static final int CREATE_TIME_INDEX = 4;
	private static final String TYPE = "TYPE";
	private static final int TYPE_INDEX = 5;
	private static final String SUBJECT = "SUBJECT";
	private static final int SUBJECT_INDEX = 6;
	private static final String ALLOW = "allow";
	private static final int ALLOW_INDEX = 7;

	private static final String ACTOR = "actor";
	private static final int ACTOR_INDEX = 8;

	private static final String PINYIN = "PINYIN";
	private static final int PINYIN_INDEX = 9;

	private static final String ACTIVE = "ACTIVE";
	private static final int ACTIVE_INDEX = 10;

	private static final String AUTH = "AUTH";
	private static final int AUTH_INDEX = 11;

	private static final String AUTH_URL = "AUTH_URL";
	private static final int AUTH_URL_INDEX = 12;

	private static final String SORT_INDEX = "SORT_INDEX";
	private static final int SORT_INDEX_INDEX = 13;


	private static OrganizeTable instance;
	private OrganizeTable(){
	}
	/**
	 * Lazily builds the single instance; synchronized so two threads calling at once cannot create
	 * two instances.
	 */
	public static synchronized OrganizeTable getInstance(){
		if (instance == null) {
			instance = new OrganizeTable();
		}
		return instance;
	}


	@Override
	public void createTable(SQLiteDatabase database) {
		// Column order here fixes the positions loadData relies on: ORGAINZE_ID is 0 and
		// SORT_INDEX is 13. "IF NOT EXISTS" lets updateTable call this on every upgrade without
		// failing.
		String sql = String.format(Locale.getDefault()
				,"CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY NOT NULL, %s TEXT, %s TEXT, %s int default 0, %s TEXT, %s int, %s TEXT, %s int,%s int,%s TEXT ,%s int default 0,%s text,%s text,%s int default 0)"
				,TABLE_NAME, ORGAINZE_ID, ORGAINZE_NAME, LOGO_ID, CREATER_ID, CREATE_TIME, TYPE, SUBJECT, ALLOW,ACTOR,PINYIN,ACTIVE,AUTH,AUTH_URL,SORT_INDEX);

		database = DatabaseManager.getInstance().getDatabase();
		LogUtil.printInfo(TAG, sql);
		database.execSQL(sql);
	}
	@Override
	public void updateTable(SQLiteDatabase db) {
		// Creating first covers a fresh install, where the table then already has every column and
		// the checks below find nothing missing.
		createTable(db);
		// Added one at a time in the order AUTH, AUTH_URL, SORT_INDEX, so an older table that ends
		// at ACTIVE gets them at positions 11, 12 and 13, the same positions as in a freshly
		// created table.
		if(!DatabaseManager.fieldExist(db, TABLE_NAME, AUTH)){
			String sql = "alter table "+TABLE_NAME+" add "+AUTH+" text";
			db.execSQL(sql);
		}
		if(!DatabaseManager.fieldExist(db, TABLE_NAME, AUTH_URL)){
			String sql = "alter table "+TABLE_NAME+" add "+AUTH_URL+" text";
			db.execSQL(sql);
		}

		if (!DatabaseManager.fieldExist(db, TABLE_NAME, SORT_INDEX)) {
			String sql = "alter table "+TABLE_NAME+" add "+SORT_INDEX+" int default 0";
			db.execSQL(sql);
		}
	}


	/**
	 * The row is read before it is deleted because its TYPE decides whether attachments must be
	 * removed, and that value is gone once the row is deleted. Users are deleted even when no row
	 * exists for the id.
	 */
	public synchronized void deleteOrgainze(final String orgainzeid){
		final SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		// Lookup, row delete, attachment delete and user delete all run in one Runnable handed to
		// the base class's executeTransaction.
		executeTransaction(database, new Runnable() {
			@Override
			public void run() {
				OrganizeEntry entry = queryOrgainze(orgainzeid);
				if (entry != null) {
					deleteOrgainzeImpl(database, orgainzeid);
					if (haveAttachEntry(entry)) {
						OrgAttachTable.getInstance().delAttachByShareId(entry.getId());
					}
				}
				OrganizeUserTable.getInstance().deleteOrgainzeUsers(orgainzeid);
			}
		});
	}

	private synchronized void deleteOrgainzeImpl(SQLiteDatabase database, String orgainzeid) {
		String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?",TABLE_NAME, ORGAINZE_ID);
		LogUtil.printInfo(TAG, sql);
		database.execSQL(sql, new Object[]{orgainzeid});
	}

	/**
	 * Clears every organization row. Attachment and user tables are not touched here.
	 */
	public synchronized void deleteOrgainzes() {
		String sql = String.format(Locale.getDefault(),"delete from %s", TABLE_NAME);
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		LogUtil.printInfo(TAG, sql);
		database.execSQL(sql);
	}

	/**
	 * 更新群俱体信息，name icon subject type
	 * @param orgainze
	 */
	public synchronized void updateDetailInfo(OrganizeEntry orgainze) {
		// Ten columns are set, and the ORGAINZE_ID value is bound last for the where clause.
		// ACTOR, ACTIVE and SORT_INDEX keep their stored values.
		String sql = String.format(Locale.getDefault(), "update %s set %s = ?, %s = ?, %s = ? , %s = ?,%s=? ,%s= ? ,%s= ?,%s=?,%s=?,%s=? where %s = ?",
				TABLE_NAME,
				ORGAINZE_NAME,
				LOGO_ID,
				CREATE_TIME,
				TYPE,
				SUBJECT,
				ALLOW,CREATER_ID,AUTH,AUTH_URL,PINYIN,
				ORGAINZE_ID);

		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		LogUtil.printInfo(TAG, sql);
		database.execSQL(sql,
		        new Object[] {
				orgainze.getName(),
				orgainze.getLogoId(),
				orgainze.getCreateTime(),
				orgainze.getType(),
				orgainze.getSubject(),
				orgainze.getAllow(),
				orgainze.getCreater(),
				orgainze.getAuth(),
				orgainze.getAuthUrl(),orgainze.getPinyin(),
				orgainze.getId() });
	}

	/**
	 * 更新组织的标题
	 * @param orgId
	 * @param subject
	 */
	public synchronized void updateOrgSubject(String orgId, String subject) {
		String sql = String.format(Locale.getDefault(), "update %s set %s = ? where %s = ?",
				TABLE_NAME, SUBJECT, ORGAINZE_ID);
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

		LogUtil.printInfo(TAG, sql);
		database.execSQL(sql, new Object[]{subject, orgId});
	}

	/**
	 * 1将指定的模块信息插入到指定表中
	 * @param model 数据体
	 * @param autoDelete
	 */
	public synchronized void insertOrgainze(OrganizeEntry model, boolean autoDelete) {
		// When the id already exists, autoDelete replaces the old row with the new entry,
		// otherwise the call does nothing.
		if (exist(model.getId())) {
			// A replacement is a delete followed by a fresh insert, so AUTH and AUTH_URL become
			// NULL and SORT_INDEX goes back to 0 even if the old row had values.
			if (autoDelete) {
				SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
				deleteOrgainzeImpl(database, model.getId());
				insertOrgainzeImpl(model);
			}
		} else {
			insertOrgainzeImpl( model);
		}
	}

	private synchronized void insertOrgainzeImpl( OrganizeEntry model) {
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		// Eleven columns are written. AUTH and AUTH_URL stay NULL and SORT_INDEX takes its default
		// of 0, so an entry's auth data or sort position must be stored afterwards with
		// updateDetailInfo or updateOrgSortIndex.
		String sql = String.format(Locale.getDefault(), "insert into %s ( %s, %s, %s, %s,%s, %s, %s, %s,%s,%s,%s) values (?,?,?,?,?,?,?,?,?,?,?)",
				TABLE_NAME,
				ORGAINZE_ID,
				ORGAINZE_NAME,
				LOGO_ID,
				CREATER_ID,
				CREATE_TIME,
				TYPE,
				SUBJECT,ALLOW,ACTOR,PINYIN,ACTIVE);

		// The array order must match the column list above one-to-one, and the ? placeholders
		// follow the same order.
		Object[] parm = {
				model.getId(),
				model.getName(),
				model.getLogoId(),
				model.getCreater(),
				model.getCreateTime(),
				model.getType(),
				model.getSubject(),model.getAllow(),model.getActor(),
				model.getPinyin(),model.getActive()};
		database.execSQL(sql, parm);

		if(haveAttachEntry(model)){
			//插入相关附件信息
			OrgAttachTable.getInstance().insertAttachs(model.getId(), model.getAttachList());
		}
	}

	public synchronized void insertPushNewOrgainze( OrganizeEntry model) {
		// An existing row is updated in place rather than replaced, so CREATER_ID, ALLOW, AUTH,
		// AUTH_URL and SORT_INDEX survive. A missing row takes the full insert path.
		if (exist(model.getId())) {
			SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
			String sql = String.format(Locale.getDefault(), "update %s set %s = ?,%s = ?,%s = ?,%s = ?,%s = ?,%s = ?,%s = ? ,%s = ? where %s = ?",
					TABLE_NAME,
					ORGAINZE_NAME,
					LOGO_ID,
					CREATE_TIME,
					TYPE,
					SUBJECT,
					ACTOR,
					PINYIN,
					ACTIVE,
					ORGAINZE_ID);

			Object[] parm = {
					model.getName(),
					model.getLogoId(),
					model.getCreateTime(),
					model.getType(),
					model.getSubject(),
					model.getActor(),
					model.getPinyin(),model.getActive(),
					model.getId() };
			database.execSQL(sql, parm);

			// Attachments are passed to OrgAttachTable in the update case as well, for type 4
			// entries.
			if(haveAttachEntry(model)){
				//插入相关附件信息
				OrgAttachTable.getInstance().insertAttachs(model.getId(), model.getAttachList());
			}
		} else {
			insertOrgainzeImpl(model);
		}
	}


	public void pushInsertOrgainzes(final List<OrganizeEntry> list) {
		// A null or empty list returns before the database is fetched.
		if(list==null||list.isEmpty()) return;
		final SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		executeTransaction(database, new Runnable() {
			@Override
			public void run() {
				for (OrganizeEntry entry : list) {
					// Each entry is handled on its own. Existing rows get the eight-column update
					// below, which leaves SUBJECT, ALLOW, ACTIVE, AUTH, AUTH_URL and SORT_INDEX as
					// stored. New ids get the full insert.
					if (exist(entry.getId())) {
						String sql = String.format(Locale.getDefault(), "update %s set %s = ?,%s = ?,%s = ?,%s = ?,%s = ?,%s = ?,%s = ? where %s = ?",
								TABLE_NAME,
								ORGAINZE_NAME,
								LOGO_ID,
								CREATER_ID,
								CREATE_TIME,
								TYPE,
								ACTOR,
								PINYIN,
								ORGAINZE_ID);

						Object[] value = new Object[]{entry.getName(),
								entry.getLogoId(),
								entry.getCreater(),
								entry.getCreateTime(),
								entry.getType(),
								entry.getActor(),
								entry.getPinyin(),
								entry.getId()};

						database.execSQL(sql, value);
						if(haveAttachEntry(entry)){
							//插入相关附件信息
							OrgAttachTable.getInstance().insertAttachs(entry.getId(), entry.getAttachList());
						}

					}else{
						insertOrgainzeImpl(entry);
					}
				}
			}
		});
	}

	/**
	 * Appends every row to the caller's list without clearing it first. If a row fails to load,
	 * the exception is printed and the rows added before it stay in the list.
	 */
	public synchronized void queryOrgainzes(List<OrganizeEntry> list ) {
		String sql = String.format(Locale.getDefault(), "select * from %s", TABLE_NAME, ORGAINZE_ID);

		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						OrganizeEntry orgainze = new OrganizeEntry();
						loadData(orgainze, cursor);

						list.add(orgainze);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

	}

	/**
	 * Collects the ids (column 0) of rows whose name is NULL. Rows created by initOrgainze, which
	 * writes only id and actor, come out here until their details are stored.
	 */
	public void queryNoInfoOrg(List<String> noNameList) {
		String sql = String.format(Locale.getDefault(),"select * from %s where %s Is null",
				TABLE_NAME,ORGAINZE_NAME);
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do{
						noNameList.add(cursor.getString(0));
					}while (cursor.moveToNext());
				}
			}catch (Exception e){
				e.printStackTrace();
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}
	}

	/**
	 * Returns null both when no row matches and when reading the row throws. The cursor is closed
	 * in finally even after the early return.
	 */
	public synchronized OrganizeEntry queryOrgainze(String id) {
		String sql = String.format(Locale.getDefault(), "select * from %s where %s = ?",
				TABLE_NAME,
				ORGAINZE_ID);

		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					OrganizeEntry orgainze = new OrganizeEntry();
					orgainze.setId(id);
					loadData(orgainze, cursor);

					return orgainze;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}

		return null;
	}

	/**
	 * Reads by position, so it only works on cursors from "select *" on this table.
	 */
	private void loadData(OrganizeEntry orgainze, Cursor cursor) {
		orgainze.setId(cursor.getString(ORGAINZE_ID_INDEX));
		orgainze.setAllow(cursor.getInt(ALLOW_INDEX));
		orgainze.setCreater(cursor.getInt(CREATER_ID_INDEX));
		orgainze.setCreateTime(cursor.getLong(CREATE_TIME_INDEX));
		orgainze.setLogoId(cursor.getString(LOGO_ID_INDEX));
		orgainze.setName(cursor.getString(ORGAINZE_NAME_INDEX));
		orgainze.setSubject(cursor.getString(SUBJECT_INDEX));
		// A TYPE of 0 leaves the type the new entry already holds, since the column has no default
		// and an unset TYPE is read as 0.
		int orgtype = cursor.getInt(TYPE_INDEX);
		if(orgtype!=0)
		orgainze.setType(orgtype);
		orgainze.setActor(cursor.getInt(ACTOR_INDEX));
		orgainze.setPinyin(cursor.getString(PINYIN_INDEX));
		// This has to come after the type is set, because haveAttachEntry checks that type. For a
		// type 4 row it adds the stored attachments to the entry's list.
		if(haveAttachEntry(orgainze))
			OrgAttachTable.getInstance().queryAttachs(orgainze.getId(), orgainze.getAttachList());

		orgainze.setSortIndex(cursor.getInt(SORT_INDEX_INDEX));

	}

	/**
	 * Returns null when no row has this id, or when the stored name is NULL.
	 */
	public synchronized String queryOrgainzeName(String id) {
		String name = null;
		String sql = String.format(Locale.getDefault(), "select %s from %s where %s = %s", 
				ORGAINZE_NAME, TABLE_NAME, ORGAINZE_ID, "?");

		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					name = cursor.getString(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}

		return name;
	}

	/**
	 * Returns null when the id is unknown. The value is always a String or null, which lets
	 * isOrgDetailExisted cast it.
	 */
	public CharSequence queryOrgainzeSubject(String id) {
		String subject = null;
		String sql = String.format(Locale.getDefault(), "select %s from %s where %s = %s", 
				SUBJECT, TABLE_NAME, ORGAINZE_ID, "?");

		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					subject = cursor.getString(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}

		return subject;
	}

	/**
	 * True only when the stored subject is non-null and non-empty. So a row made by initOrgainze,
	 * or any unknown id, counts as having no detail.
	 */
	public synchronized boolean isOrgDetailExisted(String orgId) {
		String subject = (String) queryOrgainzeSubject(orgId);
		if (!TextUtils.isEmpty(subject)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns 0 for an unknown id, the same value an unset TYPE column reads as.
	 */
	public synchronized int queryOrgainzeType(String id) {
		int type = 0;
		String sql = String.format(Locale.getDefault(), "select %s from %s where %s = %s",
				TYPE, TABLE_NAME, ORGAINZE_ID, "?");

		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					type = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}

		return type;
	}

	/**
	 * Returns null when no row matches. The return inside the try still runs the finally block, so
	 * the cursor is closed.
	 */
	public synchronized String queryOrgainzeLogo(String orgId) {
		String logoId = null;
		String sql = String.format(Locale.getDefault(), "select %s from %s where %s = %s",
				LOGO_ID, TABLE_NAME, ORGAINZE_ID, "?");

		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(orgId)});
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					logoId = cursor.getString(0);
					return logoId;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}

		return logoId;
	}

	/**
	 * Returns -1 when no row matches, which keeps an unknown id apart from any ACTOR value
	 * actually stored, including 0.
	 */
	public synchronized int queryOrgainzeRight(String orgId) {
		int right = -1;
		String sql = String.format(Locale.getDefault(), "select %s from %s where %s = %s",
				ACTOR, TABLE_NAME, ORGAINZE_ID, "?");

		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(orgId)});
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					right = cursor.getInt(0);
					return right;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}

		return right;
	}

	/**
	 * 1判断指定的数据是否存在
	 * @param id 数据Id
	 * @return 存在 true 否则 　false
	 */
	public boolean exist(String id) {
		// Reads only the key column. getCount is enough to decide, and any failure leaves the
		// result false.
		String sql = String.format(Locale.getDefault(), "select %s from %s where %s = %s", 
				ORGAINZE_ID, TABLE_NAME, ORGAINZE_ID, "?");
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		
		boolean ret = false;
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
		if (cursor != null) {
			try {
				ret = cursor.getCount() > 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}

		return ret;
	}

	// 类型为4的组织带有附件信息
	private boolean haveAttachEntry(OrganizeEntry orgainze) {
		// Every attachment read, insert and delete in this class is gated by this check.
		return 4 == orgainze.getType();
	}

	/**
	 * 判断自己是否拥有组区这个部门的权限，即可以创建公告等
	 * @param orgId
	 * @return
	 */
	public boolean isUserInOrg(String orgId){
		// Counts rows with this id whose actor is 4 or 5. The key is unique, so the count is 0 or
		// 1. There is no catch here, so a cursor error reaches the caller, although finally still
		// closes the cursor.
		String sql = "select count(ORGAINZE_ID) from TB_OrgainzeTable where (actor=4 or actor=5) and ORGAINZE_ID=?" ;
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(orgId)});
		int count = 0;

		if(cursor!=null){
			try {
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		if(count>0) return true;
		return false;
	}

	//更新组织的能力权限
	public void updateOrgRight(String orgId, int right) {
		String sql = String.format(Locale.getDefault(), "update %s set %s = ? where %s = ?",
				TABLE_NAME, ACTOR, ORGAINZE_ID);
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

		LogUtil.printInfo(TAG, sql);
		database.execSQL(sql, new Object[]{right,orgId});
	}

	//更新组织索引
	public void updateOrgSortIndex(String orgId,int sortIndex){
		String sql = String.format(Locale.getDefault(), "update %s set %s = ? where %s = ?",
				TABLE_NAME, SORT_INDEX, ORGAINZE_ID);
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

		LogUtil.printInfo(TAG, sql);
		database.execSQL(sql, new Object[]{sortIndex,orgId});
	}

	//获取群聊界面中置顶，最大的index
	public int getMaxSortIndex(){
		// On an empty table max() yields NULL, which getInt reads as 0. For stored indexes 0, 3
		// and 7 the result is 7.
		String sql = String.format(Locale.getDefault(), "SELECT max(%s) FROM %s;",
				SORT_INDEX, TABLE_NAME);
		int max = 0;
		List<Integer> array = new ArrayList<Integer>();
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					max = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}
		return max;

	}

	/**
	 * Inserts a bare row with only the id and actor. Name and subject are NULL, and the defaulted
	 * columns take 0. The id is the primary key, so calling this for an id that already has a row
	 * makes execSQL throw.
	 */
	public void initOrgainze(String orgId,int right){
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		String sql = String.format(Locale.getDefault(), "insert into %s ( %s, %s) values (?,?)",
				TABLE_NAME,
				ORGAINZE_ID,
				ACTOR);

		database.execSQL(sql, new Object[]{String.valueOf(orgId), right});
	}

	/**
	 * Refreshes only name, logo, pinyin and type for the given entry's id. If no row has that id,
	 * nothing is inserted.
	 */
	public void updateOrgInfo(OrganizeEntry list) {
		String sql = String.format(Locale.getDefault(), "update %s set %s = ? , %s =?, %s = ?,%s=? where %s = ?",
				TABLE_NAME, ORGAINZE_NAME,LOGO_ID,PINYIN,TYPE,ORGAINZE_ID);
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

		LogUtil.printInfo(TAG, sql);
		database.execSQL(sql, new Object[]{list.getName(), list.getLogoId(), list.getPinyin(), list.getType(), String.valueOf(list.getId())});
	}

	/*--------------模糊匹配名称-------------------*/

	public List<OrganizeEntry> searchOrgainzeBName(String keyWord) {
		String sql = String.format(Locale.getDefault(), "select * from %s where %s like ?",
				TABLE_NAME, ORGAINZE_NAME);
		List<OrganizeEntry> mList = new ArrayList<OrganizeEntry>();
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		// The keyword is wrapped as "%keyword%", so "abc" matches any name containing abc. A % or
		// _ inside the keyword itself also acts as a wildcard.
		Cursor cursor = database.rawQuery(sql, new String[]{"%"+keyWord+"%"});
		if (cursor != null) {
			try {
				// Each match is fully loaded through loadData, so every type 4 match also reads
				// its attachments.
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					OrganizeEntry orgainze = new OrganizeEntry();
					loadData(orgainze,cursor);
					mList.add(orgainze);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return mList;
	}


	/**
	 * 根据关键词查询相关信息
	 * @return
	 */
	public List<SearchOrgEntry> queryOrgByKeyWord(String keyword) {

		// A row matches when either its name or its subject contains the keyword, and each row is
		// returned once even if both match.
		String sql = String.format(Locale.getDefault(),"select * from %s where ORGAINZE_NAME like ? or SUBJECT like ? ",
				TABLE_NAME, ORGAINZE_ID);
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(sql,new String[]{"%"+keyword+"%","%"+keyword+"%"});


		List<SearchOrgEntry> list = new ArrayList<SearchOrgEntry>();
		if(cursor!=null){
			try{
				if (cursor.moveToFirst()){
					do {
						SearchOrgEntry orgEntry = new SearchOrgEntry();
						// Only id (column 0) and name (column 1) are copied into each result,
						// following the column order of the table.
						orgEntry.setOrgId(cursor.getString(0));
						orgEntry.setOrgName(cursor.getString(1));
						list.add(orgEntry);
					}while (cursor.moveToNext());
				}

			}catch(Exception e){
				// A failure is logged and the results gathered so far are still returned.
				LogUtil.d(TAG,e);
			}finally {
				if(cursor!=null)
					cursor.close();
			}
		}
		return list;
	}
}
