/*
 * Stores participations in class activities in a table with no key, keeping one row per PARTAKE_ID
 * by deleting before each insert, and reads them back per activity. Inserting and deleting also go
 * through PartakeAttachTable under the participation id, and queries fill each entity's photo list
 * from it after the rows are read. The data methods are synchronized on the singleton.
 * deletePartake calls queryActivePartake under the lock it already holds, which Java's reentrant
 * monitors allow.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.ActiveParticipate;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 活动参与表: the participations in class activities, as pushed (cid 33). Their photos are kept in
 * PartakeAttachTable.
 */
public class Partake_Table implements TableProtocol {

    static final String TABLE_NAME = "TB_Partake";

    private static final String PARTAKE_ID = "PARTAKE_ID";
    private static final String ACTIVE_ID = "ACTIVE_ID";
    private static final String SCHOOL_ID = "SCHOOL_ID";
    private static final String CLASS_ID = "CLASS_ID";
    private static final String CONTENT_NAME = "CONTENT_NAME";
    private static final String WORD_CONTENT = "WORD_CONTENT";
    private static final String FILE_ID = "FILE_ID";
    private static final String USER_ID = "USER_ID";
    private static final String DISPOSE_TIME = "DISPOSE_TIME";

    /**
     * Positions follow the column order in createTable, because queryActivePartake reads
     * "select *" by index.
     */
    private static final int PARTAKE_ID_INDEX = 0;
    private static final int ACTIVE_ID_INDEX = 1;
    private static final int SCHOOL_ID_INDEX = 2;
    private static final int CLASS_ID_INDEX = 3;
    private static final int CONTENT_NAME_INDEX = 4;
    private static final int WORD_CONTENT_INDEX = 5;
    private static final int FILE_ID_INDEX = 6;
    private static final int USER_ID_INDEX = 7;
    private static final int DISPOSE_TIME_INDEX = 8;

    private static Partake_Table instance;

    private Partake_Table() {
    }

    public static synchronized Partake_Table getInstance() {
        if (instance == null) {
            instance = new Partake_Table();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // No column is declared a key, so the schema alone allows duplicate PARTAKE_IDs.
        // DISPOSE_TIME is INTEGER and is read back with getLong, so values beyond int range are
        // kept whole.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER)",
                TABLE_NAME, PARTAKE_ID, ACTIVE_ID, SCHOOL_ID, CLASS_ID, CONTENT_NAME, WORD_CONTENT, FILE_ID, USER_ID, DISPOSE_TIME);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // As in the other tables, upgrading only creates the table when it is missing; an existing
        // table keeps its columns.
        createTable(db);
    }

    /**
     * Stores the participation in place of any with the same id, with its photos.
     */
    public synchronized void insertActivePartake(ActiveParticipate partake) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Deleting by PARTAKE_ID first makes the insert an upsert. Storing id "p1" twice leaves
        // one row holding the second version.
        String delSql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, PARTAKE_ID);
        db.execSQL(delSql, new Object[]{partake.getId()});
        String sql = String.format(Locale.getDefault(),
                "insert into %s (%s, %s, %s, %s, %s, %s, %s, %s, %s) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                TABLE_NAME, PARTAKE_ID, ACTIVE_ID, SCHOOL_ID, CLASS_ID, CONTENT_NAME, WORD_CONTENT, FILE_ID, USER_ID, DISPOSE_TIME);
        db.execSQL(sql, new Object[]{partake.getId(), partake.getActiveId(), partake.getSchoolId(), partake.getClassId(),
                partake.getContentName(), partake.getWordContent(), partake.getFileId(), partake.getUser(),
                partake.getDisposeTime()});
        // The photos go in after the row, under the same participation id.
        PartakeAttachTable.getInstance().insertAttachs(partake.getId(), partake.getAttachs());
    }

    /**
     * Deletes every participation of the activity with its photos.
     */
    public synchronized void deletePartake(String activeId) {
        // The participations are read before their rows are deleted, because their ids are needed
        // to delete the photos and cannot be found afterwards.
        List<ActiveParticipate> list = new ArrayList<ActiveParticipate>();
        queryActivePartake(list, activeId);
        for (ActiveParticipate partake : list) {
            PartakeAttachTable.getInstance().delAttach(partake.getId());
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, ACTIVE_ID);
        // One statement removes every row of the activity. An activity with no participations
        // leaves the table unchanged and raises no error.
        db.execSQL(sql, new Object[]{activeId});
    }

    /**
     * Appends the activity's participations, newest first and with their photos, to list.
     */
    public synchronized void queryActivePartake(List<ActiveParticipate> list, String activeId) {
        List<ActiveParticipate> partakes = new ArrayList<ActiveParticipate>();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Sorting descending by DISPOSE_TIME puts a participation at 300 before one at 200. Equal
        // times come back in no fixed order.
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? order by %s desc",
                TABLE_NAME, ACTIVE_ID, DISPOSE_TIME);
        Cursor cursor = db.rawQuery(sql, new String[]{activeId});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ActiveParticipate partake = new ActiveParticipate();
                    partake.setId(cursor.getString(PARTAKE_ID_INDEX));
                    partake.setActiveId(cursor.getString(ACTIVE_ID_INDEX));
                    partake.setSchoolId(cursor.getString(SCHOOL_ID_INDEX));
                    partake.setClassId(cursor.getString(CLASS_ID_INDEX));
                    partake.setContentName(cursor.getString(CONTENT_NAME_INDEX));
                    partake.setWordContent(cursor.getString(WORD_CONTENT_INDEX));
                    partake.setFileId(cursor.getString(FILE_ID_INDEX));
                    partake.setUser(cursor.getInt(USER_ID_INDEX));
                    partake.setDisposeTime(cursor.getLong(DISPOSE_TIME_INDEX));
                    partakes.add(partake);
                }
            } finally {
                cursor.close();
            }
        }
        // Photos are read once the cursor is closed.
        for (ActiveParticipate partake : partakes) {
            // Rows with a null PARTAKE_ID get no photo lookup and keep the photo list the entity
            // was created with.
            if (partake.getId() != null) {
                PartakeAttachTable.getInstance().queryAttachs(partake.getId(), partake.getAttachs());
            }
        }
        // The caller's list grows only here, so a failure during the reads leaves it unchanged.
        list.addAll(partakes);
    }
}
