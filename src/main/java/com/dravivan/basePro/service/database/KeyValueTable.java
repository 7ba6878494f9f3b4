/*
 * Keeps named long values as text in a small SQLite key/value table behind one shared instance.
 * createTable builds the table and seeds the three ORG_TIME_* keys with 0. updateOrgTimestamp
 * overwrites a key's value, and getOrgTimestamp reads it back as a long. Seeding and updates use
 * DatabaseManager's database directly, while getOrgTimestamp returns 0 if that database is null.
 */
package com.dravivan.basePro.service.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmenix.util.LogUtil;

import java.util.Locale;

public class KeyValueTable implements TableProtocol {

    private final static String TAG = KeyValueTable.class.getSimpleName();

    private static KeyValueTable instance = null;

    public static synchronized KeyValueTable getInstance() {
        if (instance == null) {
            instance = new KeyValueTable();
        }
        return instance;
    }

    private KeyValueTable() {

    }

    @Override
    public void createTable(SQLiteDatabase database) {
        // Each row gets an auto-assigned _id and nothing makes COL_KEYS unique, so one key can
        // occupy several rows.
        String createSql = String.format(
                Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s "+
                        "(%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL, %s TEXT NOT NULL)",
                TABLE_NAME,
                ID,
                COL_KEYS,
                COL_VALUE);

        LogUtil.printInfo(getClass().getName(), createSql);

        database.execSQL(createSql);
        // Seeding runs on every createTable call, including each updateTable, and adds three new
        // rows each time even when the keys already exist.
        initData();
    }

    @Override
    public void updateTable(SQLiteDatabase final_db) {
        createTable(final_db);
    }

    private void initData(){
       SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        // The null argument formats as the word null, giving insert into TB_KeyValueTable values
        // (null,'ORG_TIME_MINE',0), so SQLite assigns the _id and the value starts at 0.
        String InsertSsql = String.format(
                Locale.getDefault(),
                "insert into %s values (%s,'%s',%s)", TABLE_NAME, null,ORG_TIME_MINE,0);
        database.execSQL(InsertSsql);
        InsertSsql = String.format(
                Locale.getDefault(),
                "insert into %s values (%s,'%s',%s)", TABLE_NAME, null,ORG_TIME_VIP,0);
        database.execSQL(InsertSsql);
        InsertSsql = String.format(
                Locale.getDefault(),
                "insert into %s values (%s,'%s',%s)", TABLE_NAME, null,ORG_TIME_SUB,0);
        database.execSQL(InsertSsql);

    }

    public void updateOrgTimestamp(String colkey,long timestamp)
    {
        String sql = String.format(
                Locale.getDefault(),
                "update %s set %s = ? where %s=?", TABLE_NAME,COL_VALUE,
                COL_KEYS);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);

        // The long is bound as text for the TEXT column; all rows with a matching key are updated,
        // and an unknown key changes nothing.
        database.execSQL(sql, new Object[]{String.valueOf(timestamp), colkey});
    }


    /**
     * 查询组织时间戳
     * @param colName   时间戳index
     */
    public long getOrgTimestamp(String colName) {
        // Returns 0 when there is no database, no row for colName, or the query throws; if a key
        // has several rows, only the first one returned is read.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db == null) {
            return 0;
        }

        long versionName = 0;

        String selectSql = String.format(
                Locale.getDefault(),
                "select * from %s where %s=?", TABLE_NAME, COL_KEYS);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectSql, new String[]{colName});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Index 2 relies on select * returning _id, COL_KEYS, COL_VALUE in creation
                    // order; getLong converts the stored text to a number.
                    versionName = cursor.getLong(COL_VALUE_INDEX);
                }
                cursor.close();
                // Clearing the reference keeps finally from closing the cursor twice; finally
                // closes it only when an exception skipped this point.
                cursor = null;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return versionName;
    }

    static final String TABLE_NAME = "TB_KeyValueTable";

    private static final String ID = "_id";
    private static final String COL_KEYS = "COL_KEYS";
    private static final String COL_VALUE = "COL_VALUE";
    private static final int ID_INDEX = 0;
    private static final int COL_KEYS_INDEX = 1;
    private static final int COL_VALUE_INDEX = 2;
    public static final String ORG_TIME_MINE = "ORG_TIME_MINE";
    public static final String ORG_TIME_VIP = "ORG_TIME_VIP";
    public static final String ORG_TIME_SUB = "ORG_TIME_SUB";

}
