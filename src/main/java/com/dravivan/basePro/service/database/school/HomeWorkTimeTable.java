/*
 * Records each homework timer operation as its own row and reads a homework's operations back.
 * insertOperationLog stores the enum's name() as text, and queryHomeWorkOperationLog turns it back
 * with valueOf, so the two stay in step only while the enum's constant names stay the same. Rows
 * are only ever inserted here, so the same operation may be logged many times.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.WorkTimerEntity;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * 作业计时表: the log of the homework timer's operations (start, end, upload) on this device.
 */
public class HomeWorkTimeTable implements TableProtocol {

    static final String TABLE_NAME = "TB_HomeworkTime";

    private static final String LOG_ID = "LOG_ID";
    private static final String HOMEWORK_ID = "HOMEWORK_ID";
    private static final String OPERATION = "OPERATION";
    private static final String OPERATION_TIME = "OPERATION_TIME";

    /**
     * Positions start at 1 because column 0 is LOG_ID, which the query does not copy into the
     * entity.
     */
    private static final int HOMEWORK_ID_INDEX = 1;
    private static final int OPERATION_INDEX = 2;
    private static final int OPERATION_TIME_INDEX = 3;

    private static HomeWorkTimeTable instance;

    private HomeWorkTimeTable() {
    }

    public static synchronized HomeWorkTimeTable getInstance() {
        if (instance == null) {
            instance = new HomeWorkTimeTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // SQLite fills LOG_ID with an increasing number, giving each insert a distinct order key.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s INTEGER)",
                TABLE_NAME, LOG_ID, HOMEWORK_ID, OPERATION, OPERATION_TIME);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    public synchronized void insertOperationLog(WorkTimerEntity entry) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "insert into %s (%s, %s, %s) values (?, ?, ?)",
                TABLE_NAME, HOMEWORK_ID, OPERATION, OPERATION_TIME);
        WorkTimerEntity.WorkTimerOperation operation = entry.getWorkTimerOperation();
        // A missing operation is stored as NULL, which the query then skips when setting the
        // operation.
        db.execSQL(sql, new Object[]{entry.getHomeworkId(), operation == null ? null : operation.name(), entry.getOperationTime()});
    }

    /**
     * Appends the homework's logged operations to list, newest first, so the last one is the
     * first start.
     */
    public synchronized void queryHomeWorkOperationLog(List<WorkTimerEntity> list, String homeworkId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // LOG_ID breaks ties among operations with the same OPERATION_TIME: of two rows at time
        // 500, the later insert comes first.
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? order by %s desc, %s desc",
                TABLE_NAME, HOMEWORK_ID, OPERATION_TIME, LOG_ID);
        Cursor cursor = db.rawQuery(sql, new String[]{homeworkId});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    WorkTimerEntity entry = new WorkTimerEntity();
                    entry.setHomeworkId(cursor.getString(HOMEWORK_ID_INDEX));
                    String operation = cursor.getString(OPERATION_INDEX);
                    // A NULL operation leaves the entity's operation as new WorkTimerEntity() set
                    // it.
                    if (operation != null) {
                        entry.setWorkTimerOperation(WorkTimerEntity.WorkTimerOperation.valueOf(operation));
                    }
                    // INTEGER holds 64-bit values, which getInt would cut down, so the time is
                    // read as long.
                    entry.setOperationTime(cursor.getLong(OPERATION_TIME_INDEX));
                    list.add(entry);
                }
            } finally {
                cursor.close();
            }
        }
    }
}
