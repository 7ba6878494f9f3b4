package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.entity.school.Homework;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 作业推送表: the homeworks pushed to the user (and those the user published), with a read flag
 * (0 unread, 1 read), for the homework push list. Details come from TBHomeworkDetailTable.
 */
public class TBHomeworkPushTable extends ReadFlagTable {

    static final String TABLE_NAME = "TB_HomeworkPush";

    static final String HOMEWORK_ID = "HOMEWORK_ID";
    private static final String CLASS_ID = "CLASS_ID";
    private static final String WORD_CONTENT = "WORD_CONTENT";
    private static final String PUBLISHER_ID = "PUBLISHER_ID";
    private static final String PUBLISHER_NAME = "PUBLISHER_NAME";
    private static final String PUBLISH_TIME = "PUBLISH_TIME";
    private static final String EXPECT_TIME = "EXPECT_TIME";
    private static final String SUBJECT = "SUBJECT";
    private static final String RECEIVER_ID = "RECEIVER_ID";

    private static TBHomeworkPushTable instance;

    private TBHomeworkPushTable() {
        super(TABLE_NAME);
    }

    public static synchronized TBHomeworkPushTable getInstance() {
        if (instance == null) {
            instance = new TBHomeworkPushTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT, %s INTEGER, %s INTEGER)",
                TABLE_NAME, HOMEWORK_ID, CLASS_ID, WORD_CONTENT, PUBLISHER_ID, PUBLISHER_NAME, PUBLISH_TIME, EXPECT_TIME, SUBJECT,
                RECEIVER_ID, STATUS);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Stores the pushed homework as unread, in place of the same homework of the same receiver.
     */
    public synchronized void insertPushHomework(Homework homework) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String delSql = String.format(Locale.getDefault(), "delete from %s where %s = ? and %s = ?", TABLE_NAME, HOMEWORK_ID, RECEIVER_ID);
        db.execSQL(delSql, new Object[]{homework.getHomeworkId(), homework.getReceiverId()});
        String sql = String.format(Locale.getDefault(),
                "insert into %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                TABLE_NAME, HOMEWORK_ID, CLASS_ID, WORD_CONTENT, PUBLISHER_ID, PUBLISHER_NAME, PUBLISH_TIME, EXPECT_TIME, SUBJECT,
                RECEIVER_ID, STATUS);
        db.execSQL(sql, new Object[]{homework.getHomeworkId(), homework.getClassId(), homework.getWordContent(),
                homework.getPublisherId(), homework.getPublisherName(), homework.getPublishTimestamp(),
                homework.getExpectTime(), homework.getSubject(), homework.getReceiverId(), STATUS_UNREAD});
    }

    /**
     * The ids of the stored homeworks that TBHomeworkDetailTable does not hold yet.
     */
    public synchronized List<String> queryEmptyHomeworks() {
        List<String> ids = new ArrayList<String>();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select distinct %s from %s where %s not in (select %s from %s)",
                HOMEWORK_ID, TABLE_NAME, HOMEWORK_ID, TBHomeworkDetailTable.HOMEWORK_ID, TBHomeworkDetailTable.TABLE_NAME);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * The homework as pushed, without its detail, or null.
     */
    public synchronized Homework queryHomeworkNotDetail(String homeworkId) {
        List<Homework> list = new ArrayList<Homework>();
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? limit 1", TABLE_NAME, HOMEWORK_ID);
        TBHomeworkTable.queryHomeworks(list, sql, new String[]{homeworkId}, false);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Every pushed homework, oldest first and with its detail, as the push list shows them.
     */
    public synchronized List<Homework> queryPushHomeworks() {
        return queryPushHomeworks(Long.MIN_VALUE, Long.MAX_VALUE);
    }

    /**
     * The pushed homeworks published in [startTime, endTime), as queryCountByDay counts them.
     */
    public synchronized List<Homework> queryPushHomeworks(long startTime, long endTime) {
        List<Homework> list = new ArrayList<Homework>();
        String sql = String.format(Locale.getDefault(), "select * from %s where %s >= ? and %s < ? order by %s asc",
                TABLE_NAME, PUBLISH_TIME, PUBLISH_TIME, PUBLISH_TIME);
        TBHomeworkTable.queryHomeworks(list, sql, new String[]{String.valueOf(startTime), String.valueOf(endTime)}, true);
        return list;
    }

    /**
     * The newest pushed homework, without its detail, or null.
     */
    public synchronized Homework queryLastPushHomework() {
        List<Homework> list = new ArrayList<Homework>();
        String sql = String.format(Locale.getDefault(), "select * from %s order by %s desc limit 1", TABLE_NAME, PUBLISH_TIME);
        TBHomeworkTable.queryHomeworks(list, sql, null, false);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Counts the homeworks published in [startTime, endTime); with unRead only the unread ones.
     */
    public synchronized int queryCountByDay(long startTime, long endTime, boolean unRead) {
        return queryCountByDay(PUBLISH_TIME, startTime, endTime, unRead);
    }
}
