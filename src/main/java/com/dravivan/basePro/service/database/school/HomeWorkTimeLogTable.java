/*
 * Keeps one time per homework and user in SQLite: insertTimeLog writes a WorkTimeUseEntity with
 * replace, and queryHomeWorkUseTimeLog reads one homework's rows back into new entities. The
 * table's primary key on homework and user is what makes a second insert overwrite the first
 * instead of adding a row. Both methods lock on the single instance and open no transaction of
 * their own.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.WorkTimeUseEntity;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 作业用时表: the time each user spent on a homework, as reported by the server, one row per
 * homework and user.
 */
public class HomeWorkTimeLogTable implements TableProtocol {

    static final String TABLE_NAME = "TB_HomeworkTimeLog";

    private static final String HOMEWORK_ID = "HOMEWORK_ID";
    private static final String USER_ID = "USER_ID";
    private static final String USE_TIME = "USE_TIME";

    /**
     * Read positions in the select * result, matching the column order of createTable; reordering
     * the columns there requires changing these.
     */
    private static final int HOMEWORK_ID_INDEX = 0;
    private static final int USER_ID_INDEX = 1;
    private static final int USE_TIME_INDEX = 2;

    private static HomeWorkTimeLogTable instance;

    private HomeWorkTimeLogTable() {
    }

    /**
     * Created lazily on first call; the class-level lock keeps two threads from building two
     * instances.
     */
    public static synchronized HomeWorkTimeLogTable getInstance() {
        if (instance == null) {
            instance = new HomeWorkTimeLogTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // The composite key (HOMEWORK_ID, USER_ID) allows each user only once per homework.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT, %s INTEGER, %s INTEGER, PRIMARY KEY (%s, %s))",
                TABLE_NAME, HOMEWORK_ID, USER_ID, USE_TIME, HOMEWORK_ID, USER_ID);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // IF NOT EXISTS leaves an existing table and its rows as they are, so this creates the
        // table only when it is missing.
        createTable(db);
    }

    /**
     * Stores the user's time in place of the time stored for the same homework and user.
     */
    public synchronized void insertTimeLog(WorkTimeUseEntity entry) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Replace removes the row with the same homework and user before inserting, so reporting
        // 300 after 120 leaves only 300.
        String sql = String.format(Locale.getDefault(), "replace into %s (%s, %s, %s) values (?, ?, ?)",
                TABLE_NAME, HOMEWORK_ID, USER_ID, USE_TIME);
        db.execSQL(sql, new Object[]{entry.getHomeworkId(), entry.getUserId(), entry.getUseTime()});
    }

    /**
     * The times spent on the homework, longest first.
     */
    public synchronized List<WorkTimeUseEntity> queryHomeWorkUseTimeLog(String homeworkId) {
        List<WorkTimeUseEntity> list = new ArrayList<WorkTimeUseEntity>();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // USE_TIME desc puts the longest time first; rows with equal times come back in no set
        // order.
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? order by %s desc", TABLE_NAME, HOMEWORK_ID, USE_TIME);
        Cursor cursor = db.rawQuery(sql, new String[]{homeworkId});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    WorkTimeUseEntity entry = new WorkTimeUseEntity();
                    entry.setHomeworkId(cursor.getString(HOMEWORK_ID_INDEX));
                    entry.setUserId(cursor.getInt(USER_ID_INDEX));
                    entry.setUseTime(cursor.getInt(USE_TIME_INDEX));
                    list.add(entry);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }
}
