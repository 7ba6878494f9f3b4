/*
 * Keeps the signed-in account's login settings and profile in one SQLite table, which is created
 * or widened through the TableProtocol hooks and read or written through the singleton's methods.
 * updateConfig inserts a row only when the table is empty and otherwise rewrites what is there.
 * Every other update has no WHERE clause, so it applies to whichever rows exist. Readers run
 * select * and use the first row, reading the leading columns by fixed position and the later ones
 * by name. Every database handle comes from DatabaseManager.
 */
package com.dravivan.basePro.service.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.entity.ConfigEntity;
import com.dravivan.basePro.service.entity.UserEntity;
import com.lanmenix.util.LogUtil;

import java.util.Locale;

public class ConfigTable implements TableProtocol {

	private static final String TAG = ConfigTable.class.getSimpleName();
	static final String TABLE_NAME = "ConfigTable";
	private static final String CONFIG_ID_6 = "CONFIG_ID";
	private static final String IID_6 = "IID";
	private static final String LOGIN_ID_6 = "LOGIN_ID";
	private static final String PASSWORD_6 = "PASSWORD";
	private static final String REMEMBER_PWD_6 = "REMEMBER_PWD";
	private static final String AUTO_LOGIN_6 = "AUTO_LOGIN";
	private static final String AUTH_6 = "AUTH";
	private static final String FRIEND_TIMESTAMP_6 = "FRIEND_TIMESTAMP";
	private static final String NICKNAME_6 = "NICKNAME";
	private static final String HAS_HEAD_6 = "HAS_HEAD";
	private static final String CELL_PHONE_6 = "CELL_PHONE";
	private static final String SIGNATURE_6 = "SIGNATURE";
	private static final String ORG_TIME = "ORG_TIME";
	private static final String DETAIL_INFO_BG = "INFO_BG";
	private static final String SEX_6 = "SEX";
	private static final String BIRTHDAY_6 = "BIRTHDAY_6";

	/**
	 * Positions follow the column order in createTable, counting CONFIG_ID as 0. getConfig,
	 * getTimestamp and getUserInfo read by these numbers, so they stay right only while that order
	 * is kept.
	 */
	private static final int IID_INDEX_6 = 1;
	private static final int LOGIN_ID_INDEX_6 = 2;
	private static final int PASSWORD_INDEX_6 = 3;
	private static final int REMEMBER_PWD_INDEX_6 = 4;
	private static final int AUTO_LOGIN_INDEX_6 = 5;
	private static final int AUTH_INDEX_6 = 6;
	private static final int FRIEND_TIMESTAMP_INDEX_6 = 7;
	private static final int NICKNAME_INDEX_6 = 8;
	private static final int HAS_HEAD_INDEX_6 = 9;
	
	private ConfigTable(){}
	
	private static ConfigTable instance;
	
	/**
	 * Lazily builds the single shared instance; synchronized so that two first callers cannot each
	 * create one.
	 */
	public synchronized static ConfigTable getInstance() {
		if (instance == null)
			instance = new ConfigTable();
		return instance;
	}
	
	@Override
	public void createTable(SQLiteDatabase database) {
		// Sixteen columns in a fixed order, with REMEMBER_PWD and AUTO_LOGIN stored as 0/1
		// integers. IF NOT EXISTS makes repeat calls harmless, which updateTable relies on.
		String sql = String.format(
				Locale.getDefault(),
				"CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY, %s INTEGER, %s TEXT NOT NULL, %s TEXT NOT NULL, %s INTEGER DEFAULT 0, " +
						"%s INTEGER DEFAULT 0, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s TEXT, %s TEXT,%s TEXT,%s TEXT, %s INTEGER, %s text)",
				TABLE_NAME, CONFIG_ID_6, IID_6, LOGIN_ID_6, PASSWORD_6,
				REMEMBER_PWD_6, AUTO_LOGIN_6, AUTH_6, FRIEND_TIMESTAMP_6,
				NICKNAME_6, HAS_HEAD_6, CELL_PHONE_6,SIGNATURE_6, ORG_TIME, DETAIL_INFO_BG, SEX_6,BIRTHDAY_6);
		LogUtil.printInfo(getClass().getName(), sql);
		database.execSQL(sql);
	}

	@Override
	public void updateTable(SQLiteDatabase database) {
		// Creating first means a missing table gets every column, so both checks below find their
		// columns and skip the ALTER.
		createTable(database);
		// Older tables lacking these columns get them appended at the end. That is one reason
		// readers fetch CELL_PHONE and BIRTHDAY by name instead of by position.
		if(!DatabaseManager.fieldExist(database, TABLE_NAME, CELL_PHONE_6)){
			String sql = String.format(Locale.getDefault(), "alter table %s add %s text",TABLE_NAME,CELL_PHONE_6);
			database.execSQL(sql);
		}

		if(!DatabaseManager.fieldExist(database, TABLE_NAME, BIRTHDAY_6)){
			String sql = String.format(Locale.getDefault(), "alter table %s add %s text",TABLE_NAME,BIRTHDAY_6);
			database.execSQL(sql);
		}
	}

	/**
	 * 更新账号信息
	 * @param iid
	 * @param loginId
	 * @param password
	 * @param rememberPwd
	 * @param autoLogin
	 * @param auth
	 */
	public void updateConfig(int iid, String loginId, String password, boolean rememberPwd, boolean autoLogin, String auth) {
		// The row count decides between insert and update, so repeated calls keep a single row.
		String sql = String.format(Locale.getDefault(), "select count(*) from %s", TABLE_NAME);
		int count = 0;
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		// Credentials are bound as arguments so they are neither interpolated into the SQL nor logged
		Object[] bindArgs = new Object[]{String.valueOf(loginId), String.valueOf(password), String.valueOf(auth)};
		if (count > 0) {
			// Locale.US keeps the %d flags as ASCII digits. The three ? take login id, password
			// and auth in bindArgs order. iid is not changed on this path.
			sql = String.format(Locale.US, "update %s set %s = ?, %s = ?, %s = %d, %s = %d, %s = ?", TABLE_NAME, 
					LOGIN_ID_6, PASSWORD_6, REMEMBER_PWD_6, (rememberPwd?1:0), AUTO_LOGIN_6, (autoLogin?1:0), AUTH_6);
		} else {
			// Values map by position to the sixteen columns: iid fills both CONFIG_ID and IID, the
			// ? take login id, password and auth, and the rest start as '' or 0. For example, iid
			// 42 with rememberPwd true and autoLogin false gives (42,42,?,?,1,0,?,...).
			sql = String.format(Locale.US, "insert into %s values (%d,%d,?,?,%d,%d,?,'', '', 0,'', '',0,'',0, '')", 
					TABLE_NAME, iid, iid, (rememberPwd?1:0), (autoLogin?1:0));
		}

		LogUtil.d(getClass().getName(), sql);
		database.execSQL(sql, bindArgs);
	}
	
	/**
	 * Returns null when the table has no row. Otherwise it maps the first row, where a stored 1
	 * becomes true and any other value becomes false. An exception is printed and whatever was
	 * built so far is returned, and the cursor is closed in finally.
	 */
	public ConfigEntity getConfig() {
		ConfigEntity entity = null;
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		String sql = String.format(Locale.getDefault(), "select * from %s", TABLE_NAME);
		Cursor cursor = database.rawQuery(sql, null);
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					entity = new ConfigEntity();
					entity.setIid(cursor.getInt(IID_INDEX_6));
					entity.setLoginId(cursor.getString(LOGIN_ID_INDEX_6));
					entity.setPassword(cursor.getString(PASSWORD_INDEX_6));
					entity.setRememberPwd(cursor.getInt(REMEMBER_PWD_INDEX_6) == 1);
					entity.setAutoLogin(cursor.getInt(AUTO_LOGIN_INDEX_6) == 1);
					entity.setAuth(cursor.getString(AUTH_INDEX_6));
					entity.setOrgTimestamp(cursor.getLong(cursor.getColumnIndex(ORG_TIME)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return entity;
	}
	
	/**
	 * Writes the value as text into FRIEND_TIMESTAMP of every row; a null argument is stored as
	 * "null".
	 */
	public void updateTimestamp(String timestamp) {
		String sql = String.format(Locale.getDefault(), "update %s set %s = ?", TABLE_NAME, FRIEND_TIMESTAMP_6);
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		LogUtil.printInfo(getClass().getName(), sql);
		database.execSQL(sql, new Object[]{String.valueOf(timestamp)});
	}

	/**
	 * Sets ORG_TIME on every row; getConfig and getOrgTimestamp read it back with getLong.
	 */
	public void updateOrgTimestamp(long timestamp) {
		String sql = String.format(Locale.getDefault(), "update %s set %s = '%s'", TABLE_NAME, ORG_TIME, timestamp);
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		LogUtil.printInfo(getClass().getName(), sql);
		database.execSQL(sql);
	}
	
	/**
	 * Does nothing when DatabaseManager has no database open.
	 */
	public void updatePassword(String password) {
		String sql = String.format(Locale.getDefault(), "update %s set %s = ?", TABLE_NAME, PASSWORD_6);
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		if (database == null)
			return;
		LogUtil.printInfo(getClass().getName(), sql);
		database.execSQL(sql, new Object[]{String.valueOf(password)});
	}
	
	/**
	 * Returns "" when there is no database, no row, or the read throws.
	 */
	public String getTimestamp() {
		String timestamp = "";
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		if (database == null)
			return timestamp;
		Cursor cursor = null;
		try {
			String sql = String.format(Locale.getDefault(), "select * from %s", TABLE_NAME);
			cursor = database.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					timestamp = cursor.getString(FRIEND_TIMESTAMP_INDEX_6);
				}
				cursor.close();
				// Nulling the closed cursor keeps the finally block from closing it a second time.
				cursor = null;
				
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return timestamp;
	}

	/**
	 * Returns 0 when there is no database, no row, or the read throws.
	 */
	public long getOrgTimestamp() {
		long timestamp = 0;
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		if (database == null)
			return timestamp;
		Cursor cursor = null;
		try {
			String sql = String.format(Locale.getDefault(), "select * from %s", TABLE_NAME);
			cursor = database.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					timestamp = cursor.getLong(cursor.getColumnIndex(ORG_TIME));
				}
				cursor.close();
			}
			cursor = null;
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return timestamp;
	}
	
	/**
	 * 获取用户信息
	 * @return
	 */
	public UserEntity getUserInfo() {
		// Returns an entity even when the table is empty; its fields are then left at UserEntity's
		// defaults.
		UserEntity entity = new UserEntity();
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		String sql = String.format(Locale.getDefault(), "select * from %s", TABLE_NAME);
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				entity.setUserId(cursor.getInt(IID_INDEX_6));
				entity.setUserName(cursor.getString(NICKNAME_INDEX_6));
				entity.setHeadFlag(cursor.getInt(HAS_HEAD_INDEX_6));
				// Columns after HAS_HEAD are looked up by name, so their position in the table
				// does not matter here.
				entity.setCellPhone(cursor.getString(cursor.getColumnIndex(CELL_PHONE_6)));
				entity.setSignature(cursor.getString(cursor.getColumnIndex(SIGNATURE_6)));
				entity.setdetailBGFileId(cursor.getString(cursor.getColumnIndex(DETAIL_INFO_BG)));
				entity.setSexFlag(cursor.getInt(cursor.getColumnIndex(SEX_6)));
				entity.setBirthday(cursor.getString(cursor.getColumnIndex(BIRTHDAY_6)));
			}
			cursor.close();
		}
		return entity;
	}
	
	public void updateUserInfo(String nickName, int headFlag, String cellPhone) {
		String sql = String.format(Locale.getDefault(), "update %s set %s = ?, %s = ? , %s = ?", TABLE_NAME, NICKNAME_6, HAS_HEAD_6, CELL_PHONE_6);
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		// Arguments bind in order to nickname, head flag and cell phone, and every row is updated.
		database.execSQL(sql, new Object[]{nickName, headFlag, cellPhone});
	}
	
	public void updateSignature(String signature) {
		String sql = String.format(Locale.getDefault(), "update %s set %s = ?", TABLE_NAME, SIGNATURE_6);
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		database.execSQL(sql, new Object[]{signature});
	}
	
	public void updateUsername(String username) {
		String sql = String.format(Locale.getDefault(), "update %s set %s = ?", TABLE_NAME, NICKNAME_6);
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		database.execSQL(sql, new Object[]{username});
	}


	public void updateDetailBG(String detailBG) {
		String sql = String.format(Locale.getDefault(), "update %s set %s = ?", TABLE_NAME, DETAIL_INFO_BG);
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		database.execSQL(sql, new Object[]{detailBG});
	}

	public void updateBaseInfo(String nickName,String cellPhone,int headFlag,int sexFlag,String signature) {
		String sql = String.format(Locale.getDefault(), "update %s set %s = ?, %s = ?, %s = ?, %s = ?, %s = ?",
				TABLE_NAME,NICKNAME_6,CELL_PHONE_6,HAS_HEAD_6,SEX_6,SIGNATURE_6);
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		// The bind order must match the SET list: nickname, cell phone, head flag, sex, signature.
		database.execSQL(sql, new Object[]{nickName,cellPhone,headFlag,sexFlag,signature});
	}

	public void updateExtraInfo(String birthday,int sexFlag,String signature){
		String sql = String.format(Locale.getDefault(), "update %s set %s = ?, %s = ?, %s = ?",
				TABLE_NAME,BIRTHDAY_6,SEX_6,SIGNATURE_6);
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		// Binds birthday, sex and signature in the order of the SET list.
		database.execSQL(sql, new Object[]{birthday,sexFlag,signature});
	}

	/**
	 * @Title: isSelf
	 * @param id	用户ID
	 * @return boolean	是否是当前用户
	 * @Description: 是否是当前用户
	 */
	public boolean isSelf(int id) {
		boolean ret = false;
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		// Locale.US keeps the id as ASCII digits. For example, id 42 yields "where IID = 42", and
		// the result is true when at least one row has that IID.
		String sql = String.format(Locale.US, "select count(*) from %s where %s = %d",
				TABLE_NAME, IID_6, id);
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				ret = (cursor.getInt(0) > 0);
			}
			cursor.close();
		}
		return ret;
	}
	
}
