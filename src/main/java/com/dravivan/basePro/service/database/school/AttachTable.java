/*
 * Keeps attachment rows, each tied to an owner id through a column whose name, like the table
 * name, the subclass passes to the constructor. insertAttachs first calls delAttach for the owner
 * and then inserts one row per FileParam, so the stored rows are the latest full set; queryAttachs
 * reads them back by column position in insert order. The three data methods are synchronized on
 * the instance and take the database from DatabaseManager at each call.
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
 * 附件表: the attachments of one kind of school entry (activity, milestone, notice, participation),
 * kept per owner id in a table of their own; insertAttachs replaces the whole set of one owner.
 */
public abstract class AttachTable implements TableProtocol {

    /**
     * Set once by the subclass; both names are spliced into the SQL text with String.format rather
     * than bound as arguments, so they must be valid identifiers.
     */
    private final String tableName;
    private final String ownerColumn;

    static final String ATTACH_ID = "ATTACH_ID";
    static final String ATTACH_FILE_ID = "ATTACH_FILE_ID";
    static final String ATTACH_FILE_TYPE = "ATTACH_FILE_TYPE";
    static final String ATTACH_FILE_DURATION = "ATTACH_FILE_DURATION";
    static final String ATTACH_FILE_NAME = "ATTACH_FILE_NAME";

    /**
     * Indexes follow the column order of the CREATE statement; queryAttachs reads them after
     * select *.
     */
    static final int ATTACH_FILE_ID_INDEX = 2;
    static final int ATTACH_FILE_TYPE_INDEX = 3;
    static final int ATTACH_FILE_DURATION_INDEX = 4;
    static final int ATTACH_FILE_NAME_INDEX = 5;

    AttachTable(String tableName, String ownerIdColumn) {
        this.tableName = tableName;
        this.ownerColumn = ownerIdColumn;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // ATTACH_ID autoincrements, so its order is the insert order that queryAttachs sorts by;
        // the owner column comes second, which puts the file columns at positions 2 to 5.
        String createTable = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT NOT NULL, %s INTEGER NOT NULL, %s INTEGER, %s TEXT)", tableName,
                ATTACH_ID, ownerColumn, ATTACH_FILE_ID, ATTACH_FILE_TYPE, ATTACH_FILE_DURATION, ATTACH_FILE_NAME);
        LogUtil.printInfo(getClass().getName(), createTable);
        db.execSQL(createTable);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes this a no-op on an existing table, so an upgrade keeps both its rows
        // and its layout.
        createTable(db);
    }

    /**
     * A null or empty list keeps the stored attachments.
     */
    public synchronized void insertAttachs(String ownerId, List<FileParam> attachs) {
        if (attachs != null && !attachs.isEmpty()) {
            // Deleting first makes a second call for the same owner replace rather than add:
            // storing files A and B, then C, leaves only C.
            delAttach(ownerId);
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            String sql = String.format(Locale.getDefault(), "insert into %s(%s, %s, %s, %s, %s) values (?, ?, ?, ?, ?)",
                    tableName, ownerColumn, ATTACH_FILE_ID, ATTACH_FILE_TYPE, ATTACH_FILE_DURATION, ATTACH_FILE_NAME);
            for (FileParam f : attachs) {
                // Arguments follow the column list above: owner, file id, type, duration, name.
                db.execSQL(sql, new Object[]{ownerId, f.getFileId(), f.getFileType(), f.getDuration(), f.getFileName()});
            }
        }
    }

    /**
     * Appends the attachments of ownerId to list in the order they were stored.
     */
    public synchronized void queryAttachs(String ownerId, List<FileParam> list) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? order by %s",
                tableName, ownerColumn, ATTACH_ID);
        // The cursor starts before the first row, so moveToNext alone walks every row; no match
        // leaves list untouched.
        Cursor cursor = db.rawQuery(sql, new String[]{ownerId});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    FileParam fileParam = new FileParam();
                    fileParam.setFileId(cursor.getString(ATTACH_FILE_ID_INDEX));
                    fileParam.setFileType(cursor.getInt(ATTACH_FILE_TYPE_INDEX));
                    fileParam.setDuration(cursor.getInt(ATTACH_FILE_DURATION_INDEX));
                    fileParam.setFileName(cursor.getString(ATTACH_FILE_NAME_INDEX));
                    list.add(fileParam);
                }
            } finally {
                // Runs even if a getter throws; entries added before that stay in list.
                cursor.close();
            }
        }
    }

    public synchronized void delAttach(String ownerId) {
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?", tableName, ownerColumn);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.execSQL(sql, new Object[]{ownerId});
    }
}
