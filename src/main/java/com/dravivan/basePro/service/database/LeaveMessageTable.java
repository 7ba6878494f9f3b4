/*
 * Persists leave messages in one SQLite table keyed by MESSAGE_ID and serves them through a single
 * shared instance. Messages arrive through insertMessage, one at a time or as a batch in one
 * transaction, and later get a status and a reply via updateMessageStatus. queryLeaveMessages
 * pages through them newest first, ten at a time, and queryUnHandledMessageCount counts rows whose
 * status is 0. All statements run on the database from DatabaseManager.
 */
package com.dravivan.basePro.service.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravivan.basePro.service.entity.LeaveMessage;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

public class LeaveMessageTable implements TableProtocol {

    private static LeaveMessageTable instance = null;

    public synchronized static LeaveMessageTable getInstance() {
        if (instance == null) {
            instance = new LeaveMessageTable();
        }
        return instance;
    }

    private LeaveMessageTable() {

    }

    @Override
    public void createTable(SQLiteDatabase database) {
        // MESSAGE_ID is the primary key, so inserting an existing id fails; TIMESTAMP is stored as
        // text, so later ordering compares strings, not numbers.
        String createLeaveMessagesTable = String.format(
                Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s " +
                        "(%s TEXT PRIMARY KEY, %s TEXT, %s text,%s TEXT,%s int,%s TEXT)",
                TABLE_NAME,
                MESSAGE_ID,
                SENDER_NAME,
                TIMESTAMP,
                MESSAGE_CONTENT,
                MESSAGE_STATUS,
                REPLY_CONTENT);
        SQLiteDatabase database1 = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), createLeaveMessagesTable);
        // Runs on DatabaseManager's database rather than on the argument passed in.
        database1.execSQL(createLeaveMessagesTable);
    }

    @Override
    public void updateTable(SQLiteDatabase final_db) {
        createTable(final_db);
    }

    /**
     * @return 是否读满一页（10条）
     */
    public boolean queryLeaveMessages(List<LeaveMessage> leaveMessages, int size) {
        // size is the number of rows already loaded and becomes the offset: size 20 skips 20 rows
        // and returns rows 21 to 30. Locale.US keeps %d written with ASCII digits.
        String selectLeaveMessageSql = String.format(
                Locale.US,
                "select * from %s order by %s desc LIMIT %d, 10", TABLE_NAME, TIMESTAMP, size);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(selectLeaveMessageSql, null);
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    LeaveMessage cacheLeaveMessage = new LeaveMessage();
                    cacheLeaveMessage.setMessageId(cursor.getString(MESSAGE_ID_INDEX));
                    cacheLeaveMessage.setSenderName(cursor.getString(SENDER_NAME_INDEX));
                    cacheLeaveMessage.setTimestamp(cursor.getString(TIMESTAMP_INDEX));
                    cacheLeaveMessage.setMessageContent(cursor.getString(MESSAGE_CONTENT_INDEX));
                    cacheLeaveMessage.setMessageStatus(cursor.getInt(MESSAGE_STATUS_INDEX));
                    cacheLeaveMessage.setReplyContent(cursor.getString(REPLY_CONTENT_INDEX));

                    // Rows are appended, so the caller's list accumulates across pages.
                    leaveMessages.add(cacheLeaveMessage);
                    count++;
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        // True only when a full page of 10 came back; with 25 rows and size 20, only 5 are read
        // and the result is false. A total that is an exact multiple of 10 still returns true on
        // the last page, so one more query returns nothing.
        return count == 10;
    }

    public int queryUnHandledMessageCount() {
        // Status 0 is counted as unhandled; the result is 0 when the cursor is null or has no row.
        String selectLeaveMessageSql = String.format(
                Locale.US,
                "select count(*) from %s where %s = %d", TABLE_NAME, MESSAGE_STATUS, 0);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(selectLeaveMessageSql, null);
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            cursor.close();
        }

        return count;
    }

    public void insertMessage(LeaveMessage leaveMessageEntity) {
        // REPLY_CONTENT is not listed, so a new row starts with a null reply until
        // updateMessageStatus sets one.
        String sql = String.format(
                Locale.getDefault(),
                "insert into %s(%s, %s, %s, %s, %s) values (?, ?, ?, ?, ?)",
                TABLE_NAME, MESSAGE_ID, SENDER_NAME, TIMESTAMP, MESSAGE_CONTENT, MESSAGE_STATUS);
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        try {
            sqLiteDatabase.execSQL(sql, new String[]{
                    leaveMessageEntity.getMessageId(),
                    leaveMessageEntity.getSenderName(),
                    leaveMessageEntity.getTimestamp(),
                    leaveMessageEntity.getMessageContent(),
                    String.valueOf(leaveMessageEntity.getMessageStatus())
            });
        } catch (Exception e) {
            // A failing insert, such as one with a duplicate MESSAGE_ID, is printed and swallowed,
            // so the caller sees no error.
            e.printStackTrace();
        }
    }

    public void insertMessage(List<LeaveMessage> leaveMessages) {
        String sql = String.format(
                Locale.getDefault(),
                "insert into %s(%s, %s, %s, %s, %s) values (?, ?, ?, ?, ?)",
                TABLE_NAME, MESSAGE_ID, SENDER_NAME, TIMESTAMP, MESSAGE_CONTENT, MESSAGE_STATUS);

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        try {
            // The batch commits as a unit: if any insert throws, setTransactionSuccessful is
            // skipped, endTransaction rolls back every row of the batch, and the exception reaches
            // the caller.
            database.beginTransaction();

            for (int i = 0; i < leaveMessages.size(); i++) {
                LeaveMessage msg = leaveMessages.get(i);
                database.execSQL(sql, new String[]{
                        msg.getMessageId(),
                        msg.getSenderName(),
                        msg.getTimestamp(),
                        msg.getMessageContent(),
                        String.valueOf(msg.getMessageStatus())
                });
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 更新留言信息
     */
    public void updateMessageStatus(int status, String replyContent, String messageId) {
        String updateLeaveMessageSql = String.format(
                Locale.getDefault(),
                "update %s set %s=?, %s = ? where %s = ?",
                TABLE_NAME,
                MESSAGE_STATUS,
                REPLY_CONTENT,
                MESSAGE_ID);

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // The status is bound as text, and the int column's affinity stores it as an integer. A
        // null or empty reply is written as an empty string, and an unknown messageId updates no
        // row.
        db.execSQL(updateLeaveMessageSql, new Object[]{String.valueOf(status), TextUtils.isEmpty(replyContent) ? "" : replyContent, messageId});
    }

    private static final String MESSAGE_ID = "MESSAGE_ID";
    private static final String SENDER_NAME = "SENDER_NAME";
    private static final String TIMESTAMP = "TIMESTAMP";
    private static final String MESSAGE_CONTENT = "MESSAGE_CONTENT";
    private static final String MESSAGE_STATUS = "MESSAGE_STATUS";
    private static final String REPLY_CONTENT = "REPLY_CONTENT";

    /**
     * Positions follow the column order in createTable and are read against the select * results
     * in queryLeaveMessages.
     */
    private static final int MESSAGE_ID_INDEX = 0;
    private static final int SENDER_NAME_INDEX = 1;
    private static final int TIMESTAMP_INDEX = 2;
    private static final int MESSAGE_CONTENT_INDEX = 3;
    private static final int MESSAGE_STATUS_INDEX = 4;
    private static final int REPLY_CONTENT_INDEX = 5;

    static final String TABLE_NAME = "LeaveMessageTable";
}
