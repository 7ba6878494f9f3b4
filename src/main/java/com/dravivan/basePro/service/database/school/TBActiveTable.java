/*
 * Keeps the class activities listed by the server, one row per activity and receiver, and holds
 * the shared reader for this table and TBActivePushTable. insertAtive replaces the row for the
 * same activity and receiver. The public queries build SQL and pass it to the static queryActives.
 * That method maps each row by column index and, when asked, completes each activity from
 * TBActiveDetailTable and ClassTable. queryMaxHomeworkTimestemp gives the newest publish time
 * stored.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 活动表: the class activities as listed by the server (cid 25), one row per activity and receiver
 * (the user or a child). Details come from TBActiveDetailTable.
 */
public class TBActiveTable implements TableProtocol {

    static final String TABLE_NAME = "TB_Active";

    private static final String ACTIVE_ID = "ACTIVE_ID";
    private static final String SCHOOL_ID = "SCHOOL_ID";
    private static final String CLASS_ID = "CLASS_ID";
    private static final String ACTIVE_NAME = "ACTIVE_NAME";
    private static final String START_TIME = "START_TIME";
    private static final String END_TIME = "END_TIME";
    private static final String WORD_CONTENT = "WORD_CONTENT";
    private static final String FILE_ID = "FILE_ID";
    private static final String PUB_ID = "PUB_ID";
    private static final String PUB_TIME = "PUB_TIME";
    private static final String RECEIVER_ID = "RECEIVER_ID";

    /**
     * Positions follow the column order in createTable, because the queries read "select *" by
     * index.
     */
    private static final int ACTIVE_ID_INDEX = 0;
    private static final int SCHOOL_ID_INDEX = 1;
    private static final int CLASS_ID_INDEX = 2;
    private static final int ACTIVE_NAME_INDEX = 3;
    private static final int START_TIME_INDEX = 4;
    private static final int END_TIME_INDEX = 5;
    private static final int WORD_CONTENT_INDEX = 6;
    private static final int FILE_ID_INDEX = 7;
    private static final int PUB_ID_INDEX = 8;
    private static final int PUB_TIME_INDEX = 9;
    private static final int RECEIVER_ID_INDEX = 10;

    /**
     * Lazily created by getInstance. Its synchronized methods lock on this shared object.
     */
    private static TBActiveTable instance;

    private TBActiveTable() {
    }

    public static synchronized TBActiveTable getInstance() {
        if (instance == null) {
            instance = new TBActiveTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // The column order must stay the same as the *_INDEX constants and the first eleven
        // columns of TBActivePushTable, since both tables are read through queryActives by
        // position.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s INTEGER)",
                TABLE_NAME, ACTIVE_ID, SCHOOL_ID, CLASS_ID, ACTIVE_NAME, START_TIME, END_TIME, WORD_CONTENT, FILE_ID, PUB_ID,
                PUB_TIME, RECEIVER_ID);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Stores the activity in place of the same activity of the same receiver.
     */
    public synchronized void insertAtive(ActiveEntity entry) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // The table has no key, so deleting the row for the same activity and receiver before
        // inserting keeps at most one row per pair.
        String delSql = String.format(Locale.getDefault(), "delete from %s where %s = ? and %s = ?", TABLE_NAME, ACTIVE_ID, RECEIVER_ID);
        db.execSQL(delSql, new Object[]{entry.getActiveId(), entry.getReceiverId()});
        String sql = String.format(Locale.getDefault(),
                "insert into %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                TABLE_NAME, ACTIVE_ID, SCHOOL_ID, CLASS_ID, ACTIVE_NAME, START_TIME, END_TIME, WORD_CONTENT, FILE_ID, PUB_ID,
                PUB_TIME, RECEIVER_ID);
        db.execSQL(sql, new Object[]{entry.getActiveId(), entry.getSchoolId(), entry.getClassId(), entry.getActiveName(),
                entry.getStartTime(), entry.getEndTime(), entry.getWordContent(), entry.getFileId(), entry.getPubId(),
                entry.getPubTime(), entry.getReceiverId()});
    }

    /**
     * The activity as listed, without its detail, or null.
     */
    public synchronized ActiveEntity queryActByIdNotDetail(String activeId) {
        List<ActiveEntity> list = new ArrayList<ActiveEntity>();
        // Filters by id only, so with several receivers any one of their rows may be the one
        // returned.
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? limit 1", TABLE_NAME, ACTIVE_ID);
        queryActives(list, sql, new String[]{activeId}, false);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Appends the activities of this receiver, newest first and with their detail, to list.
     */
    public synchronized void queryActives(List<ActiveEntity> list, int userId) {
        // RECEIVER_ID is an INTEGER column, so the text form of userId is compared as a number.
        // Rows are added to the caller's list without clearing it.
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? order by %s desc",
                TABLE_NAME, RECEIVER_ID, PUB_TIME);
        queryActives(list, sql, new String[]{String.valueOf(userId)}, true);
    }

    /**
     * The newest publish time stored, or 0 when the table is empty.
     */
    public synchronized long queryMaxHomeworkTimestemp() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // max() over an empty table still returns one row holding NULL. getLong reads that NULL as
        // 0.
        String sql = String.format(Locale.getDefault(), "select max(%s) from %s", PUB_TIME, TABLE_NAME);
        long time = 0;
        Cursor cursor = db.rawQuery(sql, null);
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
     * Reads the rows of this table or of TBActivePushTable, whose first columns are the same; with detail,
     * completes each activity from TBActiveDetailTable and gives it its class name from ClassTable.
     */
    static void queryActives(List<ActiveEntity> list, String sql, String[] args, boolean detail) {
        // Rows are collected in a local list and the cursor is closed before any detail lookup.
        // Each lookup then runs its own query on the same database with no cursor of this method
        // still open.
        List<ActiveEntity> actives = new ArrayList<ActiveEntity>();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        if (cursor != null) {
            try {
                // Any columns after RECEIVER_ID, such as the push table's STATUS, are not read.
                while (cursor.moveToNext()) {
                    ActiveEntity entry = new ActiveEntity();
                    entry.setActiveId(cursor.getString(ACTIVE_ID_INDEX));
                    entry.setSchoolId(cursor.getString(SCHOOL_ID_INDEX));
                    entry.setClassId(cursor.getString(CLASS_ID_INDEX));
                    entry.setActiveName(cursor.getString(ACTIVE_NAME_INDEX));
                    entry.setStartTime(cursor.getLong(START_TIME_INDEX));
                    entry.setEndTime(cursor.getLong(END_TIME_INDEX));
                    entry.setWordContent(cursor.getString(WORD_CONTENT_INDEX));
                    entry.setFileId(cursor.getString(FILE_ID_INDEX));
                    entry.setPubId(cursor.getInt(PUB_ID_INDEX));
                    entry.setPubTime(cursor.getLong(PUB_TIME_INDEX));
                    entry.setReceiverId(cursor.getInt(RECEIVER_ID_INDEX));
                    actives.add(entry);
                }
            } finally {
                cursor.close();
            }
        }
        // Detail lookups also mark each entry as needing its detail when TBActiveDetailTable has
        // no row for it.
        if (detail) {
            for (ActiveEntity entry : actives) {
                TBActiveDetailTable.getInstance().queryActiveDetail(entry);
                // Class names are looked up only for activities that carry a class id. Others keep
                // no class name.
                if (!TextUtils.isEmpty(entry.getClassId())) {
                    entry.setClassName(ClassTable.getInstance().queryClasseNameById(entry.getClassId()));
                }
            }
        }
        // The caller's list grows only after all rows are read and completed, and existing entries
        // are kept.
        list.addAll(actives);
    }
}
