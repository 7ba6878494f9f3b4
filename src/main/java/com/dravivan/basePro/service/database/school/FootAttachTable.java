/*
 * Keeps the file attachments of an item keyed by ACTIVE_ID in SQLite, one row per file with an
 * auto-increment row id. insertAttachs replaces an item's whole attachment set: it deletes the old
 * rows through delAttach, then inserts one row per FileParam. queryAttachs reads the rows back
 * into FileParam objects by column position. The *_INDEX constants mirror createTable's column
 * order, which select * relies on.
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

public class FootAttachTable implements TableProtocol {
    static final String TABLE_NAME = "TB_Foot_attach_table"; //表名

    static final String ACTIVE_ATTACH_ID = "ACTIVE_ATTACH_ID";                         //记录id
    static final String ACTIVE_ID = "ACTIVE_ID";            //动态id
    static final String ACTIVE_ATTACH_FILE_ID = "ACTIVE_ATTACH_FILE_ID";                    //文件id
    static final String ACTIVE_ATTACH_FILE_TYPE = "ACTIVE_ATTACH_FILE_TYPE";                //文件类型
    static final String ACTIVE_ATTACH_FILE_DURATION = "ACTIVE_ATTACH_FILE_DURATION";       //视频时长
    static final String ACTIVE_ATTACH_FILE_NAME = "ACTIVE_ATTACH_FILE_NAME";                //文件名

    static final int ACTIVE_ATTACH_ID_INDEX = 0;
    /**
     * Position 1 holds the ACTIVE_ID column.
     */
    static final int ACTIVE_ATTACH_NOTICE_ID_INDEX = 1;
    static final int ACTIVE_ATTACH_FILE_ID_INDEX = 2;
    static final int ACTIVE_ATTACH_FILE_TYPE_INDEX = 3;
    static final int ACTIVE_ATTACH_FILE_DURATION_INDEX = 4;     //视频时长
    static final int ACTIVE_ATTACH_FILE_NAME_INDEX = 5;     //文件名


    private static FootAttachTable instance;

    private FootAttachTable() {}

    public static synchronized FootAttachTable getInstance() {
        if (null == instance) {
            instance = new FootAttachTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // ACTIVE_ATTACH_ID is filled by SQLite and never written by inserts; file id and type are
        // NOT NULL, so a FileParam with a null file id makes execSQL throw.
        String createTable = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s text, %s TEXT NOT NULL, %s INTEGER NOT NULL, %s INTEGER, %s TEXT)", TABLE_NAME,
                ACTIVE_ATTACH_ID, ACTIVE_ID, ACTIVE_ATTACH_FILE_ID, ACTIVE_ATTACH_FILE_TYPE, ACTIVE_ATTACH_FILE_DURATION,ACTIVE_ATTACH_FILE_NAME);
        SQLiteDatabase db2 = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), createTable);
        db2.execSQL(createTable);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // An upgrade only creates the table if it is missing; an existing table keeps its columns
        // unchanged.
        createTable(db);
    }

    /**
     * 插入动态附件
     *
     * @param activeId
     * @param attachIds
     */
    public void insertAttachs(String activeId, List<FileParam> attachIds) {
        // A null or empty list returns without touching stored rows, so existing attachments
        // remain; clearing them is left to delAttach.
        if (attachIds != null && !attachIds.isEmpty()) {
            delAttach(activeId);
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            String sql = String.format(Locale.getDefault(), "insert into %s(%s, %s, %s, %s, %s) values (?, ?, ?, ?, ?)",
                    TABLE_NAME, ACTIVE_ID, ACTIVE_ATTACH_FILE_ID, ACTIVE_ATTACH_FILE_TYPE, ACTIVE_ATTACH_FILE_DURATION, ACTIVE_ATTACH_FILE_NAME);
            // Each file is a separate execSQL and nothing here opens a transaction, so a failure
            // part-way leaves the earlier rows inserted.
            for (int i = 0; i < attachIds.size(); i++) {
                FileParam f = attachIds.get(i);
                // Type and duration are bound as strings; INTEGER column affinity makes SQLite
                // store numeric text such as "3" as the integer 3, which queryAttachs reads back
                // with getInt.
                db.execSQL(sql, new String[]{activeId, f.getFileId(), String.valueOf(f.getFileType()), String.valueOf(f
                        .getDuration()), f.getFileName()});
            }
        }
    }


    /**
     * 查询动态ID 下的附件
     *
     * @param activeId
     * @param list
     */
    public void queryAttachs(String activeId, List<FileParam> list) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ?",
                TABLE_NAME, ACTIVE_ID);
        LogUtil.printInfo(getClass().getName(), sql);
        Cursor cursor = db.rawQuery(sql, new String[]{activeId});
        if (cursor != null) {
            // Matches are appended to the caller's list without clearing it; with no ORDER BY, the
            // order is whatever SQLite returns, and the row id is not copied into FileParam.
            if (cursor.moveToFirst()) {
                do {
                    FileParam fileParam = new FileParam();
                    fileParam.setFileId(cursor.getString(ACTIVE_ATTACH_FILE_ID_INDEX));
                    fileParam.setFileType(cursor.getInt(ACTIVE_ATTACH_FILE_TYPE_INDEX));
                    fileParam.setDuration(cursor.getInt(ACTIVE_ATTACH_FILE_DURATION_INDEX));
                    fileParam.setFileName(cursor.getString(ACTIVE_ATTACH_FILE_NAME_INDEX));
                    list.add(fileParam);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * 根据动态id删除附件
     *
     * @param activeId
     */
    public void delAttach(String activeId) {
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?",
                TABLE_NAME, ACTIVE_ID);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        // Removes every attachment row of the item; an id with no rows is a no-op.
        db.execSQL(sql, new Object[]{activeId});
    }
}
