package com.dravivan.basePro.service.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.entity.LoginRecord;
import com.lanmenix.util.LogUtil;

import java.util.Locale;

/**
 * 登录记录表: kept in the shared "logrecord" database, one row per account name. A new login of
 * an account replaces its row, so the row with the highest key is the latest login.
 */
public class LoginRecordTable implements TableProtocol {

    static final String TABLE_NAME = "LoginRecordTable";

    private static final String AUTO_KEY = "AUTO_KEY";
    private static final String USER_NAME = "USER_NAME";
    private static final String USER_ID = "USER_ID";
    private static final String AUTO_LOGIN = "AUTO_LOGIN";

    private static final int USER_NAME_INDEX = 1;
    private static final int USER_ID_INDEX = 2;

    private static LoginRecordTable instance;

    public static synchronized LoginRecordTable getInstance() {
        if (instance == null) {
            instance = new LoginRecordTable();
        }
        return instance;
    }

    private LoginRecordTable() {
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL, %s INTEGER, %s INTEGER DEFAULT 0)",
                TABLE_NAME, AUTO_KEY, USER_NAME, USER_ID, AUTO_LOGIN);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Records a login of userName as user uid; the account's earlier row is removed first.
     */
    public synchronized void insert(String userName, int uid, boolean autoLogin) {
        SQLiteDatabase database = DatabaseManager.getInstance().getRecordDatabase();
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, USER_NAME);
        database.execSQL(sql, new Object[]{userName});
        sql = String.format(Locale.getDefault(), "insert into %s (%s, %s, %s) values (?, ?, ?)",
                TABLE_NAME, USER_NAME, USER_ID, AUTO_LOGIN);
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql, new Object[]{userName, uid, autoLogin ? 1 : 0});
    }

    /**
     * The latest login; its id is -1 when nobody has logged in.
     */
    public synchronized LoginRecord queryLatestUserId() {
        LoginRecord record = new LoginRecord();
        String sql = String.format(Locale.getDefault(), "select * from %s order by %s desc limit 1", TABLE_NAME, AUTO_KEY);
        Cursor cursor = DatabaseManager.getInstance().getRecordDatabase().rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                record.setUserName(cursor.getString(USER_NAME_INDEX));
                record.setId(cursor.getInt(USER_ID_INDEX));
            }
            cursor.close();
        }
        return record;
    }

    /**
     * The user id that userName last logged in as, or -1 when the account never logged in here.
     */
    public synchronized int queryLastUserId(String userName) {
        int uid = -1;
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ? order by %s desc limit 1",
                USER_ID, TABLE_NAME, USER_NAME, AUTO_KEY);
        Cursor cursor = DatabaseManager.getInstance().getRecordDatabase().rawQuery(sql, new String[]{String.valueOf(userName)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                uid = cursor.getInt(0);
            }
            cursor.close();
        }
        return uid;
    }
}
