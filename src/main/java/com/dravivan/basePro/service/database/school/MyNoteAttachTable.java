/*
 * Stores the attachment rows of notes and lets the upload flow rewrite them as their ids change.
 * insertAttachs swaps a note's whole set, queryAttachs and queryAttachById read rows back through
 * readAttach, and the update methods re-key rows: updateEntryId moves rows from a local note id to
 * the server's, updateAttachByName puts a server file id on rows found by file name, and
 * updateAttachStausById sets the upload status by that file id. Each public method locks on the
 * single instance.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * 随手记附件表: the attachments of the notes in MyNoteTable with their upload status (17 once
 * uploaded). A note's attachments get local placeholder ids until the server gives file ids.
 */
public class MyNoteAttachTable implements TableProtocol {

    static final String TABLE_NAME = "TB_MyNote_attach";

    /**
     * Package-visible, so other tables in this package can refer to these column names.
     */
    static final String ATTACH_ID = "ATTACH_ID";
    static final String NOTE_ID = "NOTE_ID";
    static final String ATTACH_FILE_ID = "ATTACH_FILE_ID";
    static final String ATTACH_FILE_TYPE = "ATTACH_FILE_TYPE";
    static final String ATTACH_FILE_DURATION = "ATTACH_FILE_DURATION";
    static final String ATTACH_FILE_NAME = "ATTACH_FILE_NAME";
    static final String ATTACH_UP_STATUS = "ATTACH_UP_STATUS";

    /**
     * Indexes follow the column order of the CREATE statement; the queries read them after
     * select *.
     */
    static final int NOTE_ID_INDEX = 1;
    static final int ATTACH_FILE_ID_INDEX = 2;
    static final int ATTACH_FILE_TYPE_INDEX = 3;
    static final int ATTACH_FILE_DURATION_INDEX = 4;
    static final int ATTACH_FILE_NAME_INDEX = 5;
    static final int ATTACH_UP_STATUS_INDEX = 6;

    private static MyNoteAttachTable instance;

    private MyNoteAttachTable() {
    }

    public static synchronized MyNoteAttachTable getInstance() {
        if (instance == null) {
            instance = new MyNoteAttachTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // ATTACH_ID autoincrements, so its order is the insert order that queryAttachs sorts by;
        // the NOT NULL on file id and type makes an insert with either one missing fail with an
        // SQLException.
        String createTable = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT NOT NULL, %s INTEGER NOT NULL, %s INTEGER, %s TEXT, %s INTEGER)", TABLE_NAME,
                ATTACH_ID, NOTE_ID, ATTACH_FILE_ID, ATTACH_FILE_TYPE, ATTACH_FILE_DURATION, ATTACH_FILE_NAME, ATTACH_UP_STATUS);
        LogUtil.printInfo(getClass().getName(), createTable);
        db.execSQL(createTable);
    }

    /**
     * DatabaseManager calls only this one, for new and old databases alike, so it creates the
     * table.
     */
    @Override
    public void updateTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes repeated calls leave the table and its rows as they are.
        createTable(db);
    }

    /**
     * A null or empty list keeps the stored attachments.
     */
    public synchronized void insertAttachs(String noteId, List<FileParam> attachs) {
        if (attachs != null && !attachs.isEmpty()) {
            // Old rows are deleted first, so the stored set becomes exactly the new list and takes
            // fresh ATTACH_IDs in list order.
            delAttach(noteId);
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            String sql = String.format(Locale.getDefault(), "insert into %s(%s, %s, %s, %s, %s, %s) values (?, ?, ?, ?, ?, ?)",
                    TABLE_NAME, NOTE_ID, ATTACH_FILE_ID, ATTACH_FILE_TYPE, ATTACH_FILE_DURATION, ATTACH_FILE_NAME, ATTACH_UP_STATUS);
            for (FileParam f : attachs) {
                // One row per FileParam; a list holding the same file twice stores it twice.
                db.execSQL(sql, new Object[]{noteId, f.getFileId(), f.getFileType(), f.getDuration(), f.getFileName(), f.getUpStatus()});
            }
        }
    }

    /**
     * Appends the note's attachments to list in the order they were stored.
     */
    public synchronized void queryAttachs(String noteId, List<FileParam> list) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? order by %s", TABLE_NAME, NOTE_ID, ATTACH_ID);
        Cursor cursor = db.rawQuery(sql, new String[]{noteId});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    list.add(readAttach(cursor));
                }
            } finally {
                cursor.close();
            }
        }
    }

    public synchronized void delAttach(String noteId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, NOTE_ID);
        // A note id with no rows deletes nothing.
        db.execSQL(sql, new Object[]{noteId});
    }

    /**
     * Moves the attachments of a note from its local id to the id the server gave.
     */
    public synchronized void updateEntryId(String oldNoteId, String newNoteId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "update %s set %s = ? where %s = ?", TABLE_NAME, NOTE_ID, NOTE_ID);
        // Every row of the old id is moved; if none has it, nothing changes.
        db.execSQL(sql, new Object[]{newNoteId, oldNoteId});
    }

    /**
     * Finds the attachment by its old local file name and gives it the server file id and the
     * file's new name.
     */
    public synchronized void updateAttachByName(String fileId, String newName, String oldName) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // The match is on the name across all notes, so every row named oldName, in any note, gets
        // the new id and name.
        String sql = String.format(Locale.getDefault(), "update %s set %s = ?, %s = ? where %s = ?",
                TABLE_NAME, ATTACH_FILE_ID, ATTACH_FILE_NAME, ATTACH_FILE_NAME);
        db.execSQL(sql, new Object[]{fileId, newName, oldName});
    }

    public synchronized void updateAttachStausById(String fileId, int status) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Updates every row carrying this file id, which a row only has once updateAttachByName or
        // insertAttachs gave it.
        String sql = String.format(Locale.getDefault(), "update %s set %s = ? where %s = ?", TABLE_NAME, ATTACH_UP_STATUS, ATTACH_FILE_ID);
        db.execSQL(sql, new Object[]{status, fileId});
    }

    /**
     * Returns null when no attachment has this file id.
     */
    public synchronized FileParam queryAttachById(String fileId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ?", TABLE_NAME, ATTACH_FILE_ID);
        FileParam param = null;
        Cursor cursor = db.rawQuery(sql, new String[]{fileId});
        if (cursor != null) {
            try {
                // With several rows for this file id, the first one SQLite returns is used.
                if (cursor.moveToFirst()) {
                    param = readAttach(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return param;
    }

    /**
     * The id of the note that holds the file, or null.
     */
    public synchronized String queryActiveId(String fileId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Only NOTE_ID is selected, so it is column 0 of this result.
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ?", NOTE_ID, TABLE_NAME, ATTACH_FILE_ID);
        String noteId = null;
        Cursor cursor = db.rawQuery(sql, new String[]{fileId});
        if (cursor != null) {
            try {
                // Several notes holding the same file id give whichever row SQLite returns first.
                if (cursor.moveToFirst()) {
                    noteId = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return noteId;
    }

    /**
     * Shared by both queries; the cursor must already be on a row of a select * from this table. A
     * NULL duration or status read through getInt comes back as 0.
     */
    private FileParam readAttach(Cursor cursor) {
        FileParam fileParam = new FileParam();
        fileParam.setFileId(cursor.getString(ATTACH_FILE_ID_INDEX));
        fileParam.setFileType(cursor.getInt(ATTACH_FILE_TYPE_INDEX));
        fileParam.setDuration(cursor.getInt(ATTACH_FILE_DURATION_INDEX));
        fileParam.setFileName(cursor.getString(ATTACH_FILE_NAME_INDEX));
        fileParam.setUpStatus(cursor.getInt(ATTACH_UP_STATUS_INDEX));
        return fileParam;
    }
}
