/*
 * Records which users have praised each share, one row per share id and user id under an
 * autoincrement PARISE_ID. It works through a lazily created singleton that uses DatabaseManager's
 * database. The two insert overloads differ: the Parise version adds a row unconditionally, while
 * the shareId and uid version first deletes any matching pair, so that path leaves a single row
 * for the pair. Deletes work per share or per share and user, and queryParises appends the rows of
 * one share to a list the caller supplies.
 */
package com.dravivan.basePro.service.database.circle;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.circle.Parise;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

public class SharePariseTable implements TableProtocol {
    static final String TABLE_NAME_ATTACH = "TB_SHARE_PARISE_TABLE";
    private static final String SHARE_PARISE_ID = "PARISE_ID";
    /**
     * Positions in select * output, matching createTable's column order. Position 0, PARISE_ID, is
     * not read by queryParises.
     */
    private static final int SHARE_ATTACH_ID_INDEX = 0;
    private static final String SHARE_SHARE_ID = "SHARE_ID";
    private static final int SHARE_SHARE_ID_INDEX = 1;
    private static final String SHARE_USER_ID = "USER_ID";
    private static final int SHARE_USER_ID_INDEX = 2;

    private static SharePariseTable instance;

    public static synchronized SharePariseTable getInstance() {
        if (instance == null) {
            instance = new SharePariseTable();
        }
        return instance;
    }

    private SharePariseTable() {

    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // SHARE_ID is NOT NULL, so inserting a null share id fails with a constraint error that
        // these methods do not catch.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL,%s INTEGER)",
                TABLE_NAME_ATTACH, SHARE_PARISE_ID, SHARE_SHARE_ID, SHARE_USER_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    public synchronized void insertParise(Parise parise) {
        String sql = String.format(Locale.getDefault(), "insert into %s (%s,%s) values (?, ?)",
                TABLE_NAME_ATTACH, SHARE_SHARE_ID, SHARE_USER_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        // There is no duplicate check: calling this twice for the same share and user stores two
        // rows, and queryParises then returns both.
        database.execSQL(sql,new Object[]{parise.getShareId(),parise.getUserId()});
    }

    public synchronized void insertParise(String shareId,int uid) {
        String delSql = String.format("delete from  %s where %s=? and %s=?",
                TABLE_NAME_ATTACH, SHARE_SHARE_ID, SHARE_USER_ID);
        String sql = String.format(Locale.getDefault(), "insert into %s (%s,%s) values (?, ?)",
                TABLE_NAME_ATTACH, SHARE_SHARE_ID, SHARE_USER_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        // The delete runs before the insert so that repeated calls for the same pair keep one row.
        // The two statements do not run in a transaction.
        database.execSQL(delSql,new Object[]{shareId,uid});
        database.execSQL(sql,new Object[]{shareId,uid});
    }
    public synchronized void deleteParise(String shareId) {
        String sql = String.format(Locale.getDefault(), "delete from %s where %s=?",
                TABLE_NAME_ATTACH, SHARE_SHARE_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        // Removes every praise of the share, whatever the user.
        database.execSQL(sql,new Object[]{shareId});
    }
    public synchronized void deleteParise(String shareId,int uid) {
        String sql = String.format(Locale.getDefault(), "delete from %s where %s=? and %s=?",
                TABLE_NAME_ATTACH, SHARE_SHARE_ID,SHARE_USER_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        // Removes only this user's rows for the share; if nothing matches, nothing is deleted.
        database.execSQL(sql,new Object[]{shareId,uid});
    }

    public synchronized  void queryParises(String shareId, List<Parise> parises){
        String sql = String.format(Locale.getDefault(), "select * from %s where %s=?",
                TABLE_NAME_ATTACH, SHARE_SHARE_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        Cursor cursor = database.rawQuery(sql,new String[]{shareId});
        try {
            // Appends to parises without clearing the list. An error is printed, and the entries
            // already added stay in the list.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Parise share = new Parise();
                        share.setShareId(cursor.getString(SHARE_SHARE_ID_INDEX));
                        share.setUserId(cursor.getInt(SHARE_USER_ID_INDEX));
                        parises.add(share);
                    } while (cursor.moveToNext());
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

}
