/*
 * Links class ids to child user ids in a two-column table with no key. insertUserInfo adds one
 * pair, deleteUserInfo removes every pair of a class, and queryUserInfo lists a class's ids.
 * Nothing rejects a repeated pair: inserting child 7 into class "c1" twice stores two rows, and
 * queryUserInfo then returns [7, 7]. A class's list stays free of doubles only if its rows are
 * deleted before it is written again.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 班级成员表: the children of the user in each class, one row per class and child id. ClassTable
 * writes and reads it with its classes.
 */
public class SchoolUserClassTable implements TableProtocol {

    static final String TABLE_NAME = "SchoolUserClassTable";
    private static final String CLASS_ID = "CLASS_ID";
    private static final String USER_ID = "USER_ID";

    private static SchoolUserClassTable instance;

    private SchoolUserClassTable() {
    }

    public static synchronized SchoolUserClassTable getInstance() {
        if (instance == null) {
            instance = new SchoolUserClassTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // CLASS_ID is TEXT and USER_ID is INTEGER, matching the String and Integer parameters of
        // the insert.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT, %s INTEGER)",
                TABLE_NAME, CLASS_ID, USER_ID);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    public void insertUserInfo(Integer userId, String classId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "insert into %s (%s, %s) values (?, ?)", TABLE_NAME, CLASS_ID, USER_ID);
        // The arguments bind in column order, class id first and then user id, which is the
        // reverse of this method's parameter order.
        db.execSQL(sql, new Object[]{classId, userId});
    }

    public void deleteUserInfo(String classId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, CLASS_ID);
        // This removes every child row of the class at once. A class with no rows changes nothing
        // and raises no error.
        db.execSQL(sql, new Object[]{classId});
    }

    /**
     * The class's child ids in the order they were inserted; an empty list when there are none.
     */
    public List<Integer> queryUserInfo(String classId) {
        List<Integer> list = new ArrayList<Integer>();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Ordering by rowid returns the ids in the order insertUserInfo stored them.
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ? order by rowid", USER_ID, TABLE_NAME, CLASS_ID);
        Cursor cursor = db.rawQuery(sql, new String[]{classId});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Index 0 is USER_ID, the only column selected.
                    list.add(cursor.getInt(0));
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }
}
