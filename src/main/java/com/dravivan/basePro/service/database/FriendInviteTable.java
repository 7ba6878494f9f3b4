/*
 * Stores friend invitations in SQLite, one row per inviting user id, each with a name, a creation
 * timestamp, a processing status and a read flag. insertInvite first deletes any row for the uid
 * and then inserts with status 0, so only the newest invite from each user is kept. The query
 * methods copy rows into caller-supplied lists, newest timestamp first, or count and test rows
 * whose status or read flag is still 0. updateInviteStatus(List) scans the status-0 rows and sets
 * status 1 on those whose uid text is in the given keys. All calls go through one lazily created
 * instance, and each method fetches the database from DatabaseManager.
 */
package com.dravivan.basePro.service.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.entity.FriendInvite;
import com.dravivan.basePro.service.entity.Interface.INotifyEntry;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * 好友邀请添加表（新的朋友表）
 */
public class FriendInviteTable implements TableProtocol {

    /******************************table define*****************************/
    static final String TABLE_NAME = "FriendInviteTable";

    /**
     * Column names; the status and read columns can also be added later by updateTable.
     */
    private static final String UID_2    = "UID";
    private static final String UNAME_2  = "UNAME";
    private static final String TIMESTAMP_2 = "TIMESTAMP";
    private static final String STATUS = "status";
    private static final String READ_STATUS = "READ_STATUS";

    /**
     * Positions for reading "select *" rows; they follow the CREATE TABLE order, and ALTER TABLE
     * appends STATUS and then READ_STATUS, so 3 and 4 stay correct on upgraded tables too.
     */
    private static final int UID_INDEX_2    = 0;
    private static final int UNAME_INDEX_2  = 1;
    private static final int TIMESTAMP_INDEX_2 = 2;
    private static final int STATUS_INDEX = 3;
    private static final int READ_STATUS_INDEX = 4;

    private static FriendInviteTable instance;

    /**
     * Synchronized so that two threads calling this for the first time get the same instance.
     */
    public static synchronized FriendInviteTable getInstance() {
        if (instance == null) {
            instance = new FriendInviteTable();
        }
        return instance;
    }
    private FriendInviteTable() {
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // UID is the primary key, so a second row for the same user fails to insert; status and
        // read flag both default to 0.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s INTEGER PRIMARY KEY NOT NULL, %s TEXT NOT NULL, %s TEXT NOT NULL," +
                        "%s INTEGER default 0, %s INTEGER default 0)",
                TABLE_NAME,
                UID_2, UNAME_2, TIMESTAMP_2, STATUS, READ_STATUS
        );

        LogUtil.printInfo(getClass().getName(), sql);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // Running create first gives a new install the full table; on an existing table IF NOT
        // EXISTS makes it a no-op, and the checks below add columns that older tables lack.
        createTable(db);
        if (!DatabaseManager.fieldExist(db, TABLE_NAME, STATUS)) {
            // The default 0 makes existing rows count as unprocessed, and the next ALTER makes
            // them unread.
            String _sql = "alter table " + TABLE_NAME + " add " + STATUS + " INTEGER default 0";
            db.execSQL(_sql);
        }

        if (!DatabaseManager.fieldExist(db, TABLE_NAME, READ_STATUS)) {
            String _sql = "alter table " + TABLE_NAME + " add " + READ_STATUS + " INTEGER default 0";
            db.execSQL(_sql);
        }
    }

    /**
     * 数据库中插入数据
     */
    public void insertInvite(int uid, String uname) {

        /* 表中只保存最新的一条邀请 */
        delInviteByUserId(uid);

        // The delete just above is what lets a repeat invite from the same uid get past the
        // primary key.
        final SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        final String sql = String.format(Locale.getDefault(), "insert into %s (%s, %s, %s,%s) values (?,?,?,?)",
                TABLE_NAME, UID_2, UNAME_2, TIMESTAMP_2, STATUS);

        LogUtil.printInfo(getClass().getName(), sql);

        // Status is set to 0 (unprocessed) and READ_STATUS is left to its default of 0, so each
        // new invite is counted by queryInviteCount until updateInviteReadStatus changes it.
        database.execSQL(sql, new Object[]{String.valueOf(uid), uname, String.valueOf(DateUtil.currentTime()), 0});
    }

    /**
     * Fills the list with the same rows and fields as queryInvites, typed as notification entries;
     * rows are appended without clearing the list, and the read flag is not copied.
     */
    public void queryInvitesNotify(List<INotifyEntry> list) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select * from %s order by %s desc", TABLE_NAME, TIMESTAMP_2);
        LogUtil.printInfo(getClass().getName(), sql);

        // A null cursor or an empty table leaves the list unchanged.
        Cursor c = database.rawQuery(sql, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    FriendInvite invite = new FriendInvite();
                    invite.setUserId(c.getInt(UID_INDEX_2));
                    invite.setUserName(c.getString(UNAME_INDEX_2));
                    invite.setTimestamp(c.getString(TIMESTAMP_INDEX_2));
                    invite.setStatus(c.getInt(STATUS_INDEX));
                    list.add(invite);
                } while (c.moveToNext());
            }
            c.close();
        }
    }

    /**
     * @param list 获取FriendInvite
     */
    public void queryInvites(List<FriendInvite> list) {

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        String sql = String.format(Locale.getDefault(), "select * from %s order by %s desc", TABLE_NAME, TIMESTAMP_2);
        LogUtil.printInfo(getClass().getName(), sql);

        Cursor c = database.rawQuery(sql, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    FriendInvite invite = new FriendInvite();
                    invite.setUserId(c.getInt(UID_INDEX_2));
                    invite.setUserName(c.getString(UNAME_INDEX_2));
                    invite.setTimestamp(c.getString(TIMESTAMP_INDEX_2));
                    invite.setStatus(c.getInt(STATUS_INDEX));
                    list.add(invite);
                } while (c.moveToNext());
            }
            c.close();
        }
    }

    /**
     * Counts unread invites, meaning rows whose READ_STATUS is 0; returns 0 when the cursor is
     * null or has no row.
     */
    public int queryInviteCount() {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        // Locale.US keeps %d as plain ASCII digits inside the SQL text.
        String sql = String.format(Locale.US, "select count(*) from %s where %s=%d", TABLE_NAME, READ_STATUS, 0);
        LogUtil.printInfo(getClass().getName(), sql);

        Cursor c = database.rawQuery(sql, null);
        int res = 0;

        if (c != null) {
            if (c.moveToFirst()) {
                res = c.getInt(0);
            }

            c.close();
        }

        return res;
    }

    /**
     * True when the user has an invite still at status 0; for example, after
     * updateInviteStatus(uid, 1) it returns false for that uid.
     */
    public boolean haveUnAgree(int uid) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        String sql = String.format(
                Locale.US,
                "select count(*) from %s where %s = %d and %s =%d",
                TABLE_NAME, UID_2, uid, STATUS, 0);
        LogUtil.printInfo(getClass().getName(), sql);

        Cursor c = database.rawQuery(sql, null);
        int res = 0;

        if (c != null) {
            if (c.moveToFirst()) {
                res = c.getInt(0);
            }
            c.close();
        }

        return res > 0;
    }

    /**
     * 删除uid所对应的invite
     */
    public void delInviteByUserId(int uid) {
        // Removes the single row for this uid, if there is one; insertInvite calls this before
        // every insert.
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        String sql = String.format(
                Locale.US,
                "delete from %s where %s = %d", TABLE_NAME, UID_2, uid);
        LogUtil.printInfo(getClass().getName(), sql);

        database.execSQL(sql);
    }

    /**
     * 更新好友邀请状态
     */
    public void updateInviteStatus(int uid, int proc) {
        // Writes proc into the status column of the uid's row; an unknown uid matches no row and
        // nothing changes.
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        String sql = String.format(
                Locale.US,
                "update %s set %s=%d where %s = %d ", TABLE_NAME, STATUS, proc, UID_2, uid);
        LogUtil.printInfo(getClass().getName(), sql);

        database.execSQL(sql);
    }

    /**
     * The update has no WHERE clause, so it sets the read flag on every row; passing 1 makes
     * queryInviteCount return 0 until a new invite is inserted.
     */
    public void updateInviteReadStatus(int status) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        String sql = String.format(
                Locale.US,
                "update %s set %s=%d ", TABLE_NAME, READ_STATUS, status);
        LogUtil.printInfo(getClass().getName(), sql);

        database.execSQL(sql);
    }

    /**
     * Answers the same question as haveUnAgree, but by the row count of a select rather than
     * count(*); synchronized on the shared instance.
     */
    public synchronized boolean existNotProcRecord(int uid) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        String selectSql = String.format(
                Locale.US,
                "select %s from %s where %s=%d and %s=%d",
                UID_2, TABLE_NAME, UID_2, uid, STATUS, 0
        );

        Cursor cursor = database.rawQuery(selectSql, null);
        boolean result = false;

        try {
            // The finally block closes the cursor on this early return as well as on the normal
            // path.
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
                return result;
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return result;
    }

    /**
     * 更新请求状态为已通过验证
     */
    public synchronized void updateInviteStatus(List<String> keySets) {
        // Marks as accepted (status 1) every unprocessed invite whose uid appears in keySets;
        // synchronized on the shared instance.
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        String selectSql = String.format(
                Locale.US,
                "select %s from %s where %s=%d",
                UID_2, TABLE_NAME, STATUS, 0
        );

        Cursor cursor = database.rawQuery(selectSql, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // The integer uid is read back as its decimal text, for example "1024", so
                        // keys must be written the same way; "01024" would not match.
                        String _uid = cursor.getString(UID_INDEX_2);
                        if (_uid != null) {
                            if (keySets.contains(_uid)) {
                                // Each match runs a separate UPDATE through the single-row method
                                // while this cursor is still open.
                                updateInviteStatus(Integer.valueOf(_uid), 1);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
