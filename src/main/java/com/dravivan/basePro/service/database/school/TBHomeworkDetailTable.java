/*
 * Keeps one full record per homework id and completes listed or pushed homeworks from it.
 * insertHomeworkDetail overwrites the row for that id and stores the attachments through
 * HomeworkAttachTable. queryHomeworkDetail copies the stored fields into an existing Homework in
 * place. The primary-key column name is visible within the package so that TBHomeworkPushTable can
 * look for homeworks that still lack a row here.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.Homework;
import com.lanmenix.util.LogUtil;

import java.util.Locale;

/**
 * 作业详情表: the full homeworks fetched one by one (cid 5). TBHomeworkTable and TBHomeworkPushTable
 * keep the homeworks as listed or pushed; a homework with no row here still lacks its detail.
 * Attachments are kept in HomeworkAttachTable.
 */
public class TBHomeworkDetailTable implements TableProtocol {

    static final String TABLE_NAME = "TB_HomeworkDetail";

    /**
     * Package-visible because TBHomeworkPushTable.queryEmptyHomeworks selects this column in its
     * subquery.
     */
    static final String HOMEWORK_ID = "HOMEWORK_ID";
    private static final String CLASS_ID = "CLASS_ID";
    private static final String WORD_CONTENT = "WORD_CONTENT";
    private static final String PUBLISHER_ID = "PUBLISHER_ID";
    private static final String PUBLISHER_NAME = "PUBLISHER_NAME";
    private static final String PUBLISH_TIME = "PUBLISH_TIME";
    private static final String EXPECT_TIME = "EXPECT_TIME";
    private static final String SUBJECT = "SUBJECT";

    /**
     * Positions follow the column order in createTable, because queryHomeworkDetail reads
     * "select *" by index.
     */
    private static final int WORD_CONTENT_INDEX = 2;
    private static final int PUBLISHER_NAME_INDEX = 4;
    private static final int EXPECT_TIME_INDEX = 6;
    private static final int SUBJECT_INDEX = 7;

    private static TBHomeworkDetailTable instance;

    private TBHomeworkDetailTable() {
    }

    public static synchronized TBHomeworkDetailTable getInstance() {
        if (instance == null) {
            instance = new TBHomeworkDetailTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // HOMEWORK_ID is the primary key, so each homework has at most one detail row, whoever
        // received it. Positions run id 0, class 1, content 2, publisher id 3, publisher name 4,
        // publish time 5, expected time 6, subject 7.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT, %s TEXT, %s INTEGER, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT)",
                TABLE_NAME, HOMEWORK_ID, CLASS_ID, WORD_CONTENT, PUBLISHER_ID, PUBLISHER_NAME, PUBLISH_TIME, EXPECT_TIME, SUBJECT);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    public synchronized void insertHomeworkDetail(Homework homework) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // With the primary key, "replace into" overwrites an earlier detail of the same homework
        // instead of adding a second row.
        String sql = String.format(Locale.getDefault(),
                "replace into %s (%s, %s, %s, %s, %s, %s, %s, %s) values (?, ?, ?, ?, ?, ?, ?, ?)",
                TABLE_NAME, HOMEWORK_ID, CLASS_ID, WORD_CONTENT, PUBLISHER_ID, PUBLISHER_NAME, PUBLISH_TIME, EXPECT_TIME, SUBJECT);
        db.execSQL(sql, new Object[]{homework.getHomeworkId(), homework.getClassId(), homework.getWordContent(),
                homework.getPublisherId(), homework.getPublisherName(), homework.getPublishTimestamp(),
                homework.getExpectTime(), homework.getSubject()});
        // Attachments are stored under the same homework id after the row, and queryHomeworkDetail
        // reads them back under that id.
        HomeworkAttachTable.getInstance().insertAttachs(homework.getHomeworkId(), homework.getAttachs());
    }

    /**
     * Completes a listed or pushed homework with its stored detail: content, publisher name,
     * expected time, subject and attachments. A homework without detail keeps its own fields.
     */
    public synchronized void queryHomeworkDetail(Homework homework) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ?", TABLE_NAME, HOMEWORK_ID);
        boolean found = false;
        Cursor cursor = db.rawQuery(sql, new String[]{homework.getHomeworkId()});
        if (cursor != null) {
            try {
                // Only content, publisher name, expected time and subject are copied. Id, class,
                // publisher id and publish time stay as the listed or pushed homework had them.
                if (cursor.moveToFirst()) {
                    found = true;
                    homework.setWordContent(cursor.getString(WORD_CONTENT_INDEX));
                    homework.setPublisherName(cursor.getString(PUBLISHER_NAME_INDEX));
                    homework.setExpectTime(cursor.getInt(EXPECT_TIME_INDEX));
                    homework.setSubject(cursor.getString(SUBJECT_INDEX));
                }
            } finally {
                cursor.close();
            }
        }
        // The attachment list is replaced only when a detail row exists. Otherwise the homework
        // keeps the attachments it already had.
        if (found) {
            homework.getAttachs().clear();
            HomeworkAttachTable.getInstance().queryAttachs(homework.getHomeworkId(), homework.getAttachs());
        }
    }
}
