/*
 * Stores pushed campus entries keyed by notice id and reads them through CampusTable.queryCampus,
 * which works because both tables declare the same columns in the same order. Writes go through
 * insertEntry, which looks up the stored read flag before replacing the row, so a repeated push
 * does not turn a read entry back to unread; insertEntrys wraps many such calls in one
 * transaction. The read flag otherwise changes only through the update methods, and the queries
 * filter by type, school or title.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.CampusEntity;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 校园资讯推送表: the campus news shown on the campus page (cid 20 replies and pushes 18, 59, 60,
 * 61), by school and type, with a read flag (0 unread, 1 read).
 */
public class CampusPushTable implements TableProtocol {

    static final String TABLE_NAME = "TB_CampusPush";

    private static final String NOTICE_ID = "NOTICE_ID";
    private static final String SCHOOL_ID = "SCHOOL_ID";
    private static final String TYPE = "TYPE";
    private static final String TITLE = "TITLE";
    private static final String LOGO = "LOGO";
    private static final String URL = "URL";
    private static final String PUB_TIME = "PUB_TIME";
    private static final String READ = "READ";

    private static CampusPushTable instance;

    private CampusPushTable() {
    }

    public static synchronized CampusPushTable getInstance() {
        if (instance == null) {
            instance = new CampusPushTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // Same column list and order as CampusTable, which queryCampus relies on when it reads by
        // position.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER)",
                TABLE_NAME, NOTICE_ID, SCHOOL_ID, TYPE, TITLE, LOGO, URL, PUB_TIME, READ);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Stores the entry; an entry already stored keeps its read flag.
     */
    public synchronized void insertEntry(CampusEntity entity) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ?", READ, TABLE_NAME, NOTICE_ID);
        // The entity's own flag is used only when no row with this notice id exists yet.
        int read = entity.getRead();
        Cursor cursor = db.rawQuery(sql, new String[]{entity.getNoticeId()});
        if (cursor != null) {
            try {
                // Example: stored READ is 1 and the incoming entity has read 0; this sets read to
                // 1, so the replaced row stays read.
                if (cursor.moveToFirst()) {
                    read = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        // replace deletes any row with the same NOTICE_ID and inserts the new one, so every other
        // column takes the incoming values.
        String insertSql = String.format(Locale.getDefault(), "replace into %s (%s, %s, %s, %s, %s, %s, %s, %s) values (?, ?, ?, ?, ?, ?, ?, ?)",
                TABLE_NAME, NOTICE_ID, SCHOOL_ID, TYPE, TITLE, LOGO, URL, PUB_TIME, READ);
        db.execSQL(insertSql, new Object[]{entity.getNoticeId(), entity.getSchoolId(), entity.getType(),
                entity.getNoticeTitle(), entity.getLogo(), entity.getUrl(), entity.getPubTime(), read});
    }

    /**
     * Stores the entries that answered a request for the given type in one transaction, as
     * insertEntry does; entries that carry no type of their own are filed under it. A null list
     * stores nothing.
     */
    public synchronized void insertEntrys(List<CampusEntity> list, int type) {
        if (list == null) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // setTransactionSuccessful is reached only after every entry was stored; otherwise
        // endTransaction rolls the batch back.
        db.beginTransaction();
        try {
            for (CampusEntity entity : list) {
                // Type 0 stands for no type: in a call with type 18, an entry of type 0 is stored
                // as 18, and the entity object itself is changed too.
                if (entity.getType() == 0) {
                    entity.setType(type);
                }
                // Calling the synchronized insertEntry from here is allowed because Java monitors
                // are reentrant.
                insertEntry(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same effect as updateRead.
     */
    public synchronized void setEntryRead(String noticeId) {
        updateRead(noticeId);
    }

    public synchronized void updateRead(String noticeId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "update %s set %s = ? where %s = ?", TABLE_NAME, READ, NOTICE_ID);
        // Only the row with this notice id changes; an unknown id updates nothing.
        db.execSQL(sql, new Object[]{1, noticeId});
    }

    /**
     * Marks every entry read.
     */
    public synchronized void updateListRead() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "update %s set %s = ?", TABLE_NAME, READ);
        db.execSQL(sql, new Object[]{1});
    }

    /**
     * The entries of the type for the school, newest first; a null school id gives those of
     * every school.
     */
    public synchronized List<CampusEntity> queryEntrys(int type, String schoolId) {
        if (schoolId == null) {
            // TYPE has INTEGER affinity, so SQLite converts the string argument to a number before
            // comparing, and "18" matches a stored 18.
            String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? order by %s desc", TABLE_NAME, TYPE, PUB_TIME);
            return CampusTable.queryCampus(sql, new String[]{String.valueOf(type)});
        }
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? and %s = ? order by %s desc",
                TABLE_NAME, TYPE, SCHOOL_ID, PUB_TIME);
        return CampusTable.queryCampus(sql, new String[]{String.valueOf(type), schoolId});
    }

    /**
     * The entries whose title contains the keyword, newest first.
     */
    public synchronized List<CampusEntity> queryCampusByKeyWord(String keyword) {
        String sql = String.format(Locale.getDefault(), "select * from %s where %s like ? order by %s desc", TABLE_NAME, TITLE, PUB_TIME);
        // The keyword sits between % wildcards, so it can match anywhere in the title; a % or _
        // inside it also acts as a wildcard.
        return CampusTable.queryCampus(sql, new String[]{"%" + keyword + "%"});
    }

    public synchronized boolean isEmpty() {
        // Counts the rows of the whole table, whatever their school or type.
        return DatabaseUtils.queryNumEntries(DatabaseManager.getInstance().getDatabase(), TABLE_NAME) == 0;
    }
}
