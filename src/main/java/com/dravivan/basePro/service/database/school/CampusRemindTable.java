/*
 * Stores each arrival reminder as a new row whose REMIND_ID autoincrements, with the status column
 * and its unread value taken from ReadFlagTable, which also receives the table name. Both queries
 * build their SQL and share queryReminds, which maps "select *" rows by position into RemindEntity
 * objects. The read methods return a fresh list each time.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.entity.school.RemindEntity;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 到校提醒表: the arrival reminders pushed to the user (cid 52), with a read flag (0 unread, 1 read),
 * for the reminder push list.
 */
public class CampusRemindTable extends ReadFlagTable {

    static final String TABLE_NAME = "TB_CampusRemind";

    private static final String REMIND_ID = "REMIND_ID";
    private static final String USER_ID = "USER_ID";
    private static final String TYPE = "TYPE";
    private static final String PHONE = "PHONE";
    private static final String TIMESTAMP = "TIMESTAMP";

    /**
     * Positions follow the column order in createTable, because the queries read "select *" by
     * index.
     */
    private static final int USER_ID_INDEX = 1;
    private static final int TYPE_INDEX = 2;
    private static final int PHONE_INDEX = 3;
    private static final int TIMESTAMP_INDEX = 4;

    private static CampusRemindTable instance;

    private CampusRemindTable() {
        super(TABLE_NAME);
    }

    public static synchronized CampusRemindTable getInstance() {
        if (instance == null) {
            instance = new CampusRemindTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // REMIND_ID comes first, so the data columns sit at positions 1 to 4 and the status at 5.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s INTEGER, %s TEXT, %s INTEGER, %s INTEGER)",
                TABLE_NAME, REMIND_ID, USER_ID, TYPE, PHONE, TIMESTAMP, STATUS);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // IF NOT EXISTS keeps an existing table and its rows as they are.
        createTable(db);
    }

    /**
     * Stores the reminder as unread.
     */
    public synchronized void insertPushRemind(RemindEntity remind) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "insert into %s (%s, %s, %s, %s, %s) values (?, ?, ?, ?, ?)",
                TABLE_NAME, USER_ID, TYPE, PHONE, TIMESTAMP, STATUS);
        // REMIND_ID is left out so SQLite assigns the next id; every call adds a row, even when
        // the same reminder is stored twice.
        db.execSQL(sql, new Object[]{remind.getUserId(), remind.getType(), remind.getPhone(), remind.getTimeStamp(), STATUS_UNREAD});
    }

    /**
     * The newest reminder, or null.
     */
    public synchronized RemindEntity queryLastPushRemind() {
        // REMIND_ID breaks ties: two reminders with the same timestamp and ids 7 and 8 give the
        // one with id 8, the later insert.
        String sql = String.format(Locale.getDefault(), "select * from %s order by %s desc, %s desc limit 1",
                TABLE_NAME, TIMESTAMP, REMIND_ID);
        List<RemindEntity> list = queryReminds(sql);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Every reminder, oldest first, as the push list shows them.
     */
    public synchronized List<RemindEntity> queryPushReminds() {
        // The same tie-break, ascending, so reminders with equal timestamps show in insert order.
        String sql = String.format(Locale.getDefault(), "select * from %s order by %s asc, %s asc", TABLE_NAME, TIMESTAMP, REMIND_ID);
        return queryReminds(sql);
    }

    private List<RemindEntity> queryReminds(String sql) {
        List<RemindEntity> list = new ArrayList<RemindEntity>();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // No arguments are bound; both callers build SQL without placeholders.
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    RemindEntity remind = new RemindEntity();
                    // Only columns 1 to 4 are copied; REMIND_ID and the status are not read into
                    // the entity.
                    remind.setUserId(cursor.getInt(USER_ID_INDEX));
                    remind.setType(cursor.getInt(TYPE_INDEX));
                    remind.setPhone(cursor.getString(PHONE_INDEX));
                    remind.setTimeStamp(cursor.getLong(TIMESTAMP_INDEX));
                    list.add(remind);
                }
            } finally {
                cursor.close();
            }
        }
        // An empty table gives an empty list, never null.
        return list;
    }
}
