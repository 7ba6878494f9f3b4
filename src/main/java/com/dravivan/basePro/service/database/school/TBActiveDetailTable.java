/*
 * Keeps one full record per activity id and completes lighter activity objects from it.
 * insertAtiveDetail overwrites the row for that id and hands the attachments to ActiveAttachTable.
 * queryActiveDetail fills an existing ActiveEntity in place and sets whether the detail still has
 * to be fetched. TBActiveTable.queryActives calls it for each activity it lists with detail.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.lanmenix.util.LogUtil;

import java.util.Locale;

/**
 * 活动详情表: the full class activities fetched one by one (cid 29). TBActiveTable and
 * TBActivePushTable keep the activities as listed or pushed. Attachments are kept in
 * ActiveAttachTable.
 */
public class TBActiveDetailTable implements TableProtocol {

    static final String TABLE_NAME = "TB_ActiveDetail";

    private static final String ACTIVE_ID = "ACTIVE_ID";
    private static final String SCHOOL_ID = "SCHOOL_ID";
    private static final String CLASS_ID = "CLASS_ID";
    private static final String ACTIVE_NAME = "ACTIVE_NAME";
    private static final String START_TIME = "START_TIME";
    private static final String END_TIME = "END_TIME";
    private static final String WORD_CONTENT = "WORD_CONTENT";
    private static final String FILE_ID = "FILE_ID";
    private static final String PUB_ID = "PUB_ID";

    /**
     * Positions follow the column order in createTable, because queryActiveDetail reads
     * "select *" by index.
     */
    private static final int ACTIVE_NAME_INDEX = 3;
    private static final int START_TIME_INDEX = 4;
    private static final int END_TIME_INDEX = 5;
    private static final int WORD_CONTENT_INDEX = 6;
    private static final int FILE_ID_INDEX = 7;
    private static final int PUB_ID_INDEX = 8;

    /**
     * Lazily created by getInstance. Its synchronized methods lock on this shared object.
     */
    private static TBActiveDetailTable instance;

    private TBActiveDetailTable() {
    }

    public static synchronized TBActiveDetailTable getInstance() {
        if (instance == null) {
            instance = new TBActiveDetailTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // ACTIVE_ID is the primary key, so this table holds at most one row per activity,
        // whichever receiver it belongs to.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s INTEGER)",
                TABLE_NAME, ACTIVE_ID, SCHOOL_ID, CLASS_ID, ACTIVE_NAME, START_TIME, END_TIME, WORD_CONTENT, FILE_ID, PUB_ID);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    public synchronized void insertAtiveDetail(ActiveEntity entry) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Because of the primary key, "replace into" deletes an older row with the same ACTIVE_ID
        // before inserting. Fetching the same activity again overwrites its detail instead of
        // adding a row.
        String sql = String.format(Locale.getDefault(),
                "replace into %s (%s, %s, %s, %s, %s, %s, %s, %s, %s) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                TABLE_NAME, ACTIVE_ID, SCHOOL_ID, CLASS_ID, ACTIVE_NAME, START_TIME, END_TIME, WORD_CONTENT, FILE_ID, PUB_ID);
        db.execSQL(sql, new Object[]{entry.getActiveId(), entry.getSchoolId(), entry.getClassId(), entry.getActiveName(),
                entry.getStartTime(), entry.getEndTime(), entry.getWordContent(), entry.getFileId(), entry.getPubId()});
        // Attachments are written after the detail row under the same activity id, which
        // queryActiveDetail later uses to read them back.
        ActiveAttachTable.getInstance().insertAttachs(entry.getActiveId(), entry.getAttachs());
    }

    /**
     * Completes a listed or pushed activity with its stored detail and attachments. An activity
     * without detail keeps its fields and is marked as needing the detail.
     */
    public synchronized void queryActiveDetail(ActiveEntity entry) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ?", TABLE_NAME, ACTIVE_ID);
        boolean found = false;
        Cursor cursor = db.rawQuery(sql, new String[]{entry.getActiveId()});
        if (cursor != null) {
            try {
                // Columns 0 to 2 (id, school, class) are not read because the entry passed in
                // already carries them from the list or push row.
                if (cursor.moveToFirst()) {
                    found = true;
                    entry.setActiveName(cursor.getString(ACTIVE_NAME_INDEX));
                    entry.setStartTime(cursor.getLong(START_TIME_INDEX));
                    entry.setEndTime(cursor.getLong(END_TIME_INDEX));
                    entry.setWordContent(cursor.getString(WORD_CONTENT_INDEX));
                    entry.setFileId(cursor.getString(FILE_ID_INDEX));
                    entry.setPubId(cursor.getInt(PUB_ID_INDEX));
                }
            } finally {
                cursor.close();
            }
        }
        // The attachment list is cleared and reloaded only when a detail row exists. An activity
        // without detail keeps the attachments it came with.
        if (found) {
            entry.getAttachs().clear();
            ActiveAttachTable.getInstance().queryAttachs(entry.getActiveId(), entry.getAttachs());
        }
        // Set on every call, so an entry found earlier but missing now is marked as needing its
        // detail again.
        entry.setNeedGetDetail(!found);
    }
}
