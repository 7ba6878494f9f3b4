/*
 * Maps homework records to rows of one SQLite table on the database that DatabaseManager hands
 * out, through a lazily created singleton whose public methods lock on that one object. Writes
 * replace a row by homework and receiver. Reads build Homework objects by column position in
 * queryHomeworks, which can then fill each one from TBHomeworkDetailTable and ClassTable.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.Homework;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 作业表: the homework history as listed by the server (cid 2), one row per homework and receiver
 * (the user or a child). Details come from TBHomeworkDetailTable.
 */
public class TBHomeworkTable implements TableProtocol {

    static final String TABLE_NAME = "TB_Homework";

    static final String HOMEWORK_ID = "HOMEWORK_ID";
    private static final String CLASS_ID = "CLASS_ID";
    private static final String WORD_CONTENT = "WORD_CONTENT";
    private static final String PUBLISHER_ID = "PUBLISHER_ID";
    private static final String PUBLISHER_NAME = "PUBLISHER_NAME";
    private static final String PUBLISH_TIME = "PUBLISH_TIME";
    private static final String EXPECT_TIME = "EXPECT_TIME";
    private static final String SUBJECT = "SUBJECT";
    private static final String RECEIVER_ID = "RECEIVER_ID";

    /**
     * Positions follow the column order in createTable, because the queries read "select *" by
     * index.
     */
    private static final int HOMEWORK_ID_INDEX = 0;
    private static final int CLASS_ID_INDEX = 1;
    private static final int WORD_CONTENT_INDEX = 2;
    private static final int PUBLISHER_ID_INDEX = 3;
    private static final int PUBLISHER_NAME_INDEX = 4;
    private static final int PUBLISH_TIME_INDEX = 5;
    private static final int EXPECT_TIME_INDEX = 6;
    private static final int SUBJECT_INDEX = 7;
    private static final int RECEIVER_ID_INDEX = 8;

    private static TBHomeworkTable instance;

    private TBHomeworkTable() {
    }

    /**
     * Synchronized so that two threads asking at the same time cannot create two instances; the
     * instance methods then all lock on this object and run one at a time.
     */
    public static synchronized TBHomeworkTable getInstance() {
        if (instance == null) {
            instance = new TBHomeworkTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // PUBLISHER_ID, PUBLISH_TIME, EXPECT_TIME and RECEIVER_ID are INTEGER columns. The table
        // has no key or unique constraint, so one row per homework and receiver holds only because
        // insertHomework deletes first.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT, %s INTEGER)",
                TABLE_NAME, HOMEWORK_ID, CLASS_ID, WORD_CONTENT, PUBLISHER_ID, PUBLISHER_NAME, PUBLISH_TIME, EXPECT_TIME, SUBJECT,
                RECEIVER_ID);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // Upgrading only creates the table when it is absent, so an existing table keeps the
        // columns it was created with.
        createTable(db);
    }

    /**
     * Stores the homework in place of the same homework of the same receiver.
     */
    public synchronized void insertHomework(Homework homework) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Removing this pair's old row first keeps a single row per homework and receiver; rows of
        // the same homework for other receivers are left alone.
        String delSql = String.format(Locale.getDefault(), "delete from %s where %s = ? and %s = ?", TABLE_NAME, HOMEWORK_ID, RECEIVER_ID);
        db.execSQL(delSql, new Object[]{homework.getHomeworkId(), homework.getReceiverId()});
        String sql = String.format(Locale.getDefault(),
                "insert into %s (%s, %s, %s, %s, %s, %s, %s, %s, %s) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                TABLE_NAME, HOMEWORK_ID, CLASS_ID, WORD_CONTENT, PUBLISHER_ID, PUBLISHER_NAME, PUBLISH_TIME, EXPECT_TIME, SUBJECT,
                RECEIVER_ID);
        // Values are bound in the column order listed above; a numeric string bound to an INTEGER
        // column is stored as an integer through the column's affinity.
        db.execSQL(sql, new Object[]{homework.getHomeworkId(), homework.getClassId(), homework.getWordContent(),
                homework.getPublisherId(), homework.getPublisherName(), homework.getPublishTimestamp(),
                homework.getExpectTime(), homework.getSubject(), homework.getReceiverId()});
    }

    /**
     * The ids of the stored homeworks that TBHomeworkDetailTable does not hold yet.
     */
    public synchronized List<String> queryEmptyHomeworks() {
        List<String> ids = new ArrayList<String>();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // distinct is needed because a homework has one row per receiver; without it, an id stored
        // for three receivers would come back three times.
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
     * The homework as listed, without its detail, or null.
     */
    public synchronized Homework queryHomeworkNotDetail(String homeworkId) {
        List<Homework> list = new ArrayList<Homework>();
        // With no order by, limit 1 returns whichever receiver's row SQLite finds first, so the
        // receiver id of the result is not tied to any particular user.
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? limit 1", TABLE_NAME, HOMEWORK_ID);
        // Passing false skips the detail and class-name lookups, so only the listed columns are
        // filled.
        queryHomeworks(list, sql, new String[]{homeworkId}, false);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Appends the homeworks of this receiver, newest first and with their detail, to list.
     */
    public synchronized void queryHomework(List<Homework> list, int userId) {
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? order by %s desc",
                TABLE_NAME, RECEIVER_ID, PUBLISH_TIME);
        // The id is bound as text, and SQLite applies RECEIVER_ID's INTEGER affinity to it, so
        // '42' still matches a stored 42.
        queryHomeworks(list, sql, new String[]{String.valueOf(userId)}, true);
    }

    /**
     * The newest publish time stored, or 0 when the table is empty.
     */
    public synchronized long queryMaxHomeworkTimestemp() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // The maximum is taken over every receiver's rows, not just one user's.
        String sql = String.format(Locale.getDefault(), "select max(%s) from %s", PUBLISH_TIME, TABLE_NAME);
        long time = 0;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // On an empty table, max() still yields one row holding NULL, and getLong
                    // reads NULL as 0.
                    time = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return time;
    }

    /**
     * Reads the rows of this table or of TBHomeworkPushTable, whose first columns are the same; with detail,
     * completes each homework from TBHomeworkDetailTable and gives it its class name from ClassTable.
     */
    static void queryHomeworks(List<Homework> list, String sql, String[] args, boolean detail) {
        // Rows collect in a local list and join the caller's list only at the end, so an exception
        // while reading or looking up leaves the caller's list untouched.
        List<Homework> works = new ArrayList<Homework>();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Static and unsynchronized; the public callers shown here already hold this table's lock.
        Cursor cursor = db.rawQuery(sql, args);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Homework work = new Homework();
                    work.setHomeworkId(cursor.getString(HOMEWORK_ID_INDEX));
                    work.setClassId(cursor.getString(CLASS_ID_INDEX));
                    work.setWordContent(cursor.getString(WORD_CONTENT_INDEX));
                    work.setPublisherId(cursor.getInt(PUBLISHER_ID_INDEX));
                    work.setPublisherName(cursor.getString(PUBLISHER_NAME_INDEX));
                    // Read back as a string although the column is INTEGER; SQLite turns the
                    // stored integer into its decimal text.
                    work.setPublishTimestamp(cursor.getString(PUBLISH_TIME_INDEX));
                    work.setExpectTime(cursor.getInt(EXPECT_TIME_INDEX));
                    work.setSubject(cursor.getString(SUBJECT_INDEX));
                    work.setReceiverId(cursor.getInt(RECEIVER_ID_INDEX));
                    works.add(work);
                }
            } finally {
                cursor.close();
            }
        }
        if (detail) {
            // The lookups run after the cursor is closed, so this method holds no open cursor
            // while the detail and class queries run.
            for (Homework work : works) {
                TBHomeworkDetailTable.getInstance().queryHomeworkDetail(work);
                // A null or empty class id skips the ClassTable lookup and leaves the class name
                // unset.
                if (!TextUtils.isEmpty(work.getClassId())) {
                    work.setClassName(ClassTable.getInstance().queryClasseNameById(work.getClassId()));
                }
            }
        }
        list.addAll(works);
    }
}
