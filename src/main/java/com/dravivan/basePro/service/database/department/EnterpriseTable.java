/*
 * Stores the list of enterprises in a SQLite table of id, name, longitude, latitude and a manager
 * flag, through one shared instance. createTable builds the table and updateTable reruns it,
 * insertEnterprises adds only ids not already present, and the two query methods turn rows back
 * into EnterpriseEntity objects through loadAnDemandData. Every statement runs on the database
 * handed out by DatabaseManager. Reads use select * with positional getters, so the index
 * constants depend on the column order in the DDL.
 */
package com.dravivan.basePro.service.database.department;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.department.EnterpriseEntity;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * <pre>
 *       企业列表数据表
 * </pre>
 */
public class EnterpriseTable implements TableProtocol {

    private static final String TAG = EnterpriseTable.class.getSimpleName();

    private static final String ENTERPRISE_ID = "ENTERPRISE_ID";
    private static final String ENTERPRISE_NAME = "ENTERPRISE_NAME";
    private static final String ENTERPRISE_LONGITUDE = "ENTERPRISE_LONGITUDE";
    private static final String ENTERPRISE_LATITUDE = "ENTERPRISE_LATITUDE";
    private static final String IS_MANAGER = "IS_MANAGER";

    /**
     * Positions of the columns in a select * row; they must follow the order in createTable, so
     * reordering or adding a column there shifts every read in loadAnDemandData.
     */
    private static final int ENTERPRISE_ID_INDEX = 0;
    private static final int ENTERPRISE_NAME_INDEX = 1;
    private static final int ENTERPRISE_LONGITUDE_INDEX = 2;
    private static final int ENTERPRISE_LATITUDE_INDEX = 3;
    private static final int IS_MANAGER_INDEX = 4;

    static final String TABLE_NAME = "EnterpriseTable";

    private static EnterpriseTable instance;

    private EnterpriseTable() {
    }

    /**
     * Lazily creates the single instance; synchronized so two threads calling at once cannot build
     * two.
     */
    public static synchronized EnterpriseTable getInstance() {
        if (instance == null) {
            instance = new EnterpriseTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes the statement do nothing when the table is present, which is what
        // lets updateTable reuse it; id and name are NOT NULL, so an insert with either one null
        // fails.
        String ddl = "CREATE TABLE IF NOT EXISTS %s (%s TEXT NOT NULL, " +
                "%s TEXT NOT NULL, %s FLOAT, %s FLOAT,%s INTEGER)";
        ddl = String.format(Locale.getDefault(), ddl, TABLE_NAME,
                ENTERPRISE_ID, ENTERPRISE_NAME, ENTERPRISE_LONGITUDE, ENTERPRISE_LATITUDE, IS_MANAGER);
        // The statement runs on the DatabaseManager database; the db argument is not read.
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), ddl);
        sqLiteDatabase.execSQL(ddl);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // An upgrade only adds the table if it is missing; an existing table keeps its columns and
        // rows.
        createTable(db);
    }

    public void insertEnterprises(List<EnterpriseEntity> entryList) {
        String sql = String.format("insert into %s(%s, %s, %s, %s, %s) values(?,"
                        + "?,?,?,?)", TABLE_NAME, ENTERPRISE_ID, ENTERPRISE_NAME, ENTERPRISE_LONGITUDE,
                ENTERPRISE_LATITUDE, IS_MANAGER);
        String querySql = "select * from " + TABLE_NAME + " where " + ENTERPRISE_ID + "=?";
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = null;
        // Each entry is checked and inserted on its own, outside any transaction; a failure on one
        // entry is logged and the loop moves on, so earlier inserts stay.
        for (int i = 0; i < entryList.size(); i++) {
            try {
                cursor = db.rawQuery(querySql, new String[]{entryList.get(i).getEnterpriseId()});
                // An id already in the table is skipped, not updated, so a changed name or
                // location is not stored. Example: ids A, B with A present inserts only B; an id
                // repeated in the list is inserted once, since the second check sees the first
                // insert.
                if (cursor.getCount() <= 0) {
                    LogUtil.printInfo(getClass().getName(), sql);
                    db.execSQL(sql, new Object[]{
                            entryList.get(i).getEnterpriseId(),
                            entryList.get(i).getEnterpriseName(),
                            entryList.get(i).getLongitude(),
                            entryList.get(i).getLatitude(),
                            entryList.get(i).getEnterpriseManager()});
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                    // Reset so that if the next rawQuery throws, this finally does not close the
                    // previous cursor a second time.
                    cursor = null;
                }
            }
        }
    }


    /**
     * Appends every row, in the order SQLite returns them, to the caller's list without clearing
     * it; on a read error the rows added before the failure remain.
     */
    public synchronized void queryEnterprises(List<EnterpriseEntity> dataList) {
        String sql = String.format(Locale.getDefault(), "select * from %s", TABLE_NAME);
        LogUtil.print(TAG, sql, true);
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance()
                .getDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        dataList.add(loadAnDemandData(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //查询第一个
    public synchronized EnterpriseEntity queryFirstEnterprise() {
        EnterpriseEntity entity = null;
        // Same unordered select as queryEnterprises, keeping only the first row; the result is
        // null when the table is empty or reading fails.
        String sql = String.format(Locale.getDefault(), "select * from %s", TABLE_NAME);
        LogUtil.print(TAG, sql, true);
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance()
                .getDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    entity = loadAnDemandData(cursor);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entity;
    }


    /**
     * 填充企业数据
     */
    private EnterpriseEntity loadAnDemandData(Cursor cursor) {
        // Latitude and longitude are read back as float, so they hold float precision; the manager
        // flag comes back as an int.
        EnterpriseEntity entity = new EnterpriseEntity();
        entity.setEnterpriseId(cursor.getString(ENTERPRISE_ID_INDEX));
        entity.setEnterpriseName(cursor.getString(ENTERPRISE_NAME_INDEX));
        entity.setLatitude(cursor.getFloat(ENTERPRISE_LATITUDE_INDEX));
        entity.setLongitude(cursor.getFloat(ENTERPRISE_LONGITUDE_INDEX));
        entity.setEnterpriseManager(cursor.getInt(IS_MANAGER_INDEX));
        return entity;
    }
}
