package com.dravivan.basePro.service.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据表协议: every table of the user database. DatabaseManager calls createTable when it creates
 * a database file and updateTable when it upgrades one.
 */
public interface TableProtocol {

    void createTable(SQLiteDatabase db);

    void updateTable(SQLiteDatabase db);
}
