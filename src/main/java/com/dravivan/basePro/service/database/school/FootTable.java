/*
 * Stores footprints keyed by FOOT_ID and pairs each with attachment rows kept through
 * FootAttachTable. Writes and deletes touch both tables: insertAtive replaces the footprint row
 * and then passes its attachments on, and delActive removes both. Reads go through queryFoots,
 * which maps rows by position, closes the cursor, then loads each footprint's attachments into the
 * entity's own list before handing the results to the caller. The list form of insertAtive runs
 * the single form inside one transaction.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.FootEntity;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 足迹表: the footprints last listed, newest first. Attachments are kept in FootAttachTable.
 */
public class FootTable implements TableProtocol {

    static final String TABLE_NAME = "TB_Foot";

    private static final String FOOT_ID = "FOOT_ID";
    private static final String USER_ID = "USER_ID";
    private static final String NAME = "NAME";
    private static final String LATITUDE = "LATITUDE";
    private static final String LONGTITUDE = "LONGTITUDE";
    private static final String ADDRESS = "ADDRESS";
    private static final String CONTENT = "CONTENT";
    private static final String FILE_ID = "FILE_ID";
    private static final String DISPOSE_TIME = "DISPOSE_TIME";

    /**
     * Positions follow the column order in createTable, because the queries read "select *" by
     * index.
     */
    private static final int FOOT_ID_INDEX = 0;
    private static final int USER_ID_INDEX = 1;
    private static final int NAME_INDEX = 2;
    private static final int LATITUDE_INDEX = 3;
    private static final int LONGTITUDE_INDEX = 4;
    private static final int ADDRESS_INDEX = 5;
    private static final int CONTENT_INDEX = 6;
    private static final int FILE_ID_INDEX = 7;
    private static final int DISPOSE_TIME_INDEX = 8;

    private static FootTable instance;

    private FootTable() {
    }

    public static synchronized FootTable getInstance() {
        if (instance == null) {
            instance = new FootTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // FOOT_ID is a TEXT primary key, so replace in insertAtive finds an existing footprint by
        // it; latitude and longitude are stored as text, not numbers.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER)",
                TABLE_NAME, FOOT_ID, USER_ID, NAME, LATITUDE, LONGTITUDE, ADDRESS, CONTENT, FILE_ID, DISPOSE_TIME);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Stores the footprint in place of any with the same id, with its attachments.
     */
    public synchronized void insertAtive(FootEntity entity) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(),
                "replace into %s (%s, %s, %s, %s, %s, %s, %s, %s, %s) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                TABLE_NAME, FOOT_ID, USER_ID, NAME, LATITUDE, LONGTITUDE, ADDRESS, CONTENT, FILE_ID, DISPOSE_TIME);
        // Arguments follow the column list: id, user, name, latitude, longitude, address, content,
        // file id, time.
        db.execSQL(sql, new Object[]{entity.getId(), entity.getUserId(), entity.getName(), entity.getLatitude(),
                entity.getLongtitude(), entity.getAddress(), entity.getContent(), entity.getFileId(), entity.getDisposeTime()});
        // Runs after the row is written, with the footprint id as owner.
        FootAttachTable.getInstance().insertAttachs(entity.getId(), entity.getAttachs());
    }

    /**
     * If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back the
     * batch. Calling the synchronized single form from here is allowed because Java monitors are
     * reentrant.
     */
    public synchronized void insertAtive(List<FootEntity> list) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.beginTransaction();
        try {
            for (FootEntity entity : list) {
                insertAtive(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Appends every footprint, newest first, to list.
     */
    public synchronized void queryActive(List<FootEntity> list) {
        // No arguments are bound; rows come sorted by DISPOSE_TIME, largest first.
        String sql = String.format(Locale.getDefault(), "select * from %s order by %s desc", TABLE_NAME, DISPOSE_TIME);
        queryFoots(list, sql, null);
    }

    /**
     * Returns null when the footprint is not stored.
     */
    public synchronized FootEntity queryActive(String id) {
        List<FootEntity> list = new ArrayList<FootEntity>();
        // FOOT_ID is the primary key, so at most one row matches.
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ?", TABLE_NAME, FOOT_ID);
        queryFoots(list, sql, new String[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized void delActive(String id) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, FOOT_ID);
        db.execSQL(sql, new Object[]{id});
        // The attachments of the footprint are removed together with its row.
        FootAttachTable.getInstance().delAttach(id);
    }

    public synchronized void clear() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Deletes only the rows of this table.
        db.execSQL(String.format(Locale.getDefault(), "delete from %s", TABLE_NAME));
    }

    private void queryFoots(List<FootEntity> list, String sql, String[] args) {
        // Rows are collected here first; the caller's list receives them only after every
        // attachment query has finished, so an exception leaves that list as it was.
        List<FootEntity> foots = new ArrayList<FootEntity>();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    FootEntity entity = new FootEntity();
                    entity.setId(cursor.getString(FOOT_ID_INDEX));
                    entity.setUserId(cursor.getInt(USER_ID_INDEX));
                    entity.setName(cursor.getString(NAME_INDEX));
                    entity.setLatitude(cursor.getString(LATITUDE_INDEX));
                    entity.setLongtitude(cursor.getString(LONGTITUDE_INDEX));
                    entity.setAddress(cursor.getString(ADDRESS_INDEX));
                    entity.setContent(cursor.getString(CONTENT_INDEX));
                    entity.setFileId(cursor.getString(FILE_ID_INDEX));
                    entity.setDisposeTime(cursor.getLong(DISPOSE_TIME_INDEX));
                    foots.add(entity);
                }
            } finally {
                cursor.close();
            }
        }
        // Attachments are read once the cursor is closed.
        for (FootEntity entity : foots) {
            // Each call adds the stored attachments to the list the entity returns from
            // getAttachs.
            FootAttachTable.getInstance().queryAttachs(entity.getId(), entity.getAttachs());
        }
        // Appends, so any entries already in the caller's list stay in front.
        list.addAll(foots);
    }
}
