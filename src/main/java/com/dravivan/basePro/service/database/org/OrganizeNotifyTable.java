/*
 * Keeps organisation notifications in a table with an autoincrement id, filled one row per
 * ApplyEntry by insertApply. updateAck answers one notification by id, updateApplyAck answers the
 * matching type 11 applications, and updateStatus sets the read status of all rows. The queries go
 * through two helpers: count returns the first value of a count query, and query wraps each row in
 * a NotifyEntry that holds the row id and an ApplyEntry. The public methods are synchronized on
 * the single instance, and all work on DatabaseManager's database.
 */
package com.dravivan.basePro.service.database.org;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.Interface.INotifyEntry;
import com.dravivan.basePro.service.entity.orgnaize.ApplyEntry;
import com.dravivan.basePro.service.entity.orgnaize.NotifyEntry;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 机构通知表: invitations, applications, their answers, removals and deletions, one row each. The
 * row id is the notification id that answers and updateAck use. ACK is the answer (0 none yet)
 * and STATUS whether the notification list has been seen (0 unread, 1 read).
 */
public class OrganizeNotifyTable implements TableProtocol {

    /**
     * Log tag for every statement this class writes to the log.
     */
    private static final String TAG = OrganizeNotifyTable.class.getSimpleName();

    static final String TABLE_NAME = "TB_OrgNotifyTable";

    /**
     * AUTOINCREMENT makes SQLite hand out ids that keep growing and are not reused after a delete,
     * which is why ordering by ID gives newest first.
     */
    private static final String ID = "ID";
    private static final String ORG_ID = "ORG_ID";
    private static final String ORG_NAME = "ORG_NAME";
    private static final String LOGO_ID = "LOGO_ID";
    private static final String USER_ID = "USER_ID";
    private static final String NICK_NAME = "NICK_NAME";
    private static final String TYPE = "TYPE";
    private static final String ACK = "ACK";
    private static final String TIMESTAMP = "TIMESTAMP";
    /**
     * STATUS has no read position: query does not load it, and only updateStatus and
     * queryUnReadNotifys use it.
     */
    private static final String STATUS = "STATUS";

    /**
     * These positions follow the column order in createTable; reads use "select *".
     */
    private static final int ID_INDEX = 0;
    private static final int ORG_ID_INDEX = 1;
    private static final int ORG_NAME_INDEX = 2;
    private static final int LOGO_ID_INDEX = 3;
    private static final int USER_ID_INDEX = 4;
    private static final int NICK_NAME_INDEX = 5;
    private static final int TYPE_INDEX = 6;
    private static final int ACK_INDEX = 7;
    /**
     * TIMESTAMP is a TEXT column, so query reads it with getString.
     */
    private static final int TIMESTAMP_INDEX = 8;

    private static OrganizeNotifyTable instance;

    private OrganizeNotifyTable() {
    }

    public static synchronized OrganizeNotifyTable getInstance() {
        if (instance == null) {
            instance = new OrganizeNotifyTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // The column order here fixes the *_INDEX positions used by query.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY "
                        + "AUTOINCREMENT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s TEXT, %s INTEGER, %s INTEGER "
                        + "DEFAULT 0, %s TEXT, %s INTEGER DEFAULT 0)",
                TABLE_NAME, ID, ORG_ID, ORG_NAME, LOGO_ID, USER_ID, NICK_NAME, TYPE, ACK, TIMESTAMP, STATUS);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(TAG, sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Stores the notification as a new unread row.
     */
    public synchronized void insertApply(ApplyEntry entry) {
        // ID and STATUS are left out, so SQLite assigns the next id and STATUS takes its default
        // 0; no check for an existing notification is made here.
        String sql = String.format(Locale.getDefault(), "insert into %s (%s, %s, %s, %s, %s, %s, %s, %s) "
                        + "values (?, ?, ?, ?, ?, ?, ?, ?)", TABLE_NAME, ORG_ID, ORG_NAME, LOGO_ID, USER_ID,
                NICK_NAME, TYPE, ACK, TIMESTAMP);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(TAG, sql);
        database.execSQL(sql, new Object[]{entry.getOrgId(), entry.getOrgName(), entry.getLogoId(),
                entry.getUserId(), entry.getNickName(), entry.getType(), entry.getAck(), entry.getTimeStamp()});
    }

    /**
     * Records the answer to one notification.
     */
    public synchronized void updateAck(int notificationId, int ack) {
        // Matches the row id that query puts into NotifyEntry.
        String sql = String.format(Locale.getDefault(), "update %s set %s = ? where %s = ?", TABLE_NAME, ACK, ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(TAG, sql);
        database.execSQL(sql, new Object[]{ack, notificationId});
    }

    /**
     * Records the answer to the user's applications (type 11) to the organisation, for one
     * answered by another administrator.
     */
    public synchronized void updateApplyAck(String orgId, int userId, int ack) {
        // Every type 11 row of that organisation and user gets the answer, whether it was answered
        // before or not.
        String sql = String.format(Locale.getDefault(), "update %s set %s = ? where %s = ? and %s = ? and %s = ?",
                TABLE_NAME, ACK, ORG_ID, USER_ID, TYPE);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(TAG, sql);
        database.execSQL(sql, new Object[]{ack, orgId, userId, 11});
    }

    /**
     * Sets the read status of every notification.
     */
    public synchronized void updateStatus(int status) {
        // No where clause, so every row gets the same status.
        String sql = String.format(Locale.getDefault(), "update %s set %s = ?", TABLE_NAME, STATUS);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(TAG, sql);
        database.execSQL(sql, new Object[]{status});
    }

    /**
     * The notifications of one type, organisation and user still waiting for an answer (ack 0).
     */
    public synchronized List<NotifyEntry> queryNotAckNotify(int type, String orgId, int userId) {
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? and %s = ? and %s = ? and %s = ?",
                TABLE_NAME, TYPE, ORG_ID, USER_ID, ACK);
        List<NotifyEntry> list = new ArrayList<NotifyEntry>();
        // The arguments follow the placeholder order type, organisation, user, then "0" for an
        // unanswered ACK; a null orgId becomes the text "null".
        query(list, sql, new String[]{String.valueOf(type), String.valueOf(orgId), String.valueOf(userId), "0"});
        return list;
    }

    /**
     * True when at least one notification of this type, organisation and user is stored, whatever
     * its ACK or STATUS.
     */
    public synchronized boolean existNofify(int type, String orgId, int userId) {
        String sql = String.format(Locale.getDefault(), "select count(*) from %s where %s = ? and %s = ? and %s = ?",
                TABLE_NAME, TYPE, ORG_ID, USER_ID);
        return count(sql, new String[]{String.valueOf(type), String.valueOf(orgId), String.valueOf(userId)}) > 0;
    }

    /**
     * Appends every notification to the caller's list, newest first.
     */
    public synchronized void queryNotifysAll(List<INotifyEntry> list) {
        // Highest ID first, that is the most recently inserted row first.
        String sql = String.format(Locale.getDefault(), "select * from %s order by %s desc", TABLE_NAME, ID);
        // The statement has no placeholders, so no arguments are passed.
        query(list, sql, null);
    }

    /**
     * The number of notifications with the given read status; 0 counts the unread ones.
     */
    public synchronized int queryUnReadNotifys(int status) {
        String sql = String.format(Locale.getDefault(), "select count(*) from %s where %s = ?", TABLE_NAME, STATUS);
        // The status is bound as a string; the INTEGER column's affinity makes "0" compare equal
        // to 0.
        return count(sql, new String[]{String.valueOf(status)});
    }

    /**
     * Returns the first column of the first row, or 0 when no cursor comes back.
     */
    private int count(String sql, String[] args) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, args);
        int count = 0;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * The "? super NotifyEntry" bound lets callers pass both a List<NotifyEntry> and a
     * List<INotifyEntry>; rows are appended to whatever the list already holds.
     */
    private void query(List<? super NotifyEntry> list, String sql, String[] args) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, args);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ApplyEntry apply = new ApplyEntry();
                    apply.setOrgId(cursor.getString(ORG_ID_INDEX));
                    apply.setOrgName(cursor.getString(ORG_NAME_INDEX));
                    apply.setLogoId(cursor.getString(LOGO_ID_INDEX));
                    apply.setUserId(cursor.getInt(USER_ID_INDEX));
                    apply.setNickName(cursor.getString(NICK_NAME_INDEX));
                    apply.setType(cursor.getInt(TYPE_INDEX));
                    apply.setAck(cursor.getInt(ACK_INDEX));
                    apply.setTimeStamp(cursor.getString(TIMESTAMP_INDEX));
                    NotifyEntry entry = new NotifyEntry();
                    // The row id goes into the wrapper and is the value that updateAck later
                    // takes.
                    entry.setId(cursor.getInt(ID_INDEX));
                    entry.setApplyEntry(apply);
                    list.add(entry);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
