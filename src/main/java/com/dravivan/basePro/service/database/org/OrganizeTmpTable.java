/*
 * Stores organization records in a local SQLite table, one row per organization id, and converts
 * them to and from OrganizeEntry objects. Writes go through updateDetailInfo, which updates an
 * existing row or falls back to insertOrgainze; insertOrgainze deletes and re-inserts the row
 * inside one transaction. deleteOrgainze also asks OrganizeUserTable to remove that organization's
 * users before the transaction is committed. Reads either build whole entries through loadData or
 * fetch one column by id, and a lazily created singleton serves all callers.
 */
package com.dravivan.basePro.service.database.org;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

public class OrganizeTmpTable implements TableProtocol {

	private static final String TAG = OrganizeTable.class.getSimpleName();
	static final String TABLE_NAME = "TB_OrgainzeTmpTable";

	private static final String ORGAINZE_ID = "ORGAINZE_ID";
	private static final String ORGAINZE_NAME = "ORGAINZE_NAME";
	private static final String LOGO_ID = "LOGO_ID";
	private static final String CREATER_ID = "CREATER_ID";
	private static final String CREATE_TIME = "CREATE_TIME";
	private static final String TYPE = "TYPE";
	private static final String SUBJECT = "SUBJECT";
	private static final String ALLOW = "allow";
	private static final String ACTOR = "actor";

	/**
	 * Positions of the columns in a "select *" row, which follow the column order in createTable;
	 * reordering either side makes loadData read the wrong fields.
	 */
	private static final int ORGAINZE_ID_INDEX = 0;
	private static final int ORGAINZE_NAME_INDEX = 1;
	private static final int LOGO_ID_INDEX = 2;
	private static final int CREATER_ID_INDEX = 3;
	private static final int CREATE_TIME_INDEX = 4;
	private static final int TYPE_INDEX = 5;
	private static final int SUBJECT_INDEX = 6;
	private static final int ALLOW_INDEX = 7;
	private static final int ACTOR_INDEX = 8;

	private static OrganizeTmpTable instance;

	/**
	 * Synchronized so that two threads making the first call still end up sharing one instance.
	 */
	public static synchronized OrganizeTmpTable getInstance() {
		if (instance == null) {
			instance = new OrganizeTmpTable();
		}
		return instance;
	}

	private OrganizeTmpTable() {}

	@Override
	public void createTable(SQLiteDatabase db) {

		// ORGAINZE_ID is the primary key, so the table holds at most one row per id; IF NOT EXISTS
		// turns repeated calls into no-ops once the table exists.
		String sql = String.format(
				Locale.getDefault(),
				"CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY NOT NULL, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s int, %s TEXT, %s int,%s int )",
				TABLE_NAME, ORGAINZE_ID, ORGAINZE_NAME, LOGO_ID, CREATER_ID,
				CREATE_TIME, TYPE, SUBJECT, ALLOW, ACTOR);
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		LogUtil.printInfo(TAG, sql);
		database.execSQL(sql);
	}

	@Override
	public void updateTable(SQLiteDatabase db) {
		// An upgrade only creates the table when it is missing; an existing table keeps its
		// columns and rows.
		createTable(db);
	}

	public synchronized void deleteOrgainze(String orgainzeid) {

		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		// Both deletes sit in one transaction: if either throws, setTransactionSuccessful is
		// skipped and endTransaction rolls the work back.
		try {
			database.beginTransaction();

			deleteOrgainzeImpl(database, orgainzeid);
			OrganizeUserTable.getInstance().deleteOrgainzeUsers(orgainzeid);

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

	}

	private synchronized void deleteOrgainzeImpl(SQLiteDatabase database,
			String orgainzeid) {

		String sql = String.format(Locale.getDefault(),
				"delete from %s where %s = ?", TABLE_NAME, ORGAINZE_ID);

		LogUtil.printInfo(TAG, sql);
		// String.valueOf on a null id yields the text "null", so a null id is bound as that string
		// rather than failing.
		database.execSQL(sql, new Object[] { String.valueOf(orgainzeid) });
	}

	/**
	 * Empties the whole table without a transaction and, unlike deleteOrgainze, leaves the
	 * organization user rows in place.
	 */
	public synchronized void deleteOrgainzes() {

		String sql = String.format(Locale.getDefault(), "delete from %s",
				TABLE_NAME);

		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		LogUtil.printInfo(TAG, sql);
		database.execSQL(sql);
	}

	public synchronized void updateDetailInfo(OrganizeEntry orgainze) {
		// Upsert: an id that is already stored is updated in place, and any other id is inserted.
		if (exist(orgainze.getId())) {
			String sql = String
					.format(Locale.getDefault(),
							"update %s set %s = ?, %s = ?, %s = ? , %s = ?,%s=?,%s=? ,%s= ? ,%s= ? where %s = ?",
							TABLE_NAME, ORGAINZE_NAME, LOGO_ID, CREATE_TIME,
							TYPE, SUBJECT, ALLOW, ACTOR, CREATER_ID,
							ORGAINZE_ID);

			SQLiteDatabase database = DatabaseManager.getInstance()
					.getDatabase();
			LogUtil.printInfo(TAG, sql);
			// Bind values follow the SET list order (name, logo, time, type, subject, allow,
			// actor, creator), with the id last for the WHERE clause.
			database.execSQL(
					sql,
					new Object[] { orgainze.getName(), orgainze.getLogoId(),
							orgainze.getCreateTime(), orgainze.getType(),
							orgainze.getSubject(), orgainze.getAllow(),
							orgainze.getActor(), orgainze.getCreater(),
							orgainze.getId() });
		} else {
			insertOrgainze(orgainze);
		}
	}

	public void insertOrgainze(OrganizeEntry orgEntry) {

		// A null entry is logged and ignored, so callers get no exception.
		if (orgEntry == null) {
			LogUtil.printInfo(TAG, "insertOrgainze orgEntry is null");
			return;
		}

		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

		try {
			database.beginTransaction();

			// Removing any row with the same id first keeps the insert clear of the primary-key
			// conflict. For example, re-inserting id "A" replaces the old "A" row, and the
			// transaction makes the delete and the insert one atomic step.
			deleteOrgainzeImpl(database, orgEntry.getId());

			String sql = String
					.format(Locale.getDefault(),
							"insert into %s ( %s, %s, %s, %s,%s, %s, %s, %s,%s) values (?,?,?,?,?,?,?,?,?)",
							TABLE_NAME, ORGAINZE_ID, ORGAINZE_NAME, LOGO_ID,
							CREATER_ID, CREATE_TIME, TYPE, SUBJECT, ALLOW,
							ACTOR);

			Object[] parm = { orgEntry.getId(), orgEntry.getName(),
					orgEntry.getLogoId(), orgEntry.getCreater(),
					orgEntry.getCreateTime(), orgEntry.getType(),
					orgEntry.getSubject(), orgEntry.getAllow(),
					orgEntry.getActor() };
			database.execSQL(sql, parm);

			// Reached only when the delete and the insert both succeed; otherwise endTransaction
			// discards both.
			database.setTransactionSuccessful();

		} finally {
			database.endTransaction();
		}
	}

	public synchronized void queryOrgainzes(List<OrganizeEntry> list) {
		String sql = String.format(Locale.getDefault(), "select * from %s",
				TABLE_NAME, ORGAINZE_ID);
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		// Each row is appended to the caller's list and nothing is cleared first, so a non-empty
		// list keeps its old items.
		Cursor cursor = database.rawQuery(sql, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					OrganizeEntry orgainze = new OrganizeEntry();
					loadData(orgainze, cursor);
					list.add(orgainze);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public synchronized OrganizeEntry queryOrgainze(String id) {
		// The returned entry is never null: when no row matches, only the id set here is filled
		// in.
		OrganizeEntry orgainze = new OrganizeEntry();
		orgainze.setId(id);

		String sql = String.format(Locale.getDefault(),
				"select * from %s where %s = ?", TABLE_NAME, ORGAINZE_ID);

		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(sql,
				new String[] { String.valueOf(id) });

		try {
			// Because the id is the primary key, this loop loads at most one row.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					loadData(orgainze, cursor);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return orgainze;
	}

	/**
	 * Reads by fixed column position instead of by name, so it depends on the "select *" column
	 * order matching the index constants.
	 */
	private void loadData(OrganizeEntry orgainze, Cursor cursor) {

		orgainze.setId(cursor.getString(ORGAINZE_ID_INDEX));
		orgainze.setAllow(cursor.getInt(ALLOW_INDEX));
		orgainze.setCreater(cursor.getInt(CREATER_ID_INDEX));
		orgainze.setCreateTime(cursor.getLong(CREATE_TIME_INDEX));
		orgainze.setLogoId(cursor.getString(LOGO_ID_INDEX));
		orgainze.setName(cursor.getString(ORGAINZE_NAME_INDEX));
		orgainze.setSubject(cursor.getString(SUBJECT_INDEX));
		orgainze.setType(cursor.getInt(TYPE_INDEX));
		orgainze.setActor(cursor.getInt(ACTOR_INDEX));
	}

	public synchronized String queryOrgainzeName(String id) {
		String orgName = null;

		String sql = String.format(Locale.getDefault(),
				"select %s from %s where %s = ?", ORGAINZE_NAME, TABLE_NAME,
				ORGAINZE_ID);

		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(sql,
				new String[] { String.valueOf(id) });

		try {
			if (cursor != null && cursor.moveToFirst()) {
				// Returns null both when no row matches and when a read error is caught.
				orgName = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return orgName;
	}

	public synchronized int queryOrgainzeType(String id) {
		// 0 is returned for a missing id and after a caught error, so callers can't tell these
		// apart from a stored type of 0.
		int type = 0;

		String sql = String.format(Locale.getDefault(),
				"select %s from %s where %s = ?", TYPE, TABLE_NAME,
				ORGAINZE_ID);

		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(sql,
				new String[] { String.valueOf(id) });
		try {
			if (cursor != null && cursor.moveToFirst()) {
				type = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return type;
	}

	public synchronized String queryOrgainzeLogo(String orgId) {
		// Returns null both when no row matches and when a read error is caught.
		String logoId = null;

		String sql = String.format(Locale.getDefault(),
				"select %s from %s where %s = ?", LOGO_ID, TABLE_NAME,
				ORGAINZE_ID);

		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(sql,
				new String[] { String.valueOf(orgId) });
		try {
			if (cursor != null && cursor.moveToFirst()) {
				logoId = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return logoId;
	}

	public boolean exist(String orgainzeid) {
		String sql = String.format(Locale.getDefault(),
				"select %s from %s where %s = ?", ORGAINZE_ID, TABLE_NAME,
				ORGAINZE_ID);

		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(sql,
				new String[] { String.valueOf(orgainzeid) });

		try {
			if (cursor != null) {
				// The row count is enough here; the cursor is closed in the finally block even
				// after this return.
				return cursor.getCount() > 0;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
