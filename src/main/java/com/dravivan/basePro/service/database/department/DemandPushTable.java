/*
 * Keeps the demands pushed to the signed-in user for approval in one SQLite table, reached through
 * the database held by DatabaseManager. insertToMyApproved writes a whole row keyed by demand id,
 * taking the saved current enterprise when the entry has none, and the update and delete methods
 * then change or remove rows by demand id or handle result. The read methods build "select *" or
 * count queries whose where clause starts with statusClause, so their argument arrays begin with
 * "0", and query maps each row by fixed column positions into a DemandPushEntry. Attachments are
 * read from DemandAttachTable.
 */
package com.dravivan.basePro.service.database.department;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.Interface.IDepartmentService;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.department.DemandPushEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <pre>
 *       我审批的申请数据表
 * </pre>
 * The demands sent to this user for approval, one row per demand id. A handle result of 0 means
 * unapproved (status 0); any other result, 1 agreed, 2 rejected, 3 sent back, means approved
 * (status 1).
 */
public class DemandPushTable implements TableProtocol {

    /**
     * Log tag of the shared query helper; the other methods log under the full class name instead.
     */
    private static final String TAG = DemandPushTable.class.getSimpleName();

    static final String TABLE_NAME = "DemandPushTable";

    /**
     * The primary key, so "replace into" in insertToMyApproved and every update or delete by id
     * match at most one row.
     */
    private static final String DEMAND_ID = "DEMAND_ID";
    private static final String ENTERPRISE_ID = "ENTERPRISE_ID";
    private static final String DEMAND_TYPE = "DEMAND_TYPE";
    private static final String DEMAND_DESC = "DEMAND_DESC";
    private static final String ORIGINATOR = "ORIGINATOR";
    private static final String LAUNCH_TIME = "LAUNCH_TIME";
    private static final String HANDLER_ID = "HANDLER_ID";
    /**
     * Stored as INTEGER with default 0; statusClause compares it with "0" to split unhandled from
     * handled demands.
     */
    private static final String HANDLE_RESULT = "HANDLE_RESULT";
    /**
     * 0 until updateIsRead sets it to 1; queryNotReadCount counts the rows still at 0.
     */
    private static final String IS_READ = "IS_READ";

    /**
     * These positions follow the column order in createTable; reads use "select *".
     */
    private static final int DEMAND_ID_INDEX = 0;
    private static final int ENTERPRISE_ID_INDEX = 1;
    private static final int DEMAND_TYPE_INDEX = 2;
    private static final int DEMAND_DESC_INDEX = 3;
    private static final int ORIGINATOR_INDEX = 4;
    private static final int LAUNCH_TIME_INDEX = 5;
    private static final int HANDLER_ID_INDEX = 6;
    private static final int HANDLE_RESULT_INDEX = 7;
    private static final int IS_READ_INDEX = 8;

    /**
     * Created lazily by getInstance and then shared, so every synchronized method locks the same
     * object.
     */
    private static DemandPushTable instance;

    private DemandPushTable() {
    }

    /**
     * Synchronized on the class so two threads calling it at once cannot build two instances.
     */
    public static synchronized DemandPushTable getInstance() {
        if (instance == null) {
            instance = new DemandPushTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // The column order here fixes the *_INDEX positions that query reads; LAUNCH_TIME is an
        // INTEGER because query reads it with getLong and the lists sort on it.
        String ddl = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY NOT NULL, "
                        + "%s TEXT, %s INTEGER, %s TEXT, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER DEFAULT 0, "
                        + "%s INTEGER DEFAULT 0)",
                TABLE_NAME, DEMAND_ID, ENTERPRISE_ID, DEMAND_TYPE, DEMAND_DESC, ORIGINATOR, LAUNCH_TIME,
                HANDLER_ID, HANDLE_RESULT, IS_READ);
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
     * The enterprise the work platform shows now, as it saves it for the signed-in user. Entries
     * that arrive without an enterprise are stored under it.
     */
    static String currentEnterpriseId() {
        // The preference key is the user id followed by SHARE_CURRENT_ENTERPRISE_ID, so each user
        // on the device has an own entry; user 42 reads the key "42" plus that constant, and an
        // unset key gives "".
        int userId = ServiceManager.getInstance().getIAuthService().getSelfId();
        return ServiceManager.getInstance().getContext()
                .getSharedPreferences(IDepartmentService.SHARE_FILE_CURRENT_ENTERPRISE, Context.MODE_PRIVATE)
                .getString(userId + IDepartmentService.SHARE_CURRENT_ENTERPRISE_ID, "");
    }

    /**
     * Stores the demand, replacing a stored one with the same id, so a demand delivered again is
     * unread again.
     */
    public synchronized void insertToMyApproved(DemandPushEntry entry) {
        String enterpriseId = entry.getEnterPriseId();
        // TextUtils.isEmpty is true for both null and "", so either falls back to the current
        // enterprise.
        if (TextUtils.isEmpty(enterpriseId)) {
            enterpriseId = currentEnterpriseId();
        }
        // "replace into" deletes the row with the same DEMAND_ID before inserting, so every
        // column, IS_READ and HANDLE_RESULT included, takes the new entry's value.
        String sql = String.format(Locale.getDefault(), "replace into %s (%s, %s, %s, %s, %s, %s, %s, %s, %s) "
                        + "values (?, ?, ?, ?, ?, ?, ?, ?, ?)", TABLE_NAME, DEMAND_ID, ENTERPRISE_ID, DEMAND_TYPE,
                DEMAND_DESC, ORIGINATOR, LAUNCH_TIME, HANDLER_ID, HANDLE_RESULT, IS_READ);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        // The argument order must follow the column list above, one value for each of the nine
        // placeholders.
        database.execSQL(sql, new Object[]{entry.getDemandId(), enterpriseId, entry.getDemandType(),
                entry.getDesc(), entry.getOriginator(), entry.getLunchTime(), entry.getHandlerId(),
                entry.getHandleResult(), entry.getIsRead()});
    }

    /**
     * 清除未审批的数据: the server sends the unapproved ones again after login.
     */
    public synchronized void clearUnapprovedData() {
        // Removes unhandled rows of every enterprise at once; handled demands stay.
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, HANDLE_RESULT);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql, new Object[]{0});
    }

    /**
     * A non-zero result moves the demand from status 0 to status 1 in the queries; an unknown id
     * updates no row.
     */
    public synchronized void updateHandleResult(String demandId, int handleResult) {
        String sql = String.format(Locale.getDefault(), "update %s set %s = ? where %s = ?", TABLE_NAME,
                HANDLE_RESULT, DEMAND_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        database.execSQL(sql, new Object[]{handleResult, demandId});
    }

    /**
     * Sets IS_READ to 1; an unknown id changes nothing and raises no error.
     */
    public synchronized void updateIsRead(String demandId) {
        String sql = String.format(Locale.getDefault(), "update %s set %s = ? where %s = ?", TABLE_NAME,
                IS_READ, DEMAND_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        database.execSQL(sql, new Object[]{1, demandId});
    }

    public synchronized void delDemandById(String demandId) {
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, DEMAND_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        // Only this table's row is removed here.
        database.execSQL(sql, new Object[]{demandId});
    }

    /**
     * The attachments of a demand, launched or to approve; an empty list when it has none.
     */
    public List<FileParam> queryDemandAttaths(String demandId) {
        // A fresh list is handed to DemandAttachTable.queryAttachs and returned; this method does
        // not take this table's lock.
        List<FileParam> attachs = new ArrayList<FileParam>();
        DemandAttachTable.getInstance().queryAttachs(demandId, attachs);
        return attachs;
    }

    /**
     * Appends the demands of one status, newest first.
     */
    public synchronized void queryMyApproved(List<DemandPushEntry> dataList, int status) {
        // There is no enterprise filter, so demands of all enterprises come back, newest
        // LAUNCH_TIME first, appended after whatever the list already holds.
        String sql = String.format(Locale.getDefault(), "select * from %s where %s order by %s desc",
                TABLE_NAME, statusClause(status), LAUNCH_TIME);
        // The single argument fills the placeholder that statusClause puts in the where clause.
        query(dataList, sql, new String[]{"0"});
    }

    /**
     * Clears the list, then fills it with the demands of one status and enterprise that match the
     * filters: type 0 and user id 0 take every type and originator, a null keyword every text.
     * Order 0 lists newest first, 1 oldest first.
     */
    public synchronized void queryByConditions(List<DemandPushEntry> dataList, String keyword, int status,
                                               int type, int order, int userId, String enterpriseId) {
        // Cleared here, unlike queryMyApproved, which only appends.
        dataList.clear();
        StringBuilder where = new StringBuilder(statusClause(status));
        where.append(" and ").append(ENTERPRISE_ID).append(" = ?");
        // The arguments must follow the placeholder order in the clause: status "0", enterprise,
        // then type, originator and keyword, each only when its condition was added.
        List<String> args = new ArrayList<String>();
        args.add("0");
        // String.valueOf turns a null enterprise id into the text "null", which matches only rows
        // stored with that text.
        args.add(String.valueOf(enterpriseId));
        if (type != 0) {
            where.append(" and ").append(DEMAND_TYPE).append(" = ?");
            args.add(String.valueOf(type));
        }
        if (userId != 0) {
            where.append(" and ").append(ORIGINATOR).append(" = ?");
            args.add(String.valueOf(userId));
        }
        if (keyword != null) {
            where.append(" and ").append(DEMAND_DESC).append(" like ?");
            // The keyword is wrapped in % on both sides, so "trip" becomes "%trip%" and matches it
            // anywhere in the description; an empty keyword gives "%%", which matches every
            // non-null description.
            args.add("%" + keyword + "%");
        }
        // Order 1 sorts ascending; 0 and any other value sort descending.
        String sql = String.format(Locale.getDefault(), "select * from %s where %s order by %s %s",
                TABLE_NAME, where, LAUNCH_TIME, order == 1 ? "asc" : "desc");
        query(dataList, sql, args.toArray(new String[args.size()]));
    }

    /**
     * Appends each originator of the enterprise's demands of one status once.
     */
    public synchronized void queryUserIdsByStatus(List<Integer> userIds, int status, String enterpriseId) {
        // "distinct" returns each originator once even when they launched several matching
        // demands.
        String sql = String.format(Locale.getDefault(), "select distinct %s from %s where %s and %s = ?",
                ORIGINATOR, TABLE_NAME, statusClause(status), ENTERPRISE_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        // rawQuery binds only strings; the INTEGER column's affinity makes "0" compare equal to
        // the number 0.
        Cursor cursor = database.rawQuery(sql, new String[]{"0", String.valueOf(enterpriseId)});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Column 0 is ORIGINATOR, the only column selected.
                    userIds.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Unread demands of the enterprise, whatever their status.
     */
    public synchronized int queryNotReadCount(String enterpriseId) {
        // Filters on IS_READ and enterprise only, with no status clause, so handled demands that
        // are still unread count too.
        String sql = String.format(Locale.getDefault(), "select count(*) from %s where %s = ? and %s = ?",
                TABLE_NAME, IS_READ, ENTERPRISE_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, new String[]{"0", String.valueOf(enterpriseId)});
        int count = 0;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // count(*) always yields one row, so the value is read whenever a cursor comes
                // back; count stays 0 only without one.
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
     * The status test; its argument is always "0": status 0 takes unhandled demands, status 1 the
     * handled ones.
     */
    private String statusClause(int status) {
        // Status 0 gives "HANDLE_RESULT = ?" and any other value gives "HANDLE_RESULT <> ?"; so
        // status 2 lists the handled demands just as status 1 does, results 1, 2 and 3 alike.
        return HANDLE_RESULT + (status == 0 ? " = ?" : " <> ?");
    }

    /**
     * Maps each row by the fixed *_INDEX positions, so it only fits "select *" on this table, and
     * appends the entries without clearing the list.
     */
    private void query(List<DemandPushEntry> dataList, String sql, String[] args) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(TAG, sql);
        Cursor cursor = database.rawQuery(sql, args);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DemandPushEntry entry = new DemandPushEntry();
                    entry.setDemandId(cursor.getString(DEMAND_ID_INDEX));
                    entry.setEnterPriseId(cursor.getString(ENTERPRISE_ID_INDEX));
                    entry.setDemandType(cursor.getInt(DEMAND_TYPE_INDEX));
                    entry.setDesc(cursor.getString(DEMAND_DESC_INDEX));
                    entry.setOriginator(cursor.getInt(ORIGINATOR_INDEX));
                    // LAUNCH_TIME is read as a long, matching its INTEGER column.
                    entry.setLunchTime(cursor.getLong(LAUNCH_TIME_INDEX));
                    entry.setHandlerId(cursor.getInt(HANDLER_ID_INDEX));
                    entry.setHandleResult(cursor.getInt(HANDLE_RESULT_INDEX));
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
}
