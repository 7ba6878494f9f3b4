package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.HomeworkComment;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 作业评论表: the comments on homeworks. A comment push carries only the homework id, so it is kept
 * as a row without comment id until the comments of that homework are fetched. Attachments are
 * kept in HomeWorkCommentAttachTable.
 */
public class HomeworkCommentTable implements TableProtocol {

    static final String TABLE_NAME = "TB_HomeworkComment";

    private static final String COMMENT_ID = "COMMENT_ID";
    private static final String HOMEWORK_ID = "HOMEWORK_ID";
    private static final String PUB_USER_ID = "PUB_USER_ID";
    private static final String CONTENT = "CONTENT";
    private static final String TIMESTAMP = "TIMESTAMP";

    /**
     * Positions follow the column order in createTable, because queryHomeWorkComments reads
     * "select *" by index.
     */
    private static final int COMMENT_ID_INDEX = 0;
    private static final int HOMEWORK_ID_INDEX = 1;
    private static final int PUB_USER_ID_INDEX = 2;
    private static final int CONTENT_INDEX = 3;
    private static final int TIMESTAMP_INDEX = 4;

    private static HomeworkCommentTable instance;

    private HomeworkCommentTable() {
    }

    public static synchronized HomeworkCommentTable getInstance() {
        if (instance == null) {
            instance = new HomeworkCommentTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT, %s TEXT, %s INTEGER, %s TEXT, %s INTEGER)",
                TABLE_NAME, COMMENT_ID, HOMEWORK_ID, PUB_USER_ID, CONTENT, TIMESTAMP);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Stores fetched comments of the homework, each in place of the same comment, with their
     * attachments, and drops the homework's pushed rows. A null list stores nothing.
     */
    public synchronized void insertHomeworkComments(List<HomeworkComment> comments, String homeworkId) {
        if (comments == null) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String pushedSql = String.format(Locale.getDefault(), "delete from %s where %s = ? and %s is null", TABLE_NAME, HOMEWORK_ID, COMMENT_ID);
        String delSql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, COMMENT_ID);
        String sql = String.format(Locale.getDefault(), "insert into %s (%s, %s, %s, %s, %s) values (?, ?, ?, ?, ?)",
                TABLE_NAME, COMMENT_ID, HOMEWORK_ID, PUB_USER_ID, CONTENT, TIMESTAMP);
        db.beginTransaction();
        try {
            db.execSQL(pushedSql, new Object[]{homeworkId});
            for (HomeworkComment comment : comments) {
                db.execSQL(delSql, new Object[]{comment.getCommentId()});
                db.execSQL(sql, new Object[]{comment.getCommentId(), homeworkId, comment.getPubUserId(),
                        comment.getCommentContent(), comment.getTimestamp()});
                HomeWorkCommentAttachTable.getInstance().insertAttachs(comment.getCommentId(), comment.getAttachs());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Notes a comment pushed on the homework, whose content comes with the next fetch.
     */
    public synchronized void insertHomeworkComment(String homeworkId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "insert into %s (%s) values (?)", TABLE_NAME, HOMEWORK_ID);
        db.execSQL(sql, new Object[]{homeworkId});
    }

    /**
     * Appends the fetched comments of the homework, newest first and with their attachments, to
     * list.
     */
    public synchronized void queryHomeWorkComments(List<HomeworkComment> list, String homeworkId) {
        List<HomeworkComment> comments = new ArrayList<HomeworkComment>();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? and %s is not null order by %s desc",
                TABLE_NAME, HOMEWORK_ID, COMMENT_ID, TIMESTAMP);
        Cursor cursor = db.rawQuery(sql, new String[]{homeworkId});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    HomeworkComment comment = new HomeworkComment();
                    comment.setCommentId(cursor.getString(COMMENT_ID_INDEX));
                    comment.setHomeworkId(cursor.getString(HOMEWORK_ID_INDEX));
                    comment.setPubUserId(cursor.getInt(PUB_USER_ID_INDEX));
                    comment.setCommentContent(cursor.getString(CONTENT_INDEX));
                    comment.setTimestamp(cursor.getString(TIMESTAMP_INDEX));
                    comments.add(comment);
                }
            } finally {
                cursor.close();
            }
        }
        // Attachments are read once the cursor is closed.
        for (HomeworkComment comment : comments) {
            HomeWorkCommentAttachTable.getInstance().queryAttachs(comment.getCommentId(), comment.getAttachs());
        }
        list.addAll(comments);
    }
}
