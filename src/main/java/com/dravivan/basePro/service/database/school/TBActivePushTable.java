/*
 * Keeps the class activities that were pushed to a receiver, with a read flag for the push list.
 * insertPushActive replaces the row of the same activity and receiver. The queries build their SQL
 * here and let TBActiveTable.queryActives read the rows, optionally completing each from
 * TBActiveDetailTable. Counting by time range goes through the helper inherited from
 * ReadFlagTable, keyed on the publish-time column.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 活动推送表: the class activities pushed to the user, with a read flag (0 unread, 1 read), for the
 * activity push list. Details come from TBActiveDetailTable.
 */
public class TBActivePushTable extends ReadFlagTable {

    static final String TABLE_NAME = "TB_ActivePush";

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

    private static TBActivePushTable instance;

    private TBActivePushTable() {
        super(TABLE_NAME);
    }

    public static synchronized TBActivePushTable getInstance() {
        if (instance == null) {
            instance = new TBActivePushTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // The table has no primary key. The first eleven columns match TBActiveTable in order and
        // type, which lets TBActiveTable.queryActives read these rows by index. STATUS is the
        // extra twelfth column.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER)",
                TABLE_NAME, ACTIVE_ID, SCHOOL_ID, CLASS_ID, ACTIVE_NAME, START_TIME, END_TIME, WORD_CONTENT, FILE_ID, PUB_ID,
                PUB_TIME, RECEIVER_ID, STATUS);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Stores the pushed activity as unread, in place of the same activity of the same receiver.
     */
    public synchronized void insertPushActive(ActiveEntity entry) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Deleting the row for the same activity and receiver first makes the pair unique. A push
        // for the same activity to another receiver adds a second row. A repeated push resets the
        // row to unread.
        String delSql = String.format(Locale.getDefault(), "delete from %s where %s = ? and %s = ?", TABLE_NAME, ACTIVE_ID, RECEIVER_ID);
        db.execSQL(delSql, new Object[]{entry.getActiveId(), entry.getReceiverId()});
        String sql = String.format(Locale.getDefault(),
                "insert into %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                TABLE_NAME, ACTIVE_ID, SCHOOL_ID, CLASS_ID, ACTIVE_NAME, START_TIME, END_TIME, WORD_CONTENT, FILE_ID, PUB_ID,
                PUB_TIME, RECEIVER_ID, STATUS);
        // The values follow the column list of the format string one for one. STATUS_UNREAD is
        // bound last for the STATUS column.
        db.execSQL(sql, new Object[]{entry.getActiveId(), entry.getSchoolId(), entry.getClassId(), entry.getActiveName(),
                entry.getStartTime(), entry.getEndTime(), entry.getWordContent(), entry.getFileId(), entry.getPubId(),
                entry.getPubTime(), entry.getReceiverId(), STATUS_UNREAD});
    }

    /**
     * The activity as pushed, without its detail, or null.
     */
    public synchronized ActiveEntity queryActByIdNotDetail(String activeId) {
        List<ActiveEntity> list = new ArrayList<ActiveEntity>();
        // Filters by activity id only, with no ordering, so when several receivers hold the
        // activity the query does not fix which of their rows is returned.
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? limit 1", TABLE_NAME, ACTIVE_ID);
        TBActiveTable.queryActives(list, sql, new String[]{activeId}, false);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Every pushed activity, oldest first and with its detail, as the push list shows them.
     */
    public synchronized List<ActiveEntity> queryPushActives() {
        // The widest long range, so the bounds exclude only a row whose publish time is exactly
        // Long.MAX_VALUE.
        return queryPushActives(Long.MIN_VALUE, Long.MAX_VALUE);
    }

    /**
     * The pushed activities published in [startTime, endTime), as queryCountByDay counts them.
     */
    public synchronized List<ActiveEntity> queryPushActives(long startTime, long endTime) {
        List<ActiveEntity> list = new ArrayList<ActiveEntity>();
        // The bounds are bound as text, but SQLite applies the INTEGER affinity of PUB_TIME to
        // them, so the comparison is numeric. For example, start 1000 and end 86401000 take times
        // 1000 through 86400999.
        String sql = String.format(Locale.getDefault(), "select * from %s where %s >= ? and %s < ? order by %s asc",
                TABLE_NAME, PUB_TIME, PUB_TIME, PUB_TIME);
        TBActiveTable.queryActives(list, sql, new String[]{String.valueOf(startTime), String.valueOf(endTime)}, true);
        return list;
    }

    /**
     * The newest pushed activity, without its detail, or null.
     */
    public synchronized ActiveEntity queryLastPushActive() {
        List<ActiveEntity> list = new ArrayList<ActiveEntity>();
        // An empty table gives an empty list, which becomes null below.
        String sql = String.format(Locale.getDefault(), "select * from %s order by %s desc limit 1", TABLE_NAME, PUB_TIME);
        TBActiveTable.queryActives(list, sql, null, false);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Counts the activities published in [startTime, endTime); with unRead only the unread ones.
     */
    public synchronized int queryCountByDay(long startTime, long endTime, boolean unRead) {
        // Passes this table's publish-time column name to the inherited counter, which uses the
        // same half-open range as queryPushActives.
        return queryCountByDay(PUB_TIME, startTime, endTime, unRead);
    }
}
