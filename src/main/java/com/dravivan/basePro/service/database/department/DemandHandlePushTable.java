/*
 * Keeps the demands the current user launched in the user database, for screens that list them by
 * enterprise and handled state and count the unread ones. insertToILaunched writes a whole demand
 * with replace into and then rewrites its attachments in DemandAttachTable. Each update method
 * changes one column of a stored row through updateColumn, and delDemandById deletes the row from
 * this table. Every read uses select *, so the index constants must keep the column order of
 * createTable. Every database access here runs under the table instance's lock; the update methods
 * get it through updateColumn.
 */
package com.dravivan.basePro.service.database.department;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.department.DemandHandlePushEntry;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * <pre>
 *       我发起的申请数据表
 * </pre>
 * The demands this user launched, one row per demand id. A handle result of 0 means the approver
 * has not handled it yet (flag 0); any other result means handled (flag 1).
 */
public class DemandHandlePushTable implements TableProtocol {

    private static final String TAG = DemandHandlePushTable.class.getSimpleName();

    static final String TABLE_NAME = "DemandHandlePushTable";

    private static final String DEMAND_ID = "DEMAND_ID";
    private static final String ENTERPRISE_ID = "ENTERPRISE_ID";
    private static final String DEMAND_TYPE = "DEMAND_TYPE";
    private static final String DEMAND_DESC = "DEMAND_DESC";
    private static final String ORIGINATOR = "ORIGINATOR";
    private static final String HANDLER_ID = "HANDLER_ID";
    private static final String HANDLE_RESULT = "HANDLE_RESULT";
    private static final String HANDLE_TIME = "HANDLE_TIME";
    private static final String LAUNCH_TIME = "LAUNCH_TIME";
    private static final String IS_READ = "IS_READ";

    /**
     * These positions follow the column order in createTable; reads use "select *".
     */
    private static final int DEMAND_ID_INDEX = 0;
    private static final int ENTERPRISE_ID_INDEX = 1;
    private static final int DEMAND_TYPE_INDEX = 2;
    private static final int DEMAND_DESC_INDEX = 3;
    private static final int ORIGINATOR_INDEX = 4;
    private static final int HANDLER_ID_INDEX = 5;
    private static final int HANDLE_RESULT_INDEX = 6;
    private static final int HANDLE_TIME_INDEX = 7;
    private static final int LAUNCH_TIME_INDEX = 8;
    private static final int IS_READ_INDEX = 9;

    private static DemandHandlePushTable instance;

    private DemandHandlePushTable() {
    }

    public static synchronized DemandHandlePushTable getInstance() {
        if (instance == null) {
            instance = new DemandHandlePushTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // DEMAND_ID is the primary key, so replace into overwrites a stored demand instead of
        // adding a second row. HANDLE_RESULT and IS_READ default to 0, meaning waiting and unread.
        String ddl = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY NOT NULL, "
                        + "%s TEXT, %s INTEGER, %s TEXT, %s INTEGER, %s INTEGER, %s INTEGER DEFAULT 0, %s INTEGER, "
                        + "%s INTEGER, %s INTEGER DEFAULT 0)",
                TABLE_NAME, DEMAND_ID, ENTERPRISE_ID, DEMAND_TYPE, DEMAND_DESC, ORIGINATOR, HANDLER_ID,
                HANDLE_RESULT, HANDLE_TIME, LAUNCH_TIME, IS_READ);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), ddl);
        database.execSQL(ddl);
    }

    /**
     * DatabaseManager calls only this, on a new database too, so it creates the table.
     */
    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Stores the demand, replacing a stored one with the same id, with its attachments. An entry
     * without an enterprise goes under the current one.
     */
    public synchronized void insertToILaunched(DemandHandlePushEntry entry) {
        String enterpriseId = entry.getEnterPriseId();
        // queryILaunched and queryNotReadCount filter on ENTERPRISE_ID with =, so a row without an
        // enterprise would match none of them.
        if (TextUtils.isEmpty(enterpriseId)) {
            enterpriseId = DemandPushTable.currentEnterpriseId();
        }
        // Replace into deletes the old row and inserts a new one, so every column comes from the
        // entry, and values set earlier through the update methods are overwritten.
        String sql = String.format(Locale.getDefault(), "replace into %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s) "
                        + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", TABLE_NAME, DEMAND_ID, ENTERPRISE_ID, DEMAND_TYPE,
                DEMAND_DESC, ORIGINATOR, HANDLER_ID, HANDLE_RESULT, HANDLE_TIME, LAUNCH_TIME, IS_READ);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql, new Object[]{entry.getDemandId(), enterpriseId, entry.getDemandType(),
                entry.getDesc(), entry.getOriginator(), entry.getHandlerId(), entry.getHandleResult(),
                entry.getHandleTime(), entry.getLaunchTime(), entry.getIsRead()});
        // Runs after the row is written and replaces the demand's previous attachments;
        // getAttaths() must not return null.
        DemandAttachTable.getInstance().insertAttachs(entry.getDemandId(), entry.getAttaths());
    }

    public synchronized boolean exist(String demandId) {
        String sql = String.format(Locale.getDefault(), "select count(*) from %s where %s = ?", TABLE_NAME, DEMAND_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(demandId)});
        try {
            // A missing cursor or an empty result means the demand does not exist; the finally
            // block closes the cursor after the value is computed.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Appends the enterprise's launched demands, newest first: flag 1 the handled ones, flag 0 the
     * ones still waiting.
     */
    public synchronized void queryILaunched(List<DemandHandlePushEntry> dataList, int flag, String enterpriseId) {
        // The handled state is picked by swapping the operator in front of the bound 0: flag 1
        // gives HANDLE_RESULT <> 0, and any other flag gives HANDLE_RESULT = 0, so flag 2 lists
        // the waiting demands, as flag 0 does.
        String sql = String.format(Locale.getDefault(), "select * from %s where %s %s ? and %s = ? order by %s desc",
                TABLE_NAME, HANDLE_RESULT, flag == 1 ? "<>" : "=", ENTERPRISE_ID, LAUNCH_TIME);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(TAG, sql);
        // The arguments bind as text; SQLite converts '0' to a number when comparing it with the
        // INTEGER HANDLE_RESULT column.
        Cursor cursor = database.rawQuery(sql, new String[]{"0", String.valueOf(enterpriseId)});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DemandHandlePushEntry entry = new DemandHandlePushEntry();
                    entry.setDemandId(cursor.getString(DEMAND_ID_INDEX));
                    entry.setEnterPriseId(cursor.getString(ENTERPRISE_ID_INDEX));
                    entry.setDemandType(cursor.getInt(DEMAND_TYPE_INDEX));
                    entry.setDesc(cursor.getString(DEMAND_DESC_INDEX));
                    entry.setOriginator(cursor.getInt(ORIGINATOR_INDEX));
                    entry.setHandlerId(cursor.getInt(HANDLER_ID_INDEX));
                    entry.setHandleResult(cursor.getInt(HANDLE_RESULT_INDEX));
                    entry.setHandleTime(cursor.getLong(HANDLE_TIME_INDEX));
                    entry.setLaunchTime(cursor.getLong(LAUNCH_TIME_INDEX));
                    entry.setIsRead(cursor.getInt(IS_READ_INDEX));
                    dataList.add(entry);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Unread launched demands of the enterprise, handled or not.
     */
    public synchronized int queryNotReadCount(String enterpriseId) {
        String sql = String.format(Locale.getDefault(), "select count(*) from %s where %s = ? and %s = ?",
                TABLE_NAME, IS_READ, ENTERPRISE_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        // IS_READ = 0 picks the unread rows; any other value counts as read.
        Cursor cursor = database.rawQuery(sql, new String[]{"0", String.valueOf(enterpriseId)});
        int count = 0;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Like the other update methods, this only changes a demand that insertToILaunched has already
     * stored.
     */
    public void updateIsRead(String demandId, int isRead) {
        updateColumn(demandId, IS_READ, isRead);
    }

    /**
     * Setting 0 moves the demand to the waiting list of queryILaunched; any other value moves it
     * to the handled list.
     */
    public void updateHandleResult(String demandId, int handleResult) {
        updateColumn(demandId, HANDLE_RESULT, handleResult);
    }

    /**
     * Writes HANDLE_TIME only. queryILaunched sorts by LAUNCH_TIME, so this does not move the
     * demand in the list.
     */
    public void updateDemandTime(String demandId, long handleTime) {
        updateColumn(demandId, HANDLE_TIME, handleTime);
    }

    public void updateOriginator(String demandId, int originator) {
        updateColumn(demandId, ORIGINATOR, originator);
    }

    public void updateDesc(String demandId, String desc) {
        updateColumn(demandId, DEMAND_DESC, desc);
    }

    public void updateHandlerId(String demandId, int handlerId) {
        updateColumn(demandId, HANDLER_ID, handlerId);
    }

    public void updateDemandType(String demandId, int demandType) {
        updateColumn(demandId, DEMAND_TYPE, demandType);
    }

    /**
     * Changing LAUNCH_TIME moves the demand within queryILaunched, which lists the newest launch
     * first.
     */
    public void updateLaunchTime(String demandId, long launchTime) {
        updateColumn(demandId, LAUNCH_TIME, launchTime);
    }

    /**
     * Deletes only from this table; a demand's attachments are removed through
     * DemandAttachTable.delAttachs.
     */
    public synchronized void delDemandById(String demandId) {
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, DEMAND_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql, new Object[]{demandId});
    }

    /**
     * Sets one column of the demand's row; an unknown demand id changes nothing.
     */
    private synchronized void updateColumn(String demandId, String column, Object value) {
        // The column name is formatted into the SQL while the value and the id are bound, so
        // callers pass only this class's column constants.
        String sql = String.format(Locale.getDefault(), "update %s set %s = ? where %s = ?", TABLE_NAME, column,
                DEMAND_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql, new Object[]{value, demandId});
    }
}
