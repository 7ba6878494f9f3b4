package com.dravivan.basePro.service.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the tables that keep their name in a TABLE_NAME constant of their own (UserTable,
 * TmpUserTable, OrganizeTable, TBExamListTable).
 */
public abstract class TableNameImpl implements TableProtocol {

    /**
     * Runs the work in one transaction of db: it is committed only when the work returns, and
     * rolled back when it throws.
     */
    protected void executeTransaction(SQLiteDatabase db, Runnable work) {
        db.beginTransaction();
        try {
            work.run();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
