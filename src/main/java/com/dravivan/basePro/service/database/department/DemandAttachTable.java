/*
 * Stores the file attachments of demands in the user database. Each row holds a demand id plus the
 * file id, file type and duration of one FileParam, under an autoincrement key that keeps
 * insertion order. insertAttachs clears the demand's rows through delAttachs and writes the list
 * again. queryAttachs rebuilds FileParam objects in key order, and delAttachs drops a demand's
 * rows. DemandHandlePushTable calls insertAttachs whenever it stores a launched demand.
 */
package com.dravivan.basePro.service.database.department;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * <pre>
 *       申请附件数据表
 * </pre>
 * Keeps the attachments of each demand, one row per file, keyed by DEMAND_ID. A demand's set is
 * always replaced whole through insertAttachs.
 */
public class DemandAttachTable implements TableProtocol {

    static final String TABLE_NAME = "DemandAttachTable";

    private static final String ATTACH_ID = "ATTACH_ID";
    private static final String DEMAND_ID = "DEMAND_ID";
    private static final String ATTACH_FILE_ID = "ATTACH_FILE_ID";
    private static final String ATTACH_FILE_TYPE = "ATTACH_FILE_TYPE";
    private static final String ATTACH_FILE_DURATION = "ATTACH_FILE_DURATION";

    /**
     * Positions follow the column order in createTable, read after a "select *".
     */
    private static final int ATTACH_FILE_ID_INDEX = 2;
    /**
     * Positions 0 and 1, the row key and DEMAND_ID, are not read back: every row queryAttachs
     * selects already has the demand id it was asked for.
     */
    private static final int ATTACH_FILE_TYPE_INDEX = 3;
    private static final int ATTACH_FILE_DURATION_INDEX = 4;

    private static DemandAttachTable instance;

    private DemandAttachTable() {
    }

    public static synchronized DemandAttachTable getInstance() {
        if (instance == null) {
            instance = new DemandAttachTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // ATTACH_ID autoincrements, so a demand's rows sort in the order insertAttachs wrote them.
        String ddl = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL, "
                        + "%s TEXT NOT NULL, %s INTEGER, %s INTEGER)",
                TABLE_NAME, ATTACH_ID, DEMAND_ID, ATTACH_FILE_ID, ATTACH_FILE_TYPE, ATTACH_FILE_DURATION);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), ddl);
        database.execSQL(ddl);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Replaces the demand's attachments with the list; an empty list clears them.
     */
    public synchronized void insertAttachs(String demandId, List<FileParam> attachs) {
        // Deleting first makes the call a replacement: calling it twice with the same list leaves
        // one copy of each file, not two.
        delAttachs(demandId);
        String sql = String.format(Locale.getDefault(), "insert into %s (%s, %s, %s, %s) values (?, ?, ?, ?)",
                TABLE_NAME, DEMAND_ID, ATTACH_FILE_ID, ATTACH_FILE_TYPE, ATTACH_FILE_DURATION);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        // Each file is its own insert statement. attachs must not be null, or the loop throws
        // after the old rows are already gone.
        for (FileParam attach : attachs) {
            // The duration is stored as given and read back with getInt.
            database.execSQL(sql, new Object[]{demandId, attach.getFileId(), attach.getFileType(),
                    attach.getDuration()});
        }
    }

    /**
     * Appends the demand's attachments to the caller's list, in the order they were stored.
     */
    public synchronized void queryAttachs(String demandId, List<FileParam> attachs) {
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? order by %s",
                TABLE_NAME, DEMAND_ID, ATTACH_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(demandId)});
        try {
            // moveToFirst is false on an empty result, so a demand without attachments adds
            // nothing to the list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    FileParam attach = new FileParam();
                    attach.setFileId(cursor.getString(ATTACH_FILE_ID_INDEX));
                    attach.setFileType(cursor.getInt(ATTACH_FILE_TYPE_INDEX));
                    attach.setDuration(cursor.getInt(ATTACH_FILE_DURATION_INDEX));
                    attachs.add(attach);
                } while (cursor.moveToNext());
            }
        } finally {
            // The finally block closes the cursor even if a read throws partway through; rows
            // already read stay in the caller's list.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes every attachment row of the demand; insertAttachs also calls it as its first step.
     */
    public synchronized void delAttachs(String demandId) {
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, DEMAND_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql, new Object[]{String.valueOf(demandId)});
    }
}
