/*
 * Keeps the file attachments of each share in one SQLite table, one row per file with its file id,
 * type and duration, keyed by an autoincrement ATTACH_ID. A lazily created singleton runs every
 * statement on the database from DatabaseManager. insertAttachs replaces a share's whole set by
 * deleting the old rows before inserting the new ones. The query methods append FileParam objects
 * to a list the caller supplies, reading columns by position in the order createTable defines.
 */
package com.dravivan.basePro.service.database.circle;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

public class ShareAttachTable implements TableProtocol {
    static final String TABLE_NAME_ATTACH = "TB_SHARE_ATTACH_TABLE";
    private static final String SHARE_ATTACH_ID = "ATTACH_ID";
    public static final String SHARE_SHARE_ID = "SHARE_ID";
    private static final String SHARE_ATTACH_FILE_ID = "ATTACH_FILE_ID";
    /**
     * Positions in select * output. Position 0 (ATTACH_ID) and position 1 (SHARE_ID) are never
     * read back.
     */
    private static final int SHARE_ATTACH_FILE_ID_INDEX = 2;
    public static final String SHARE_ATTACH_FILE_TYPE = "ATTACH_FILE_TYPE";
    private static final int SHARE_ATTACH_FILE_TYPE_INDEX = 3;
    private static final String SHARE_ATTACH_FILE_DURATION = "ATTACH_FILE_DURATION";
    private static final int SHARE_ATTACH_FILE_DURATION_INDEX = 4;

    private static ShareAttachTable instance;

    public static synchronized ShareAttachTable getInstance() {
        if (instance == null) {
            instance = new ShareAttachTable();
        }
        return instance;
    }

    private ShareAttachTable() {

    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // ATTACH_FILE_DURATION is declared TEXT, so durations are stored as text and getInt
        // converts them back to numbers on read.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL, %s TEXT NOT NULL, %s INTEGER, %s TEXT)",
                TABLE_NAME_ATTACH, SHARE_ATTACH_ID,  SHARE_SHARE_ID, SHARE_ATTACH_FILE_ID, SHARE_ATTACH_FILE_TYPE, SHARE_ATTACH_FILE_DURATION);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // IF NOT EXISTS means an existing table keeps its old shape on upgrade.
        createTable(db);
    }

    public synchronized void insertAttachs(String shareId, List<FileParam> attachParams) {

        // Deleting first makes the call a replacement: the share ends up with exactly the given
        // rows, and an empty list just clears it. The delete and the inserts are separate
        // statements with no transaction. A failure partway therefore leaves the old rows gone and
        // only some of the new ones written. A null list fails at size() after the delete has
        // already run.
        delAttachByShareId(shareId);

        String sql = String.format(Locale.getDefault(), "insert into %s (%s,%s,%s,%s) values (?, ?, ?, ?)",
                TABLE_NAME_ATTACH,  SHARE_SHARE_ID, SHARE_ATTACH_FILE_ID, SHARE_ATTACH_FILE_TYPE,SHARE_ATTACH_FILE_DURATION);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        for(int i = 0; i < attachParams.size(); i++){
            FileParam param = attachParams.get(i);
            // All four values are bound as strings, with type and duration passed through
            // String.valueOf.
            database.execSQL(sql,new String[]{shareId,param.getFileId(),String.valueOf(param.getFileType()),String.valueOf(param.getDuration())});
        }
    }

    public synchronized void queryAttachs(String shareId, List<FileParam> attachs) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ?",
                TABLE_NAME_ATTACH, SHARE_SHARE_ID);
        LogUtil.printInfo(getClass().getName(), sql);
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(shareId)});
        try {
            if (cursor != null) {
                // Appends every attachment of the share to attachs without clearing the list. No
                // ORDER BY is given, so the order is whatever SQLite returns. An error is printed,
                // and the entries already added stay in the list.
                if (cursor.moveToFirst()) {
                    do {
                        FileParam fileParam = new FileParam();
                        fileParam.setFileId(cursor.getString(SHARE_ATTACH_FILE_ID_INDEX));
                        fileParam.setFileType(cursor.getInt(SHARE_ATTACH_FILE_TYPE_INDEX));
                        fileParam.setDuration(cursor.getInt(SHARE_ATTACH_FILE_DURATION_INDEX));
                        attachs.add(fileParam);
                    } while (cursor.moveToNext());
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    public synchronized boolean queryTypeAttachs(String shareId, List<FileParam> attachs,int nums,int type) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        // type is formatted into the SQL as a number, and only shareId is bound.
        String sql = String.format(Locale.US, "select * from %s where %s = ? and %s=%d",
                TABLE_NAME_ATTACH, SHARE_SHARE_ID,SHARE_ATTACH_FILE_TYPE,type);
        LogUtil.printInfo(getClass().getName(), sql);
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(shareId)});
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        FileParam fileParam = new FileParam();
                        fileParam.setFileId(cursor.getString(SHARE_ATTACH_FILE_ID_INDEX));
                        fileParam.setFileType(cursor.getInt(SHARE_ATTACH_FILE_TYPE_INDEX));
                        fileParam.setDuration(cursor.getInt(SHARE_ATTACH_FILE_DURATION_INDEX));
                        attachs.add(fileParam);
                        // The limit counts the whole list, including entries the caller added
                        // earlier. With 2 entries and nums 3, the first matching row returns true,
                        // and finally still closes the cursor. Running out of rows returns false,
                        // even if the list already held nums entries.
                        if(attachs.size() >= nums){
                            return true;
                        }
                    } while (cursor.moveToNext());
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return  false;
    }

    public synchronized void delAttachByShareId(String shareId) {
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?",
                TABLE_NAME_ATTACH, SHARE_SHARE_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql, new Object[]{String.valueOf(shareId)});
    }

    /**
     * Deletes every attachment of every share.
     */
    public synchronized void delAttachByShares() {
        String sql = String.format(Locale.getDefault(), "delete from %s",
                TABLE_NAME_ATTACH);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

}
