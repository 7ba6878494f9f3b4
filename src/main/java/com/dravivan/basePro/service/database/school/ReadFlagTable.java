package com.dravivan.basePro.service.database.school;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;

import java.util.Locale;

/**
 * 推送表: a table of school entries pushed to the user with a read flag (STATUS: 0 unread, 1 read),
 * for a push list: its unread count, marking every entry read, and clearing it.
 */
public abstract class ReadFlagTable implements TableProtocol {

    static final String STATUS = "STATUS";
    static final int STATUS_UNREAD = 0;
    static final int STATUS_READ = 1;

    private final String tableName;

    ReadFlagTable(String tableName) {
        this.tableName = tableName;
    }

    public synchronized int queryUnReadCount() {
        String sql = String.format(Locale.getDefault(), "select count(*) from %s where %s = ?", tableName, STATUS);
        return queryCount(sql, new String[]{String.valueOf(STATUS_UNREAD)});
    }

    /**
     * Marks every entry read.
     */
    public synchronized void updateStatusRead() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "update %s set %s = ?", tableName, STATUS);
        db.execSQL(sql, new Object[]{STATUS_READ});
    }

    public synchronized void clear() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.execSQL(String.format(Locale.getDefault(), "delete from %s", tableName));
    }

    /**
     * Counts the entries whose timeColumn lies in [startTime, endTime); with unRead only the
     * unread ones (STATUS <= STATUS_UNREAD), else all (STATUS <= STATUS_READ).
     */
    int queryCountByDay(String timeColumn, long startTime, long endTime, boolean unRead) {
        String sql = String.format(Locale.getDefault(), "select count(*) from %s where %s >= ? and %s < ? and %s <= ?",
                tableName, timeColumn, timeColumn, STATUS);
        return queryCount(sql, new String[]{String.valueOf(startTime), String.valueOf(endTime),
                String.valueOf(unRead ? STATUS_UNREAD : STATUS_READ)});
    }

    int queryCount(String sql, String[] args) {
        return (int) DatabaseUtils.longForQuery(DatabaseManager.getInstance().getDatabase(), sql, args);
    }
}
