/*
 * Keeps a homework's file attachments in SQLite, one row per file, with the homework id in the
 * HOMEWORK_ATTACH_NOTICE_ID column. insertAttachs replaces a homework's attachments by deleting
 * them through delAttach and inserting one row per FileParam. queryAttachs reads them back by
 * column position, and hasAttachs only checks whether any row exists. The data methods are
 * synchronized on the singleton, so on this instance a replace cannot interleave with a read,
 * check or another replace.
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
 * 作业附件表
 */
public class HomeworkAttachTable implements TableProtocol {

    static final String TABLE_NAME = "HomeworkAttachTable";       //表名

    //字段
    static final String HOMEWORK_ATTACH_ID = "HOMEWORK_ATTACH_ID";
    static final String HOMEWORK_ATTACH_NOTICE_ID = "HOMEWORK_ATTACH_NOTICE_ID";
    static final String HOMEWORK_ATTACH_FILE_ID = "HOMEWORK_ATTACH_FILE_ID";
    static final String HOMEWORK_ATTACH_FILE_TYPE = "HOMEWORK_ATTACH_FILE_TYPE";
    static final String HOMEWORK_ATTACH_FILE_DURATION = "HOMEWORK_ATTACH_FILE_DURATION";
    static final String HOMEWORK_ATTACH_FILE_NAME = "HOMEWORK_ATTACH_FILE_NAME";

    //字段下标
    static final int HOMEWORK_ATTACH_ID_INDEX = 0;
    /**
     * Position 1 holds the homework id.
     */
    static final int HOMEWORK_ATTACH_NOTICE_ID_INDEX = 1;
    static final int HOMEWORK_ATTACH_FILE_ID_INDEX = 2;
    static final int HOMEWORK_ATTACH_FILE_TYPE_INDEX = 3;
    static final int HOMEWORK_ATTACH_FILE_DURATION_INDEX = 4;
    static final int HOMEWORK_ATTACH_FILE_NAME_INDEX = 5;

    private static HomeworkAttachTable instance;
    private HomeworkAttachTable() {
    }

    public static synchronized HomeworkAttachTable getInstance() {
        if (instance == null) {
            instance = new HomeworkAttachTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // The row id is assigned by SQLite; file id and type are NOT NULL, so a FileParam missing
        // either makes the insert throw.
        String createTable = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s text, %s TEXT NOT NULL, %s INTEGER NOT NULL, %s INTEGER, %s TEXT)", TABLE_NAME,
                HOMEWORK_ATTACH_ID, HOMEWORK_ATTACH_NOTICE_ID,HOMEWORK_ATTACH_FILE_ID,HOMEWORK_ATTACH_FILE_TYPE,HOMEWORK_ATTACH_FILE_DURATION,HOMEWORK_ATTACH_FILE_NAME);
        SQLiteDatabase db2 = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), createTable);
        db2.execSQL(createTable);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // An upgrade only creates a missing table and leaves an existing one unchanged.
        createTable(db);
    }



    /**
     * 插入作业附件
     * @param homeworkId
     * @param attachIds
     */
    public synchronized void insertAttachs(String homeworkId, List<FileParam> attachIds) {
        // Null or empty input leaves stored rows untouched; only a non-empty list replaces a
        // homework's attachments.
        if (attachIds != null && !attachIds.isEmpty()) {
            // Calling the synchronized delAttach while this method already holds the same lock
            // works because Java monitors are reentrant.
            delAttach(homeworkId);
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            String sql = String.format(Locale.getDefault(), "insert into %s(%s, %s, %s, %s, %s) values (?, ?, ?, ?, ?)",
                    TABLE_NAME, HOMEWORK_ATTACH_NOTICE_ID, HOMEWORK_ATTACH_FILE_ID,HOMEWORK_ATTACH_FILE_TYPE,HOMEWORK_ATTACH_FILE_DURATION,HOMEWORK_ATTACH_FILE_NAME);
            for (int i = 0; i < attachIds.size(); i++) {
                FileParam f = attachIds.get(i);
                // Type and duration are bound as strings; INTEGER affinity stores numeric text
                // like "5" as 5, so getInt in queryAttachs reads it back.
                db.execSQL(sql, new String[]{homeworkId, f.getFileId(),String.valueOf(f.getFileType()),String.valueOf(f.getDuration()),f.getFileName()});
            }
        }
    }

    /**
     * 查询作业下的附件
     * @param homeworkId
     * @param list
     */
    public synchronized void queryAttachs(String homeworkId, List<FileParam> list) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ?",
                TABLE_NAME, HOMEWORK_ATTACH_NOTICE_ID);
        // Matches are appended to the caller's list without clearing it; the finally block closes
        // the cursor even if a getter or list.add throws.
        Cursor cursor = db.rawQuery(sql, new String[]{homeworkId});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        FileParam fileParam = new FileParam();
                        fileParam.setFileId(cursor.getString(HOMEWORK_ATTACH_FILE_ID_INDEX));
                        fileParam.setFileType(cursor.getInt(HOMEWORK_ATTACH_FILE_TYPE_INDEX));
                        fileParam.setDuration(cursor.getInt(HOMEWORK_ATTACH_FILE_DURATION_INDEX));
                        fileParam.setFileName(cursor.getString(HOMEWORK_ATTACH_FILE_NAME_INDEX));
                        list.add(fileParam);
                    } while (cursor.moveToNext());
                }
            }finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * 根据作业id删除附件
     * @param homeworkId
     */
    public synchronized void delAttach(String homeworkId){
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?",
                TABLE_NAME, HOMEWORK_ATTACH_NOTICE_ID);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Deletes every attachment row of the homework; an id with no rows changes nothing.
        db.execSQL(sql, new Object[]{homeworkId});
    }

    /**
     * 判断某作业是否存在附件 true:该作业有附件存在 false:作业不存在附件
     * @param homeworkId
     * @return
     */
    public synchronized boolean hasAttachs(String homeworkId){
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Selects only the key column, because all that matters is whether a row exists.
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ?",
                HOMEWORK_ATTACH_NOTICE_ID, TABLE_NAME, HOMEWORK_ATTACH_NOTICE_ID);
        Cursor cursor = db.rawQuery(sql, new String[]{homeworkId});
        if(cursor != null){
            try{
                if(cursor.moveToFirst()){
                    // Returning from inside try still runs finally, so the cursor is closed on
                    // both the true and false paths.
                    return true;
                }
            }finally {
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        // Reached when no row matches or rawQuery returned null.
        return false;

    }

}
