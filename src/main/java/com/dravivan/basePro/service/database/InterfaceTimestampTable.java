/*
 * Defines a table that links an interface name and an interface uid to a timestamp, with rows
 * keyed by an autoincrement id and all other columns stored as text. Creation uses IF NOT EXISTS,
 * so updateTable simply repeats it, adding no columns to an existing table. Access goes through a
 * lazily created, synchronized singleton, as with the other tables in this package.
 */
package com.dravivan.basePro.service.database;

import android.database.sqlite.SQLiteDatabase;

import com.lanmenix.util.LogUtil;

import java.util.Locale;

/*
* 协议，接口关联时间
 */
public class InterfaceTimestampTable implements TableProtocol {

    /******************************table define*****************************/
    private static final String TABLE_NAME_SHARE = "TB_interfaceTimestamp";

    private static final String ID = "ID";
    private static final String INTERFACE_NAME = "INTERFACE_NAME";
    private static final String INTERFACE_UID = "INTERFACE_UID";
    private static final String TIMESTAMP = "TIMESTAMP";

    /**
     * Positions for "select *" rows, following the CREATE TABLE column order.
     */
    private static final int ID_INDEX = 0;
    private static final int INTERFACE_NAME_INDEX = 1;
    private static final int INTERFACE_UID_INDEX = 2;
    private static final int TIMESTAMP_INDEX = 3;


    private static InterfaceTimestampTable instance;

    public static synchronized InterfaceTimestampTable getInstance() {
        if (instance == null) {
            instance = new InterfaceTimestampTable();
        }
        return instance;
    }
    private InterfaceTimestampTable() {
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        final String sql = String.format(
                Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT,%s TEXT)",
                TABLE_NAME_SHARE, ID, INTERFACE_NAME, INTERFACE_UID, TIMESTAMP
        );
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }
}
