/*
 * Defines the key and value table and creates or keeps it; no reads or writes happen here, and the
 * table name is visible to the package.
 */
package com.dravivan.basePro.service.database.school;

import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.TableProtocol;
import com.lanmenix.util.LogUtil;

import java.util.Locale;

/**
 * 缓存表: a key and value cache that DatabaseManager creates first in every user database.
 */
public class CacheTable implements TableProtocol {

    static final String TABLE_NAME = "CacheTable";
    private static final String CACHE_KEY = "CACHE_KEY";
    private static final String CACHE_VALUE = "CACHE_VALUE";

    private static CacheTable instance;

    private CacheTable() {
    }

    public static synchronized CacheTable getInstance() {
        if (instance == null) {
            instance = new CacheTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // CACHE_KEY is the primary key, so each key holds at most one value.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT)",
                TABLE_NAME, CACHE_KEY, CACHE_VALUE);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // IF NOT EXISTS leaves an existing table and its rows untouched on upgrade.
        createTable(db);
    }
}
