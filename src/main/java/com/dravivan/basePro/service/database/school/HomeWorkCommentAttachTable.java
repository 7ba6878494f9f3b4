/*
 * Keeps the file attachments of homework comments in SQLite, one row per file keyed by comment id,
 * with an auto-increment row id. insertAttachs swaps a comment's stored set by calling
 * delHomeWorkCommentAttach and then inserting one row per FileParam. queryAttachs turns a
 * comment's rows back into FileParam objects by column position. The two delete methods issue the
 * same statement. Positions in the *_INDEX constants follow createTable's column order.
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
 * 作业评论附件表
 */
public class HomeWorkCommentAttachTable implements TableProtocol {

    /**
     * Used only as the log tag of delHomeWorkAttach; the other methods log under the full class
     * name.
     */
    private static final String TAG = HomeWorkCommentAttachTable.class.getSimpleName();

    static final String TABLE_NAME = "TB_HomeworkCommentAttach";       //表名

    //字段
    static final String HOMEWORK_ATTACH_ID = "HOMEWORK_ATTACH_ID";
    static final String COMMENT_ID = "COMMENT_ID";
    static final String HOMEWORK_ATTACH_FILE_ID = "HOMEWORK_ATTACH_FILE_ID";
    static final String HOMEWORK_ATTACH_FILE_TYPE = "HOMEWORK_ATTACH_FILE_TYPE";
    static final String HOMEWORK_ATTACH_FILE_DURATION = "HOMEWORK_ATTACH_FILE_DURATION";
    static final String HOMEWORK_ATTACH_FILE_NAME = "HOMEWORK_ATTACH_FILE_NAME";

    //字段下标
    static final int HOMEWORK_ATTACH_ID_INDEX = 0;
    static final int COMMENT_ID_INDEX = 1;
    static final int HOMEWORK_ATTACH_FILE_ID_INDEX = 2;
    static final int HOMEWORK_ATTACH_FILE_TYPE_INDEX = 3;
    static final int HOMEWORK_ATTACH_FILE_DURATION_INDEX = 4;
    static final int HOMEWORK_ATTACH_FILE_NAME_INDEX = 5;

    private static HomeWorkCommentAttachTable instance;

    private HomeWorkCommentAttachTable() {}

    public static synchronized HomeWorkCommentAttachTable getInstance() {
        if (instance == null) {
            instance = new HomeWorkCommentAttachTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // COMMENT_ID may be NULL, but file id and file type are NOT NULL, so inserting a FileParam
        // with either missing makes execSQL throw.
        String createTable = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s text, %s TEXT NOT NULL, %s INTEGER NOT NULL, %s INTEGER, %s TEXT)", TABLE_NAME,
                HOMEWORK_ATTACH_ID, COMMENT_ID, HOMEWORK_ATTACH_FILE_ID, HOMEWORK_ATTACH_FILE_TYPE, HOMEWORK_ATTACH_FILE_DURATION, HOMEWORK_ATTACH_FILE_NAME);
        SQLiteDatabase db2 = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), createTable);
        db2.execSQL(createTable);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
         // An upgrade only creates a missing table; an existing table's columns are left as they
         // are.
         createTable(db);
    }

    /**
     * 插入作业评论附件
     * @param commentId
     * @param pictureIds
     */
    public void insertAttachs(String commentId, List<FileParam> pictureIds) {
        // Null or empty input leaves the comment's existing attachments in place; only a non-empty
        // list replaces them.
        if (pictureIds != null && !pictureIds.isEmpty()) {
            delHomeWorkCommentAttach(commentId);
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            String sql = String.format(Locale.getDefault(), "insert into %s(%s, %s, %s, %s, %s) values (?, ?, ?, ?, ?)",
                    TABLE_NAME, COMMENT_ID, HOMEWORK_ATTACH_FILE_ID, HOMEWORK_ATTACH_FILE_TYPE, HOMEWORK_ATTACH_FILE_DURATION, HOMEWORK_ATTACH_FILE_NAME);
            // Each row is a separate execSQL with no transaction opened here, so an exception
            // mid-loop keeps the rows already inserted.
            for (int i = 0; i < pictureIds.size(); i++) {
                FileParam f = pictureIds.get(i);
                // Fields are passed as objects instead of being turned into strings as the other
                // attachment tables do; SQLite stores a number and numeric text the same way in an
                // INTEGER column.
                db.execSQL(sql, new Object[]{commentId, f.getFileId(), f.getFileType(), f.getDuration(), f.getFileName()});
            }
        }
    }

    /**
     * 查询作业回复附件
     * @param commentId
     * @param list
     */
    public void queryAttachs(String commentId, List<FileParam> list) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ?",
                TABLE_NAME, COMMENT_ID);
        LogUtil.printInfo(getClass().getName(), sql);
        // Rows for the comment are appended to the caller's list, which is not cleared; the row id
        // and comment id are not copied into the FileParam.
        Cursor cursor = db.rawQuery(sql, new String[]{commentId});
        if (cursor != null) {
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
            cursor.close();
        }

    }


    /**
     * 删除作业评论附件
     * @param commentId
     */
    public void delHomeWorkCommentAttach(String commentId){
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ? ",
                TABLE_NAME, COMMENT_ID);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        // Removes all attachment rows of the comment; an unknown id deletes nothing.
        db.execSQL(sql, new Object[]{commentId});
    }

    /**
     * 删除附件
     * @param commentId
     */
    public void delHomeWorkAttach(String commentId){
        // Same delete by COMMENT_ID as delHomeWorkCommentAttach; the two differ only in log tag.
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ? ",
                TABLE_NAME, COMMENT_ID);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(TAG, sql);
        db.execSQL(sql, new Object[]{commentId});
    }
}
