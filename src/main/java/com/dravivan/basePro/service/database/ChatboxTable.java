package com.dravivan.basePro.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravivan.basePro.service.entity.ChatBox;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 会话表: one row per conversation of the message list, keyed by chat id and chat type, with its
 * title, last content and time, the time it was pinned (0 = not pinned) and the do-not-disturb
 * flag. The unread counts come from the message tables, not from here.
 * In the queries below an empty chat id stands for every chat of the type (the settings of the
 * school push boxes know only the type), and chat type 0 for every type.
 */
public class ChatboxTable implements TableProtocol {

    static final String TABLE_NAME = "ChatboxTable";

    private static final String CHAT_ID = "CHAT_ID";
    private static final String CHAT_TYPE = "CHAT_TYPE";
    private static final String CHAT_TITLE = "CHAT_TITLE";
    private static final String CHAT_CONTENT = "CHAT_CONTENT";
    private static final String MSG_TYPE = "MSG_TYPE";
    private static final String TIMESTAMP = "TIMESTAMP";
    private static final String TOP_TIMESTAMP = "TOP_TIMESTAMP";
    private static final String NOBOTHER = "NOBOTHER";

    /**
     * Positions follow the CREATE TABLE column order, because the queries use "select *".
     */
    private static final int CHAT_ID_INDEX = 0;
    private static final int CHAT_TYPE_INDEX = 1;
    private static final int CHAT_TITLE_INDEX = 2;
    private static final int CHAT_CONTENT_INDEX = 3;
    private static final int MSG_TYPE_INDEX = 4;
    private static final int TIMESTAMP_INDEX = 5;
    private static final int TOP_TIMESTAMP_INDEX = 6;

    private static final String TAG = ChatboxTable.class.getSimpleName();

    private static ChatboxTable instance;

    public static synchronized ChatboxTable getInstance() {
        if (instance == null) {
            instance = new ChatboxTable();
        }
        return instance;
    }

    private ChatboxTable() {
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s TEXT NOT NULL, %s INTEGER NOT NULL, %s TEXT, %s TEXT, %s INTEGER DEFAULT 0, " +
                        "%s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, PRIMARY KEY (%s, %s))",
                TABLE_NAME, CHAT_ID, CHAT_TYPE, CHAT_TITLE, CHAT_CONTENT, MSG_TYPE,
                TIMESTAMP, TOP_TIMESTAMP, NOBOTHER, CHAT_ID, CHAT_TYPE);
        LogUtil.printInfo(TAG, sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Writes the box's title, content, message type and time. A chat that has a row keeps its pin
     * time and do-not-disturb flag; a new chat gets a row.
     */
    public synchronized void insertChatbox(ChatBox box) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put(CHAT_TITLE, box.getChatTitle());
        values.put(CHAT_CONTENT, box.getChatContent());
        values.put(MSG_TYPE, box.getMsgType());
        values.put(TIMESTAMP, box.getTimestamp());
        int count = database.update(TABLE_NAME, values, CHAT_ID + " = ? and " + CHAT_TYPE + " = ?",
                new String[]{String.valueOf(box.getChatId()), String.valueOf(box.getChatType())});
        if (count == 0) {
            values.put(CHAT_ID, box.getChatId());
            values.put(CHAT_TYPE, box.getChatType());
            database.insert(TABLE_NAME, null, values);
        }
    }

    public synchronized void updateChatTitle(String title, String chatId, int chatType) {
        update(CHAT_TITLE, title, chatId, chatType);
    }

    /**
     * Appends the boxes of chatType (0 = all) to the list: pinned ones first, latest pin first,
     * then the others, latest first.
     */
    public synchronized void queryChatbox(List<ChatBox> list, int chatType) {
        List<Object> args = new ArrayList<Object>();
        String sql = String.format(Locale.getDefault(), "select * from %s where %s order by %s desc, %s desc",
                TABLE_NAME, where("", chatType, args), TOP_TIMESTAMP, TIMESTAMP);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, toStrings(args));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(readChatbox(cursor));
            }
            cursor.close();
        }
    }

    /**
     * The latest box of the type, or null when there is none.
     */
    public synchronized ChatBox queryChatboxByType(int chatType) {
        ChatBox box = null;
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? order by %s desc limit 1",
                TABLE_NAME, CHAT_TYPE, TIMESTAMP);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(chatType)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                box = readChatbox(cursor);
            }
            cursor.close();
        }
        return box;
    }

    public synchronized boolean isNobother(String chatId, int chatType) {
        return count(NOBOTHER + " = 1", chatId, chatType) > 0;
    }

    public synchronized void updateNobother(boolean nobother, String chatId, int chatType) {
        update(NOBOTHER, nobother ? 1 : 0, chatId, chatType);
    }

    public synchronized boolean isChatTop(String chatId, int chatType) {
        return count(TOP_TIMESTAMP + " > 0", chatId, chatType) > 0;
    }

    /**
     * Pins the chat at the given time in milliseconds; an empty timestamp unpins it.
     */
    public synchronized void updateTopTimestamp(String timestamp, String chatId, int chatType) {
        update(TOP_TIMESTAMP, TextUtils.isEmpty(timestamp) ? 0 : Long.parseLong(timestamp), chatId, chatType);
    }

    public synchronized void delChatById(String chatId, int chatType) {
        List<Object> args = new ArrayList<Object>();
        String sql = String.format(Locale.getDefault(), "delete from %s where %s", TABLE_NAME, where(chatId, chatType, args));
        LogUtil.printInfo(TAG, sql);
        DatabaseManager.getInstance().getDatabase().execSQL(sql, args.toArray());
    }

    public synchronized void delChatByType(int chatType) {
        delChatById("", chatType);
    }

    public synchronized void cleanChats() {
        delChatById("", 0);
    }

    /**
     * The condition on chat id (empty = any) and chat type (0 = any); their values are added to
     * args.
     */
    private static String where(String chatId, int chatType, List<Object> args) {
        StringBuilder where = new StringBuilder("1 = 1");
        if (!TextUtils.isEmpty(chatId)) {
            where.append(" and ").append(CHAT_ID).append(" = ?");
            args.add(chatId);
        }
        if (chatType != 0) {
            where.append(" and ").append(CHAT_TYPE).append(" = ?");
            args.add(chatType);
        }
        return where.toString();
    }

    private void update(String column, Object value, String chatId, int chatType) {
        List<Object> args = new ArrayList<Object>();
        args.add(value);
        String sql = String.format(Locale.getDefault(), "update %s set %s = ? where %s",
                TABLE_NAME, column, where(chatId, chatType, args));
        LogUtil.printInfo(TAG, sql);
        DatabaseManager.getInstance().getDatabase().execSQL(sql, args.toArray());
    }

    private int count(String condition, String chatId, int chatType) {
        int count = 0;
        List<Object> args = new ArrayList<Object>();
        String sql = String.format(Locale.getDefault(), "select count(*) from %s where %s and %s",
                TABLE_NAME, condition, where(chatId, chatType, args));
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, toStrings(args));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    private static String[] toStrings(List<Object> args) {
        String[] strings = new String[args.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = String.valueOf(args.get(i));
        }
        return strings;
    }

    private ChatBox readChatbox(Cursor cursor) {
        ChatBox box = new ChatBox();
        box.setChatId(cursor.getString(CHAT_ID_INDEX));
        box.setChatType(cursor.getInt(CHAT_TYPE_INDEX));
        box.setChatTitle(cursor.getString(CHAT_TITLE_INDEX));
        box.setChatContent(cursor.getString(CHAT_CONTENT_INDEX));
        box.setMsgType(cursor.getInt(MSG_TYPE_INDEX));
        box.setTimestamp(cursor.getLong(TIMESTAMP_INDEX));
        box.setTopTimestamp(cursor.getLong(TOP_TIMESTAMP_INDEX));
        return box;
    }
}
