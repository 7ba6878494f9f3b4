/*
 * Stores milestones keyed by MILE_ID and hands their attachments to MileAttachTable, so each
 * write, read and delete of a milestone goes to both tables in turn. insertAtive writes the row
 * with replace and then the attachments; queryMileList reads a child's rows first and fills each
 * one's attachments after; delMilePost removes the row and then the attachments. The list form of
 * insertAtive wraps the single form in one transaction.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.MilepostEntity;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 里程碑表: the milestones of children, by child id. Attachments are kept in MileAttachTable.
 */
public class MilepostTable implements TableProtocol {

    static final String TABLE_NAME = "TB_Milepost";

    private static final String MILE_ID = "MILE_ID";
    private static final String USER_ID = "USER_ID";
    private static final String NAME = "NAME";
    private static final String CONTENT = "CONTENT";
    private static final String FILE_ID = "FILE_ID";
    private static final String DISPOSE_TIME = "DISPOSE_TIME";

    /**
     * Positions follow the column order in createTable, because queryMileList reads "select *" by
     * index.
     */
    private static final int MILE_ID_INDEX = 0;
    private static final int USER_ID_INDEX = 1;
    private static final int NAME_INDEX = 2;
    private static final int CONTENT_INDEX = 3;
    private static final int FILE_ID_INDEX = 4;
    private static final int DISPOSE_TIME_INDEX = 5;

    private static MilepostTable instance;

    private MilepostTable() {
    }

    public static synchronized MilepostTable getInstance() {
        if (instance == null) {
            instance = new MilepostTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // MILE_ID as primary key is what lets replace in insertAtive overwrite an earlier copy of
        // the same milestone.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, %s INTEGER)",
                TABLE_NAME, MILE_ID, USER_ID, NAME, CONTENT, FILE_ID, DISPOSE_TIME);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Stores the milestone in place of any with the same id, with its attachments.
     */
    public synchronized void insertAtive(MilepostEntity entity) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Replace deletes any row with this MILE_ID first, so every column takes the entity's
        // value, nulls included.
        String sql = String.format(Locale.getDefault(), "replace into %s (%s, %s, %s, %s, %s, %s) values (?, ?, ?, ?, ?, ?)",
                TABLE_NAME, MILE_ID, USER_ID, NAME, CONTENT, FILE_ID, DISPOSE_TIME);
        db.execSQL(sql, new Object[]{entity.getId(), entity.getUserId(), entity.getName(), entity.getContent(),
                entity.getFileId(), entity.getDisposeTime()});
        // Attachments are written after the row, by MileAttachTable under its own lock.
        MileAttachTable.getInstance().insertAttachs(entity.getId(), entity.getAttachs());
    }

    public synchronized void insertAtive(List<MilepostEntity> list) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // One transaction for the whole list: if any entity throws, setTransactionSuccessful is
        // skipped and endTransaction rolls the batch back, attachments included as long as
        // getDatabase returns the same database object. The nested insertAtive call re-enters this
        // instance's lock, which Java allows.
        db.beginTransaction();
        try {
            for (MilepostEntity entity : list) {
                insertAtive(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Appends the child's milestones, newest first, to list.
     */
    public synchronized void queryMileList(List<MilepostEntity> list, int userId) {
        List<MilepostEntity> miles = new ArrayList<MilepostEntity>();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? order by %s desc",
                TABLE_NAME, USER_ID, DISPOSE_TIME);
        // The id goes in as text; USER_ID's INTEGER affinity turns '42' into 42 before comparing,
        // so the match still works.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    MilepostEntity entity = new MilepostEntity();
                    entity.setId(cursor.getString(MILE_ID_INDEX));
                    entity.setUserId(cursor.getInt(USER_ID_INDEX));
                    entity.setName(cursor.getString(NAME_INDEX));
                    entity.setContent(cursor.getString(CONTENT_INDEX));
                    entity.setFileId(cursor.getString(FILE_ID_INDEX));
                    // DISPOSE_TIME is read as long because an INTEGER column can hold values
                    // beyond int.
                    entity.setDisposeTime(cursor.getLong(DISPOSE_TIME_INDEX));
                    miles.add(entity);
                }
            } finally {
                cursor.close();
            }
        }
        // Attachments are read once the cursor is closed.
        for (MilepostEntity entity : miles) {
            MileAttachTable.getInstance().queryAttachs(entity.getId(), entity.getAttachs());
        }
        // The caller's list is touched only here, after every row and its attachments were read,
        // so an exception earlier leaves it unchanged.
        list.addAll(miles);
    }

    public synchronized void delMilePost(String id) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, MILE_ID);
        db.execSQL(sql, new Object[]{id});
        // The milestone row goes first, then its attachments; an id that is not stored deletes
        // nothing in either table.
        MileAttachTable.getInstance().delAttach(id);
    }

    /**
     * Deletes every stored milestone.
     */
    public synchronized void delActives() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Only this table is cleared; attachment rows are left to MileAttachTable.
        db.execSQL(String.format(Locale.getDefault(), "delete from %s", TABLE_NAME));
    }
}
