/*
 * Stores circle comments in one SQLite table through a lazily created singleton that fetches its
 * database from DatabaseManager on every call. Comments go in as ShareComment objects, either one
 * at a time or as a list inside a transaction. They come back through conventToBean, which reads
 * columns by position, so the *_INDEX constants must follow the column order written in
 * createTable. Reads append to lists the caller supplies: queryComments pages up to 30 rows of a
 * circle around a COMMENT_INDEX value, while queryComment and exist look up one COMMENT_ID, the
 * primary key. Deletion only sets DELETE_FLAG to 1 and keeps the row.
 */
package com.dravivan.basePro.service.database.circle;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.Interface.IIndexBean;
import com.dravivan.basePro.service.entity.circle.ShareComment;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

public class CircleCommentTable implements TableProtocol {
    private static final String TAG = CircleCommentTable.class.getSimpleName();
    private static final String TABLE_NAME = "TB_CircleCommentTable";
    private static final String COMMENT_INDEX = "COMMENT_INDEX";
    /**
     * Each *_INDEX is the column's position in select * output, which is the order of columns in
     * the createTable statement.
     */
    private static final int COMMENT_INDEX_INDEX = 0;
    private static final String COMMENT_ID = "COMMENT_ID";
    private static final int COMMENT_ID_INDEX = 1;
    private static final String CIRCLE_ID = "CIRCLE_ID";
    private static final int CIRCLE_ID_INDEX = 2;
    private static final String CONTENT = "CONTENT";
    private static final int CONTENT_INDEX = 3;
    private static final String CONTENT_ADDTIONAL = "CONTENT_ADDTIONAL";
    private static final int CONTENT_ADDTIONAL_INDEX = 4;
    private static final String COMMENT_USERID = "COMMENT_USERID";
    /**
     * In createTable REPLY_USERID comes before COMMENT_USERID, which is why REPLY_USERID is at
     * position 5 and COMMENT_USERID at position 6.
     */
    private static final int COMMENT_USERID_INDEX = 6;
    private static final String REPLY_USERID = "REPLY_USERID";
    private static final int REPLY_USERID_INDEX = 5;
    private static final String COMMENT_TIMESTAMP = "COMMENT_TIMESTAMP";
    private static final int COMMENT_TIMESTAMP_INDEX = 7;
    private static final String COMMENT_HAVE_MORE = "COMMENT_HAVE_MORE";
    private static final int COMMENT_HAVE_MORE_INDEX = 8;
    private static final String DELETE_FLAG = "DELETE_FLAG";
    private static final int DELETE_FLAG_INDEX = 9;


    private static CircleCommentTable instance;

    /**
     * Creates the instance on first use; synchronized so that concurrent first calls all receive
     * the same object.
     */
    public static synchronized CircleCommentTable getInstance() {
        if (instance == null) {
            instance = new CircleCommentTable();
        }
        return instance;
    }

    private CircleCommentTable() {

    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // COMMENT_ID is the TEXT primary key, while COMMENT_INDEX has no unique constraint and
        // serves only for ordering and paging. The type name timestamp matches none of SQLite's
        // type keywords, so that column gets numeric affinity.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s INTEGER default 0,%s TEXT  PRIMARY KEY, %s TEXT,%s TEXT,%s TEXT,%s INTEGER default 0,%s INTEGER default 0,%s timestamp,%s INTEGER default 0,%s INTEGER default 0)",
                TABLE_NAME, COMMENT_INDEX,COMMENT_ID, CIRCLE_ID, CONTENT, CONTENT_ADDTIONAL, REPLY_USERID, COMMENT_USERID, COMMENT_TIMESTAMP,COMMENT_HAVE_MORE,DELETE_FLAG);
        // The statement runs on the database from DatabaseManager rather than on the db argument.
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so an upgrade adds no
        // columns to an older table.
        createTable(db);
    }

    public void insertComment(List<ShareComment> results){
        // A null list is ignored, and an empty list opens and commits an empty transaction.
        if(results == null){
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.beginTransaction();
        try{
            for(ShareComment shareComment:results){
                // Each single-row insert catches and logs its own exceptions. A failing row, such
                // as one with a duplicate COMMENT_ID, is therefore skipped, and the transaction is
                // still marked successful for the other rows.
                insertComment(shareComment);
            }
            db.setTransactionSuccessful();
        }catch (Exception e) {
            LogUtil.e(TAG,e);
        }finally {
            // Commits the rows if setTransactionSuccessful was reached, and rolls them back
            // otherwise.
            db.endTransaction();
        }
    }

    public ShareComment queryComment(String commentId) {
        String sql = String.format(Locale.getDefault(), "select * from %s where %s=?",
                TABLE_NAME,COMMENT_ID);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // String.valueOf turns a null id into the text null, so a null lookup simply finds no row.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(commentId)});
        try{
            // Returns at most one row, since COMMENT_ID is the primary key. No match, or a read
            // error, ends in the null return below.
            if(cursor != null && cursor.moveToFirst()){
                ShareComment shareComment = new ShareComment();
                conventToBean(shareComment,cursor);
                return shareComment;
            }
        }catch (Exception e){
            LogUtil.e(TAG,e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return  null;
    }

    public void insertComment(ShareComment parise) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        try {
            // Numbers are written into the SQL text with Locale.US so that %d yields ASCII digits,
            // and the timestamp goes in through %s as its string form. Only the four text values
            // are bound as arguments.
            String sql = String.format(Locale.US, "insert into %s ( %s, %s, %s, %s,%s,%s,%s,%s,%s,%s) values (%d,?,?,?,?, %d,%d,%s,%d,%d)",
                    TABLE_NAME, COMMENT_INDEX,COMMENT_ID, CIRCLE_ID,
                    CONTENT, CONTENT_ADDTIONAL, REPLY_USERID, COMMENT_USERID, COMMENT_TIMESTAMP,COMMENT_HAVE_MORE,DELETE_FLAG, parise.getIndex(),parise.getToUser(),parise.getUserId(), parise.getTimestamp(),parise.getHaveMore(),parise.getDelteFlag());
            // A COMMENT_ID that is already stored violates the primary key, so execSQL throws and
            // the existing row stays unchanged; the error is only logged.
            database.execSQL(sql,new Object[]{parise.getCommentId(),parise.getShareId(),parise.getContent(),parise.getAddtion()});
        } catch (Exception e) {
            LogUtil.e(TAG,e);
        }
    }

    /**
     * @param upOrDown true 为小于 false 为大于
     */
    public synchronized void queryComments(List<IIndexBean> comments, String circleId,int commentIndex,boolean upOrDown){
        // Appends up to 30 rows of one circle to comments and does not clear the list first.
        // upOrDown true selects the nearest indexes below commentIndex, false the nearest above.
        // Both directions append in ascending order, so with commentIndex 100 and stored indexes
        // 1..99, true yields 70..99.
        String symbol = ">";
        String order = "asc";
        if(upOrDown){
            symbol = "<";
            order = "desc";
        }
        // start is the list size before this call. In the descending case each row is inserted at
        // start, so rows read as 99, 98 … 70 end up as 70 … 99 after the entries that were already
        // in the list.
        int start = comments.size();
        // commentIndex is formatted into the SQL text and only circleId is bound. No DELETE_FLAG
        // filter is applied, so rows marked deleted are returned too.
        String sql = String.format(Locale.US,
                "select * from %s where %s =? and %s %s %d  order by  %s %s LIMIT %d",
                TABLE_NAME,CIRCLE_ID,COMMENT_INDEX,symbol,commentIndex,COMMENT_INDEX, order, 30);
        LogUtil.d(TAG,"sql "+sql);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(circleId)});
        try{
            if(cursor != null&&cursor.moveToFirst()){
                do{
                    ShareComment shareComment1 = new ShareComment();
                    conventToBean(shareComment1,cursor);
                    comments.add(upOrDown ? start : comments.size(), shareComment1);
                }while (cursor.moveToNext());
            }
        }catch (Exception e){
            LogUtil.e(TAG,e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Fields are read by position. A reorder of the createTable columns would shift every field
     * read here unless the *_INDEX constants change with it.
     */
    private void conventToBean(ShareComment shareComment1, Cursor cursor) {
        shareComment1.setIndex(cursor.getInt(COMMENT_INDEX_INDEX));
        shareComment1.setCommentId(cursor.getString(COMMENT_ID_INDEX));
        shareComment1.setDelteFlag(cursor.getInt(DELETE_FLAG_INDEX));
        shareComment1.setAddtion(cursor.getString(CONTENT_ADDTIONAL_INDEX));
        shareComment1.setContent(cursor.getString(CONTENT_INDEX));
        shareComment1.setHaveMore(cursor.getInt(COMMENT_HAVE_MORE_INDEX));
        shareComment1.setShareId(cursor.getString(CIRCLE_ID_INDEX));
        shareComment1.setTimestamp(cursor.getLong(COMMENT_TIMESTAMP_INDEX));
        // REPLY_USERID fills toUser, and COMMENT_USERID fills userId.
        shareComment1.setToUser(cursor.getInt(REPLY_USERID_INDEX));
        shareComment1.setUserId(cursor.getInt(COMMENT_USERID_INDEX));
    }


    /**
     * Marks the comment deleted by setting DELETE_FLAG to 1; the row stays, and queryComments
     * still returns it. Database errors are not caught here and reach the caller.
     */
    public void updateDeleteFlag(String commentId){
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.US,"update %s set %s=%d where %s=?",
                TABLE_NAME, DELETE_FLAG,1,COMMENT_ID);
        db.execSQL(sql,new Object[]{commentId});

    }

    /**
     * Replaces CONTENT_ADDTIONAL of one comment. An unknown id updates nothing and raises no
     * error.
     */
    public void updateAddtion(String comId,String addTion) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(),"update %s set %s=? where %s=?",
                TABLE_NAME, CONTENT_ADDTIONAL,COMMENT_ID);
        db.execSQL(sql,new Object[]{addTion,comId});

    }


    /**
     * Returns true when a row with this COMMENT_ID exists; a read error inside the try returns
     * false. The id is bound as given, without the String.valueOf used in queryComment.
     */
    public synchronized boolean exist(String commentId) {
        String sql = String.format("select * from %s where %s=?", TABLE_NAME, COMMENT_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, new String[]{commentId});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG,e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
}
