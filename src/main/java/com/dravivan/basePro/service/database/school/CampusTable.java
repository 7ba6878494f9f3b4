/*
 * Holds campus entries keyed by notice id and ordered by publish time. insertEntrys writes a batch
 * with replace, getMaxTime gives the newest publish time of a type, and deleteEntitys drops a
 * whole type. Reading goes through the static queryCampus, which CampusPushTable also calls with
 * its own SQL, so the column order here must stay in step with that table.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.CampusEntity;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 校园资讯列表表: the campus news of each type as paged by the server (cid 19), newest first.
 */
public class CampusTable implements TableProtocol {

    static final String TABLE_NAME = "TB_Campus";

    private static final String NOTICE_ID = "NOTICE_ID";
    private static final String SCHOOL_ID = "SCHOOL_ID";
    private static final String TYPE = "TYPE";
    private static final String TITLE = "TITLE";
    private static final String LOGO = "LOGO";
    private static final String URL = "URL";
    private static final String PUB_TIME = "PUB_TIME";
    private static final String READ = "READ";

    /**
     * Positions follow the column order in createTable, because the queries read "select *" by
     * index.
     */
    private static final int NOTICE_ID_INDEX = 0;
    private static final int SCHOOL_ID_INDEX = 1;
    private static final int TYPE_INDEX = 2;
    private static final int TITLE_INDEX = 3;
    private static final int LOGO_INDEX = 4;
    private static final int URL_INDEX = 5;
    private static final int PUB_TIME_INDEX = 6;
    private static final int READ_INDEX = 7;

    private static CampusTable instance;

    private CampusTable() {
    }

    public static synchronized CampusTable getInstance() {
        if (instance == null) {
            instance = new CampusTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // NOTICE_ID as primary key is what lets replace find the row to overwrite.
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
     * Stores the entries in one transaction, each in place of any entry with the same id.
     */
    public synchronized void insertEntrys(List<CampusEntity> list) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // A row with the same NOTICE_ID is deleted and inserted again, so all columns, READ
        // included, take the entity's values; CampusPushTable instead keeps the stored flag.
        String sql = String.format(Locale.getDefault(), "replace into %s (%s, %s, %s, %s, %s, %s, %s, %s) values (?, ?, ?, ?, ?, ?, ?, ?)",
                TABLE_NAME, NOTICE_ID, SCHOOL_ID, TYPE, TITLE, LOGO, URL, PUB_TIME, READ);
        // setTransactionSuccessful is reached only after every row went in; otherwise
        // endTransaction rolls back the whole batch.
        db.beginTransaction();
        try {
            // list must not be null.
            for (CampusEntity entity : list) {
                db.execSQL(sql, new Object[]{entity.getNoticeId(), entity.getSchoolId(), entity.getType(),
                        entity.getNoticeTitle(), entity.getLogo(), entity.getUrl(), entity.getPubTime(), entity.getRead()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteEntitys(int type) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, TYPE);
        // The type is bound as an argument and matched against the INTEGER column.
        db.execSQL(sql, new Object[]{type});
    }

    /**
     * The newest publish time of the type, or 0 when there is none.
     */
    public synchronized long getMaxTime(int type) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // max is an aggregate, so the query returns exactly one row even when no entry has the
        // type; getLong reads its NULL value as 0.
        String sql = String.format(Locale.getDefault(), "select max(%s) from %s where %s = ?", PUB_TIME, TABLE_NAME, TYPE);
        long time = 0;
        // TYPE has INTEGER affinity, so the string argument is converted to a number before
        // comparing.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(type)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    time = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return time;
    }

    /**
     * The entries of the type, newest first.
     */
    public synchronized List<CampusEntity> queryEntrys(int type) {
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? order by %s desc", TABLE_NAME, TYPE, PUB_TIME);
        return queryCampus(sql, new String[]{String.valueOf(type)});
    }

    /**
     * Reads the rows of this table or of CampusPushTable, whose first columns are the same.
     */
    static List<CampusEntity> queryCampus(String sql, String[] args) {
        List<CampusEntity> list = new ArrayList<CampusEntity>();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        if (cursor != null) {
            try {
                // Each row becomes a new entity; no rows gives an empty list.
                while (cursor.moveToNext()) {
                    CampusEntity entity = new CampusEntity();
                    entity.setNoticeId(cursor.getString(NOTICE_ID_INDEX));
                    entity.setSchoolId(cursor.getString(SCHOOL_ID_INDEX));
                    entity.setType(cursor.getInt(TYPE_INDEX));
                    entity.setNoticeTitle(cursor.getString(TITLE_INDEX));
                    entity.setLogo(cursor.getString(LOGO_INDEX));
                    entity.setUrl(cursor.getString(URL_INDEX));
                    entity.setPubTime(cursor.getLong(PUB_TIME_INDEX));
                    entity.setRead(cursor.getInt(READ_INDEX));
                    list.add(entity);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }
}
