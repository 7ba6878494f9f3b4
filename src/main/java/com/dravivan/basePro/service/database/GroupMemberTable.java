/*
 * Records which user ids belong to which group, one row per pairing under an autoincrement key.
 * Group ids are bound as text parameters, and user ids are formatted into the SQL. The table has
 * no uniqueness constraint, so duplicates are avoided in code: insertMembers skips pairs that
 * exist already, and insertMember deletes before inserting. Other methods remove one member or a
 * whole group, list a group's members except one id, or test whether a group has any rows.
 */
package com.dravivan.basePro.service.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.entity.UserEntity;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * 群成员表
 */
public class GroupMemberTable implements TableProtocol {

    /******************************table define*****************************/
    private static final String TABLE_NAME = "GroupMemberTable";
    private static final String AUTO_KEY = "AUTO_KEY";
    private static final String GROUP_ID = "GROUP_ID";
    private static final String USER_ID  = "USER_ID";

    /**
     * USER_ID is the third column in "select *" rows, after AUTO_KEY and GROUP_ID.
     */
    private static final int USER_ID_INDEX = 2;


    private static GroupMemberTable instance;

    public static synchronized GroupMemberTable getInstance() {
        if (instance == null) {
            instance = new GroupMemberTable();
        }
        return instance;
    }
    private GroupMemberTable() {
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        final String sql = String.format(
                Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s INTEGER)",
                TABLE_NAME, AUTO_KEY, GROUP_ID, USER_ID
        );
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // Only creates a missing table; it adds no columns to an existing one.
        if (!DatabaseManager.tableExist(db, TABLE_NAME)) {
            createTable(db);
        }
    }

    /**
     * 将群成员插入数据库中
     */
    public void insertMembers(List<UserEntity> users, String gid) {

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        try
        {

            // All inserts commit together; if an exception skips setTransactionSuccessful,
            // endTransaction rolls the batch back.
            database.beginTransaction();
            for (int i = 0; i < users.size(); i++) {
                // exist() queries on the same connection inside the transaction, so it also sees
                // rows added earlier in this loop, and a user listed twice is inserted only once.
                if (!exist(gid, users.get(i).getUserId()))
                {
                    final String sql = String.format(
                            Locale.US,
                            "insert into %s (%s, %s) values (?, %d)",
                            TABLE_NAME, GROUP_ID, USER_ID, users.get(i).getUserId()
                    );
                    LogUtil.printInfo(getClass().getName(), sql);
                    // String.valueOf turns a null gid into the text "null", which is then stored
                    // as the group id.
                    database.execSQL(sql, new Object[]{String.valueOf(gid)});
                }
            }
            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }
    }

    /**
     * 插入群成员，先删除旧记录
     * { 保证uid在同一个群里唯一 }
     */
    public void insertMember(UserEntity user, String gid) {

        // Deleting first keeps at most one row per (group, user) pair.
        deleteMember(user.getUserId(), gid);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        final String sql = String.format(
                Locale.US,
                "insert into %s (%s, %s) values (?, %d)",
                TABLE_NAME, GROUP_ID, USER_ID, user.getUserId()
        );
        database.execSQL(sql, new Object[]{String.valueOf(gid)});
        LogUtil.printInfo(getClass().getName(), sql);
    }

    public void deleteMember(int uid, String gid) {

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        final String sql = String.format(Locale.US, "delete from %s where %s = ? and %s = %d",
                TABLE_NAME, GROUP_ID, USER_ID, uid
        );
        database.execSQL(sql, new Object[]{String.valueOf(gid)});
        LogUtil.printInfo(getClass().getName(), sql);
    }

    /**
     * Removes every member row of the group.
     */
    public void clearMember(String gid) {

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        final String sql = String.format(
                Locale.getDefault(),
                "delete from %s where %s = ?",
                TABLE_NAME, GROUP_ID
        );
        database.execSQL(sql, new Object[]{String.valueOf(gid)});
        LogUtil.printInfo(getClass().getName(), sql);
    }

    /**
     * 查询gid下除id以外的成员
     */
    public void queryMember(List<UserEntity> list, String gid, int id) {

        // Collects the group's members except id, for example everyone but the current user; only
        // the user id is filled in on each entity.
        final String sql = String.format(
                Locale.US,
                "select * from %s where %s = ? and %s <> %d",
                TABLE_NAME, GROUP_ID, USER_ID, id
        );

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(gid)});

        try {

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        UserEntity user = new UserEntity();
                        user.setUserId(cursor.getInt(USER_ID_INDEX));
                        list.add(user);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the list may hold only the rows read before
            // the failure.
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * 判断该群在成员表中是否有成员记录（有记录时返回true）
     */
    public boolean memberExist(String gid) {
        // Counts the group's rows; returns false on a null cursor or when the query throws.
        final String sql = String.format(
                Locale.getDefault(),
                "select count(*) from %s where %s = ?",
                TABLE_NAME, GROUP_ID
        );

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(gid)});
        boolean ret = false;

        try {

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) {
                        ret = true;
	                } else {
                        ret = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return ret;
    }

	/**
	 * Private helper for insertMembers: true if at least one row already links uid to gid.
	 */
	private boolean exist(String gid, int uid)
    {
        final String sql = String.format(
                Locale.US,
                "select * from %s where %s = ? and %s=%d",
                TABLE_NAME, GROUP_ID, USER_ID, uid
        );

        boolean ret = false;
	    SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
	    Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(gid)});

	    if(null != cursor)
        {
            if(cursor.moveToFirst())
            {
                ret = true;
            }

            cursor.close();
        }
        return ret;
    }
}
