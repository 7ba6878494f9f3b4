/*
 * Stores notes keyed by NOTE_ID with a status column, and pairs inserts, list reads and deletes of
 * a note with the matching call on MyNoteAttachTable. Every entity read goes through queryNotes,
 * which fills entities from select * by position and then loads each note's attachments. A note
 * written here moves to its server id in two steps: updateEntryIdAndTime re-keys the row and marks
 * it sent, and MyNoteAttachTable.updateEntryId re-keys its attachments. The count and max queries
 * answer from aggregates without building entities.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.DiaryEntity;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 随手记表: the user's notes (work diary). A note not yet confirmed by the server has status
 * FileParam.INIT (10) and a local id; confirmed notes and notes from the server have
 * FileParam.UPLOAD_OK (17). Attachments are kept in
 * MyNoteAttachTable.
 */
public class MyNoteTable implements TableProtocol {

    static final String TABLE_NAME = "TB_MyNote";

    private static final String NOTE_ID = "NOTE_ID";
    private static final String NAME = "NAME";
    private static final String LATITUDE = "LATITUDE";
    private static final String LONGTITUDE = "LONGTITUDE";
    private static final String ADDRESS = "ADDRESS";
    private static final String CONTENT = "CONTENT";
    private static final String FILE_ID = "FILE_ID";
    private static final String DISPOSE_TIME = "DISPOSE_TIME";
    private static final String STATUS = "STATUS";

    /**
     * Positions follow the column order in createTable, because the queries read "select *" by
     * index.
     */
    private static final int NOTE_ID_INDEX = 0;
    private static final int NAME_INDEX = 1;
    private static final int LATITUDE_INDEX = 2;
    private static final int LONGTITUDE_INDEX = 3;
    private static final int ADDRESS_INDEX = 4;
    private static final int CONTENT_INDEX = 5;
    private static final int FILE_ID_INDEX = 6;
    private static final int DISPOSE_TIME_INDEX = 7;
    private static final int STATUS_INDEX = 8;

    private static MyNoteTable instance;

    private MyNoteTable() {
    }

    public static synchronized MyNoteTable getInstance() {
        if (instance == null) {
            instance = new MyNoteTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // NOTE_ID as primary key gives each note one row; coordinates are kept as text, and
        // DISPOSE_TIME and STATUS as integers that the queries sort and filter on.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER)",
                TABLE_NAME, NOTE_ID, NAME, LATITUDE, LONGTITUDE, ADDRESS, CONTENT, FILE_ID, DISPOSE_TIME, STATUS);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Stores the note in place of any note with the same id, with its attachments.
     */
    public synchronized void insertAtive(DiaryEntity entity) {
        // A null entity writes nothing and leaves the attachments alone.
        if (entity == null) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(),
                "replace into %s (%s, %s, %s, %s, %s, %s, %s, %s, %s) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                TABLE_NAME, NOTE_ID, NAME, LATITUDE, LONGTITUDE, ADDRESS, CONTENT, FILE_ID, DISPOSE_TIME, STATUS);
        // Replace drops any row with this id first, so each column takes the entity's value:
        // storing a list entry with null content makes CONTENT NULL again, which isDetailEmpty
        // then reports as empty.
        db.execSQL(sql, new Object[]{entity.getId(), entity.getName(), entity.getLatitude(),
                entity.getLongtitude(), entity.getAddress(), entity.getContent(), entity.getFileId(),
                entity.getDisposeTime(), entity.getStatus()});
        // A note with a null or empty attachment list keeps the attachments already stored under
        // its id.
        MyNoteAttachTable.getInstance().insertAttachs(entity.getId(), entity.getAttachs());
    }

    public synchronized void insertAtive(List<DiaryEntity> list) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // One transaction for all notes: a throw from any entity skips setTransactionSuccessful,
        // so endTransaction rolls back the rows written so far, as long as getDatabase returns the
        // same database object. The nested insertAtive re-enters this instance's lock.
        db.beginTransaction();
        try {
            for (DiaryEntity entity : list) {
                insertAtive(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Gives a note written here the id and time the server answered, and marks it sent.
     */
    public synchronized void updateEntryIdAndTime(String oldId, String newId, long time) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "update %s set %s = ?, %s = ?, %s = ? where %s = ?",
                TABLE_NAME, NOTE_ID, DISPOSE_TIME, STATUS, NOTE_ID);
        // Only the note row moves to newId; its attachments stay under oldId until
        // MyNoteAttachTable.updateEntryId runs. If a row with newId already exists, the primary
        // key makes this update throw.
        db.execSQL(sql, new Object[]{newId, time, FileParam.UPLOAD_OK, oldId});
    }

    public synchronized void delNote(String id) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, NOTE_ID);
        db.execSQL(sql, new Object[]{id});
        // The note row goes first, then every attachment row under the same id.
        MyNoteAttachTable.getInstance().delAttach(id);
    }

    /**
     * Appends every note, newest first, to list.
     */
    public synchronized void queryList(List<DiaryEntity> list) {
        String sql = String.format(Locale.getDefault(), "select * from %s order by %s desc", TABLE_NAME, DISPOSE_TIME);
        // No where clause, so args is null.
        queryNotes(list, sql, null);
    }

    /**
     * Appends the notes with this status, newest first, to list.
     */
    public synchronized void queryListWithStatus(List<DiaryEntity> list, int status) {
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? order by %s desc",
                TABLE_NAME, STATUS, DISPOSE_TIME);
        // The status goes in as text; STATUS's INTEGER affinity turns '17' into 17 before
        // comparing.
        queryNotes(list, sql, new String[]{String.valueOf(status)});
    }

    /**
     * Returns null when the note is not stored.
     */
    public synchronized DiaryEntity queryActive(String id) {
        List<DiaryEntity> list = new ArrayList<DiaryEntity>();
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ?", TABLE_NAME, NOTE_ID);
        // NOTE_ID is the primary key, so at most one row comes back.
        queryNotes(list, sql, new String[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The newest time among the notes with this status, or 0 when there is none.
     */
    public synchronized long queryMaxSentTimeStmp(int status) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select max(%s) from %s where %s = ?", DISPOSE_TIME, TABLE_NAME, STATUS);
        long time = 0;
        // max() always yields one row, NULL when no note matches; getLong reads that NULL as 0,
        // which is where the 0 comes from.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(status)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    time = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return time;
    }

    /**
     * Counts the notes of [startTime, endTime).
     */
    public synchronized int queryCountByDay(long startTime, long endTime) {
        String sql = String.format(Locale.getDefault(), "select count(*) from %s where %s >= ? and %s < ?",
                TABLE_NAME, DISPOSE_TIME, DISPOSE_TIME);
        // longForQuery reads the single count row; with startTime 1000 and endTime 2000, a note at
        // 1000 counts and one at 2000 falls to the next range.
        return (int) DatabaseUtils.longForQuery(DatabaseManager.getInstance().getDatabase(), sql,
                new String[]{String.valueOf(startTime), String.valueOf(endTime)});
    }

    /**
     * True when the note is not stored or holds no content yet, as a note from the list reply
     * does before its detail is fetched.
     */
    public synchronized boolean isDetailEmpty(String id) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // The count is 1 only when the row exists with non-null content; 0 means missing or empty,
        // and the method returns true for both.
        String sql = String.format(Locale.getDefault(), "select count(*) from %s where %s = ? and %s is not null",
                TABLE_NAME, NOTE_ID, CONTENT);
        int count = 0;
        Cursor cursor = db.rawQuery(sql, new String[]{id});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return count == 0;
    }

    /**
     * Shared by the public queries, which already hold the instance lock; sql must select * from
     * this table so the index constants match.
     */
    private void queryNotes(List<DiaryEntity> list, String sql, String[] args) {
        List<DiaryEntity> notes = new ArrayList<DiaryEntity>();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    DiaryEntity entity = new DiaryEntity();
                    entity.setId(cursor.getString(NOTE_ID_INDEX));
                    entity.setName(cursor.getString(NAME_INDEX));
                    entity.setLatitude(cursor.getString(LATITUDE_INDEX));
                    entity.setLongtitude(cursor.getString(LONGTITUDE_INDEX));
                    entity.setAddress(cursor.getString(ADDRESS_INDEX));
                    entity.setContent(cursor.getString(CONTENT_INDEX));
                    entity.setFileId(cursor.getString(FILE_ID_INDEX));
                    // Read as long, as an INTEGER column can exceed int.
                    entity.setDisposeTime(cursor.getLong(DISPOSE_TIME_INDEX));
                    entity.setStatus(cursor.getInt(STATUS_INDEX));
                    notes.add(entity);
                }
            } finally {
                cursor.close();
            }
        }
        // Attachments are read once the cursor is closed.
        for (DiaryEntity entity : notes) {
            MyNoteAttachTable.getInstance().queryAttachs(entity.getId(), entity.getAttachs());
        }
        // The caller's list changes only here, after every note and its attachments were read, so
        // a failure leaves it as it was.
        list.addAll(notes);
    }
}
