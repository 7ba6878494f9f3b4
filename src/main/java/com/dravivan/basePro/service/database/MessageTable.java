package com.dravivan.basePro.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.entity.ImMessage;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.entity.MessageSearchResult;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

public class MessageTable implements TableProtocol {
    private static final String TAG = MessageTable.class.getSimpleName();

    static final String TABLE_NAME = "tb_MessageTable";
    private static final String MESSAGE_ID = "MESSAGE_ID";
    private static final String MESSAGE_TYPE = "MESSAGE_TYPE";
    private static final String MESSAGE_CONTENT = "MESSAGE_CONTENT";
    private static final String MESSAGE_DURATION = "MESSAGE_DURATION";
    private static final String MESSAGE_READED = "MESSAGE_READED";
    private static final String TIMESTAMP = "TIMESTAMP";
    private static final String MESSAGE_STATUS = "MESSAGE_STATUS";
    private static final String MESSAGE_PHOTO_RADIO = "MESSAGE_PHOTO_RADIO";
    private static final String CHAT_ID = "CHAT_ID";
    private static final String SENDER_ID = "SENDER_ID";
    private static final String CHAT_TYPE = "CHAT_TYPE";


    private static final int MESSAGE_ID_INDEX = 0;
    private static final int MESSAGE_TYPE_INDEX = 1;
    private static final int CHAT_ID_INDEX = 2;
    private static final int SENDER_ID_INDEX = 3;
    private static final int MESSAGE_CONTENT_INDEX = 4;
    private static final int MESSAGE_DURATION_INDEX = 5;
    private static final int MESSAGE_READED_INDEX = 6;
    private static final int TIMESTAMP_INDEX = 7;
    private static final int MESSAGE_STATUS_INDEX = 8;
    private static final int MESSAGE_PHOTO_RADIO_INDEX = 9;
    private static final int CHAT_TYPE_INDEX = 10;


    private static MessageTable instance = null;

    

    public MessageTable() {
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        SQLiteDatabase mCrtDb = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s TEXT " +//messageid
                        ",  %s INTEGER" +//MessageContentType
                        ",%s TEXT NOT NULL" +//ChatId
                        ", %s INTEGER" +//senderId
                        ", %s TEXT NOT NULL" +//content
                        ", %s INTEGER" +//duration
                        ",%s INTEGER " +//isReaded;
                        ", %s TEXT NOT NULL" + //timestamp
                        ", %s INTEGER DEFAULT %d" +
                        ", %s text" +
                        ",%s INTEGER DEFAULT 0" +
                        ")",
                TABLE_NAME, MESSAGE_ID, MESSAGE_TYPE, CHAT_ID, SENDER_ID,
                MESSAGE_CONTENT, MESSAGE_DURATION, MESSAGE_READED, TIMESTAMP,
                MESSAGE_STATUS, 0, MESSAGE_PHOTO_RADIO,
                CHAT_TYPE
        );
        LogUtil.d(TAG, sql);
        mCrtDb.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    public String insertMessage(final IMessageInterface msg) {
        SQLiteDatabase mUpDb = DatabaseManager.getInstance().getDatabase();

        String sql = String.format(Locale.getDefault(),
                "insert into %s values (?, ?,?, ?, ?, ?, ?, ?, ?, ?,?)",
                TABLE_NAME);

        Object args[] = {
                msg.getMessageId(),
                msg.getMsgtype(),
                msg.getChatId(),
                msg.getSenderId(),
                msg.getMsgContent(),
                msg.getDuration(),
                msg.getReadStatus(),
                msg.getTimestamp(),
                msg.getStatus(),
                msg.getPhotoRadio(),
                msg.getChatType()
        };
        LogUtil.d(TAG, sql);
        mUpDb.execSQL(sql, args);
        return msg.getMessageId();
    }
    
    public void insertMessages(List<IMessageInterface> msgs) {
		SQLiteDatabase mUpDb = DatabaseManager.getInstance().getDatabase();
		ContentValues values = new ContentValues();
		try {
			mUpDb.beginTransaction();
			for (int i = 0; i < msgs.size(); i++) {
				values.clear();
				IMessageInterface msg = msgs.get(i);
				values.put(MESSAGE_ID, msg.getMessageId());
				values.put(CHAT_ID, msg.getChatId());
				values.put(SENDER_ID, msg.getSenderId());
				values.put(MESSAGE_TYPE, msg.getMsgtype());
				values.put(MESSAGE_CONTENT, msg.getMsgContent());
				values.put(MESSAGE_DURATION, msg.getDuration());
				values.put(MESSAGE_READED, msg.getReadStatus());
				values.put(TIMESTAMP, msg.getTimestamp());
				values.put(MESSAGE_STATUS, msg.getStatus());
				values.put(MESSAGE_PHOTO_RADIO, msg.getPhotoRadio());
                values.put(CHAT_TYPE, msg.getChatType());
				mUpDb.insert(TABLE_NAME, null, values);
			}
			mUpDb.setTransactionSuccessful();
		} finally {
			mUpDb.endTransaction();
		}
	}

    public void delMessageById(String msgId) {
        SQLiteDatabase mUpDb = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ? ", TABLE_NAME, MESSAGE_ID);
        LogUtil.d(TAG, sql);
        mUpDb.execSQL(sql, new Object[]{String.valueOf(msgId)});
    }

    public void delMessage() {
        SQLiteDatabase mUpDb = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "delete from %s", TABLE_NAME);
        LogUtil.d(TAG, sql);
        mUpDb.execSQL(sql);
    }

    public void setMessageReadByChatId(String chatId, int chatType) {
        SQLiteDatabase mUpDb = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.US, "update %s set %s = %d where %s = ? and %s=%d",
                TABLE_NAME, MESSAGE_READED, 1, CHAT_ID,CHAT_TYPE,chatType);
        LogUtil.d(TAG, sql);
        mUpDb.execSQL(sql, new Object[]{String.valueOf(chatId)});
    }

    public void setMessageStatusbyMsgId(String msgId, int status, long timeStamp) {
        SQLiteDatabase mUpDb = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.US, "update %s set %s = %d, %s = '%s' where %s = ?",
                TABLE_NAME, MESSAGE_STATUS, status, TIMESTAMP, timeStamp, MESSAGE_ID);
        LogUtil.d(TAG, sql);
        mUpDb.execSQL(sql, new Object[]{String.valueOf(msgId)});
    }

    public void queryMessageByChatId(String senderId, List<IMessageInterface> messageInterfaces, int index,int chatType) {

        SQLiteDatabase mUpDb = DatabaseManager.getInstance().getDatabase();
        String querySql = String.format(Locale.US,
                "select * from %s where %s = ? and %s=%d order by %s desc limit %d, %d",
                TABLE_NAME, CHAT_ID,CHAT_TYPE,chatType, TIMESTAMP, index, 10);

        LogUtil.d(TAG, querySql);
        Cursor mCursor = mUpDb.rawQuery(querySql, new String[]{String.valueOf(senderId)});
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    ImMessage message = new ImMessage();
                    setMessageData(message, mCursor);
                    messageInterfaces.add(0, message);
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        }
    }

    public void queryMessageByChatId(String senderId, List<IMessageInterface> messageInterfaces, int index, String condition,int msgType,int chatType) {

        SQLiteDatabase mUpDb = DatabaseManager.getInstance().getDatabase();
        String querySql = String.format(Locale.US,
                "select * from %s where %s = ? and %s =%d and %s like ? order by %s desc limit %d, %d",
                TABLE_NAME, CHAT_ID,CHAT_TYPE,chatType, MESSAGE_CONTENT, TIMESTAMP, index, 10);
        String [] strs = new String[]{String.valueOf(senderId), "%" + condition + "%"};

        if(-1!=msgType)
        {
            querySql = String.format(Locale.US,
                    "select * from %s where %s = ? and %s =%d  and (%s = ? or %s like ?) order by %s desc limit %d, %d",
                    TABLE_NAME, CHAT_ID,CHAT_TYPE, chatType,MESSAGE_TYPE,MESSAGE_CONTENT, TIMESTAMP, index, 10);
            strs = new String[]{String.valueOf(senderId), String.valueOf(msgType), "%" + condition + "%"};
        }
        LogUtil.d(TAG, querySql);

        Cursor mCursor = mUpDb.rawQuery(querySql, strs);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    ImMessage message = new ImMessage();
                    setMessageData(message, mCursor);
                    messageInterfaces.add(0, message);
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        }
    }


    public void queryMessageByCondition(String condition, List<MessageSearchResult> messageSearchResults, int msgType) {
        SQLiteDatabase mUpDb = DatabaseManager.getInstance().getDatabase();
        String querySql = String.format(Locale.US,
                "select count(*),%s from %s where %s like ? group by %s order by %s desc limit 0, %d",
                CHAT_ID, TABLE_NAME, MESSAGE_CONTENT,CHAT_ID, TIMESTAMP,20);
        String[] cdt = new String[]{"%" + condition + "%"};
        if(-1!=msgType)
        {
            querySql = String.format(Locale.US,
                    "select count(*),%s from %s where (%s = ? or %s like ?) group by %s order by %s desc limit 0, %d",
                    CHAT_ID, TABLE_NAME,MESSAGE_TYPE ,MESSAGE_CONTENT,CHAT_ID, TIMESTAMP, 20);

            cdt = new String[]{String.valueOf(msgType),"%" + condition + "%"};

        }

        LogUtil.d(TAG, querySql);

        Cursor cursor = mUpDb.rawQuery(querySql,cdt);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    MessageSearchResult messageSearchResult = new MessageSearchResult();
                    messageSearchResult.chatId = cursor.getString(1);
                    messageSearchResult.resultCount = cursor.getInt(0);
                    messageSearchResults.add(messageSearchResult);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    public void queryPicturesByChatId(String  senderId, List<String>mFileGuids,int chatTyp) {
        SQLiteDatabase mUpDb = DatabaseManager.getInstance().getDatabase();
        String querySql = String.format(Locale.US,
                "select %s from %s where %s = ? and %s = %d and %s=%d  order by %s desc",
                MESSAGE_CONTENT, TABLE_NAME, CHAT_ID,CHAT_TYPE,chatTyp,
                MESSAGE_TYPE,2,TIMESTAMP);

        LogUtil.d(TAG, querySql);
        Cursor mCursor = mUpDb.rawQuery(querySql, new String[]{String.valueOf(senderId)});
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                   mFileGuids.add(mCursor.getString(0));
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        }
    }

    public IMessageInterface queryMessageByChatId(String ChatId ,int chatType) {
        IMessageInterface messageInterface = null;
        String querySql = String.format(Locale.US,
                "select * from %s where %s = ? and %s = %d order by %s desc",
                TABLE_NAME, CHAT_ID, CHAT_TYPE, chatType, TIMESTAMP);
        SQLiteDatabase mUpDb = DatabaseManager.getInstance().getDatabase();


        LogUtil.d(TAG, querySql);
        Cursor mCursor = mUpDb.rawQuery(querySql, new String[]{String.valueOf(ChatId)});
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                messageInterface = new ImMessage();
                setMessageData((ImMessage) messageInterface, mCursor);
            }
            mCursor.close();
        }
        return messageInterface;
    }

    public long queryMinTimestmp(String chatId,int type) {
        long min = DateUtil.currentTime();
        String querySql = String.format(Locale.US,
                "select * from %s where %s = ? and %s = %d order by %s asc Limit 1 ",
                TABLE_NAME, CHAT_ID,CHAT_TYPE,type, TIMESTAMP);
        SQLiteDatabase mUpDb = DatabaseManager.getInstance().getDatabase();


        LogUtil.d(TAG, querySql);
        Cursor mCursor = mUpDb.rawQuery(querySql, new String[]{String.valueOf(chatId)});
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                min = mCursor.getLong(TIMESTAMP_INDEX);
            }
            mCursor.close();
        }
        return min;
    }

    public int queryUnreadMessageCountByChatId(String chatId,int chatType) {
        int count = 0;

        String querySql = String.format(Locale.US,
                "select count(*) from %s where %s = ? and %s = %d and %s = %d",
                TABLE_NAME, CHAT_ID,CHAT_TYPE,chatType, MESSAGE_READED, 0);
        LogUtil.d(TAG, querySql);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(querySql, new String[]{String.valueOf(chatId)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    public int queryUnreadmessageCount() {
        int count = 0;
        String querySql = String.format(Locale.US,
                "select count(*) from %s where %s = %d",
                TABLE_NAME, MESSAGE_READED, 0);
        LogUtil.d(TAG, querySql);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(querySql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    public IMessageInterface queryMessageByFileId(String senderId,String fileId)
    {
        ImMessage imMessage=null;
        String querySql = String.format(Locale.getDefault(),
                "select * from %s where %s = ? and %s =? ",
                TABLE_NAME, CHAT_ID,MESSAGE_CONTENT);
        SQLiteDatabase mUpDb = DatabaseManager.getInstance().getDatabase();


        LogUtil.d(TAG, querySql);
        Cursor mCursor = mUpDb.rawQuery(querySql, new String[]{String.valueOf(senderId), String.valueOf(fileId)});
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                imMessage = new ImMessage();
                setMessageData(imMessage, mCursor);
            }
            mCursor.close();
        }

        return imMessage;
    }

    public IMessageInterface queryMessageByFileId(String fileId)
    {
        ImMessage imMessage=null;
        String querySql = String.format(Locale.getDefault(),
                "select * from %s where %s =? ",
                TABLE_NAME, MESSAGE_CONTENT);
        SQLiteDatabase mUpDb = DatabaseManager.getInstance().getDatabase();
        LogUtil.d(TAG, querySql);
        Cursor mCursor = mUpDb.rawQuery(querySql, new String[]{String.valueOf(fileId)});
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                imMessage = new ImMessage();
                setMessageData(imMessage, mCursor);
            }
            mCursor.close();
        }

        return imMessage;
    }
    
    public IMessageInterface queryMessageByMsgId(String msgId){
    	ImMessage imMessage=null;
        String querySql = String.format(Locale.getDefault(),
                "select * from %s where %s =? ",
                TABLE_NAME, MESSAGE_ID);
        SQLiteDatabase mUpDb = DatabaseManager.getInstance().getDatabase();


        LogUtil.d(TAG, querySql);
        Cursor mCursor = mUpDb.rawQuery(querySql, new String[]{String.valueOf(msgId)});
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                imMessage = new ImMessage();
                setMessageData(imMessage, mCursor);
            }
            mCursor.close();
        }

        return imMessage;
    }

    private void setMessageData(ImMessage imMessage, Cursor cursor) {
        imMessage.setMessageId(cursor.getString(MESSAGE_ID_INDEX));
        imMessage.setSenderId(cursor.getInt(SENDER_ID_INDEX));
        imMessage.setChatId(cursor.getString(CHAT_ID_INDEX));
        imMessage.setChatType(cursor.getInt(CHAT_TYPE_INDEX));
        imMessage.setMsgType(cursor.getInt(MESSAGE_TYPE_INDEX));
        imMessage.setMsgContent(cursor.getString(MESSAGE_CONTENT_INDEX));
        imMessage.setReadStatus(cursor.getInt(MESSAGE_READED_INDEX));
        imMessage.setTimestamp(cursor.getLong(TIMESTAMP_INDEX));
        imMessage.setStatus(cursor.getInt(MESSAGE_STATUS_INDEX));
        imMessage.setPhotoRadio(cursor.getString(MESSAGE_PHOTO_RADIO_INDEX));
        imMessage.setDuration(cursor.getInt(MESSAGE_DURATION_INDEX));
    }

    public void updateFileId(String msgId,String newFileId)
    {
        SQLiteDatabase mUpDb = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.US, "update %s set %s = ? ,%s = %d where %s = ?",
                TABLE_NAME,MESSAGE_CONTENT,MESSAGE_STATUS,13, MESSAGE_ID);
        LogUtil.d(TAG,"====>>>updateFileId :" + sql);
        mUpDb.execSQL(sql, new Object[]{String.valueOf(newFileId), String.valueOf(msgId)});
    }

    public void delMessageByChatId(String chatId,int chatType) {
        SQLiteDatabase mUpDb = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.US, "delete from %s where %s = ? and %s = %d", TABLE_NAME, CHAT_ID,CHAT_TYPE,chatType);
        LogUtil.d(TAG, sql);
        mUpDb.execSQL(sql, new Object[]{String.valueOf(chatId)});
    }

}
