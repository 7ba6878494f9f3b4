/*
 * Keeps staff membership rows in a SQLite table keyed by user id, enterprise id and department id,
 * with name, head flag, phone and pinyin filled in later. Inserts store only the three ids,
 * leaving the other columns null or at their defaults; queryNotFullStuffs then finds user ids
 * whose name is still null, and updateStuffs writes their details in one transaction. Reads use
 * select * with positional indexes, and deletes clear by enterprise, by enterprise and department,
 * or one user within both. A single lazily built instance serves all callers through
 * DatabaseManager's database.
 */
package com.dravivan.basePro.service.database.department;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.UserEntity;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * <pre>
 *       员工列表数据表
 * </pre>
 */
public class StuffTable implements TableProtocol {

    static final String TABLE_NAME = "StuffTable";

    public static final String USER_ID = "USER_ID";
    private static final String USER_NAME = "USER_NAME";
    private static final String HAS_HEAD = "HAS_HEAD";
    private static final String CELL_PHONE = "CELL_PHONE";
    private static final String SEX = "SEX";
    private static final String BIRTHDAY = "BIRTHDAY";
    private static final String USER_SIGNATURE = "SIGNATURE";
    private static final String DISPLAY_ID = "DISPLAY_ID";
    private static final String PINYIN = "PINYIN";

    private static final String DEPARTMENT_ID = "DEPARTMENT_ID";
    private static final String ENTERPRISE_ID = "ENTERPRISE_ID";

    /**
     * Positions in a select * row per createTable's column order: SEX, BIRTHDAY, SIGNATURE and
     * DISPLAY_ID sit at 4 to 7, which puts PINYIN at 8.
     */
    private static final int USER_ID_INDEX = 0;
    private static final int USER_NAME_INDEX = 1;
    private static final int HAS_HEAD_INDEX = 2;
    private static final int CELL_PHONE_INDEX = 3;
    private static final int PINYIN_INDEX = 8;

    private static StuffTable instance;

    private StuffTable() {
    }

    public static synchronized StuffTable getInstance() {
        if (instance == null) {
            instance = new StuffTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // USER_ID is INTEGER while the enterprise and department ids are TEXT; HAS_HEAD and SEX
        // default to 0. There is no key or unique constraint, so the same user can appear in
        // several departments, or twice in one.
        String ddl = "CREATE TABLE IF NOT EXISTS %s (%s INTEGER, %s TEXT, %s " +
                "INTEGER DEFAULT 0, %s TEXT, %s INTEGER " +
                "DEFAULT 0, %s TEXT, %s TEXT, %s TEXT , %s TEXT, %s TEXT, %s TEXT)";

        ddl = String.format(Locale.getDefault(), ddl, TABLE_NAME,
                USER_ID, USER_NAME, HAS_HEAD, CELL_PHONE, SEX, BIRTHDAY,
                USER_SIGNATURE, DISPLAY_ID, PINYIN, ENTERPRISE_ID, DEPARTMENT_ID);
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), ddl);
        sqLiteDatabase.execSQL(ddl);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    public void insertStuffs(List<UserEntity> userEntityList, String
            departmentId, String enterpriseId) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        for (int i = 0; i < userEntityList.size(); i++) {
            // The user id is written into the SQL with %d under Locale.US so its digits stay
            // ASCII, while the enterprise and department ids are bound; example: user 42 gives
            // values (42, ?, ?).
            String sql = String.format(Locale.US, "insert into %s " +
                            "(%s, %s, %s) values (%d, ?, ?)", TABLE_NAME,
                    USER_ID, ENTERPRISE_ID, DEPARTMENT_ID,
                    userEntityList.get(i).getUserId());
            LogUtil.printInfo(getClass().getName(), sql);
            // String.valueOf stores a null id as the text "null" rather than SQL NULL. Nothing
            // checks for an existing row, so calling this twice with the same list duplicates
            // every row.
            sqLiteDatabase.execSQL(sql, new Object[]{String.valueOf(enterpriseId),
                    String.valueOf(departmentId)});
        }
    }

    public void clearAndinsertStuffs(List<UserEntity> userEntityList, String
            departmentId, String enterpriseId) {
        // Deletes this department's rows first so the list replaces them instead of adding
        // duplicates; the delete and the inserts are separate statements, so a failure midway
        // leaves the department partly filled.
        clearAllStuffs(enterpriseId, departmentId);
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        for (int i = 0; i < userEntityList.size(); i++) {
            String sql = String.format(Locale.US, "insert into %s " +
                            "(%s, %s, %s) values (%d, ?, ?)", TABLE_NAME,
                    USER_ID, ENTERPRISE_ID, DEPARTMENT_ID,
                    userEntityList.get(i).getUserId());
            LogUtil.printInfo(getClass().getName(), sql);
            sqLiteDatabase.execSQL(sql, new Object[]{String.valueOf(enterpriseId),
                    String.valueOf(departmentId)});
        }
    }

    /**
     * Removes every row of the enterprise across all its departments.
     */
    public void clearStuffs(String enterpriseId) {
        String sql = String.format(Locale.getDefault(), "delete from %s where" +
                " %s = ?", TABLE_NAME, ENTERPRISE_ID);
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        sqLiteDatabase.execSQL(sql, new Object[]{String.valueOf(enterpriseId)});
    }

    public void clearAllStuffs(String enterpriseId, String departmentId) {
        String sql = String.format(Locale.getDefault(), "delete from %s where" +
                " %s = ? and %s = ?", TABLE_NAME, ENTERPRISE_ID,
                DEPARTMENT_ID);
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        sqLiteDatabase.execSQL(sql, new Object[]{String.valueOf(enterpriseId),
                String.valueOf(departmentId)});
    }

    /**
     * Appends to the caller's list and reads only id, name, head flag, phone and pinyin; rows
     * inserted but not yet updated give a null name and pinyin and a head flag of 0.
     */
    public void queryStuffs(List<UserEntity> userEntityList, String
            departmentId, String enterpriseId) {
        String sql = String.format(Locale.getDefault(), "select * from %s where" +
                        " %s =? and %s = ? ", TABLE_NAME, ENTERPRISE_ID,
                DEPARTMENT_ID);
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance()
                .getDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(enterpriseId),
                String.valueOf(departmentId)});
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        UserEntity userEntity = new UserEntity();
                        userEntity.setUserId(cursor.getInt(USER_ID_INDEX));
                        userEntity.setUserName(cursor.getString(USER_NAME_INDEX));
                        userEntity.setHeadFlag(cursor.getInt(HAS_HEAD_INDEX));
                        userEntity.setCellPhone(cursor.getString
                                (CELL_PHONE_INDEX));
                        userEntity.setPinyin(cursor.getString(PINYIN_INDEX));
                        userEntityList.add(userEntity);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public String queryNick(int userId) {
        String nick = null;
        // The id is inlined with %d, and the match spans all enterprises and departments.
        String sql = String.format(Locale.US,
                "select * from %s where %s =%d",
                TABLE_NAME, USER_ID, userId);
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // The loop keeps overwriting, so the name of the last matching row is
                        // returned; the result is null if no row matches or its name is not yet
                        // filled.
                        nick = cursor.getString(USER_NAME_INDEX);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return nick;
    }


    public void queryNotFullStuffs(List<String> userEntityList, String enterpriseId) {
        // Picks rows of the enterprise whose name is still null, that is inserted but never
        // updated, and adds their user ids as decimal strings; a user listed in two departments is
        // added twice.
        String sql = String.format(Locale.getDefault(),
                "select * from %s where %s =? and %s is null", TABLE_NAME,
                ENTERPRISE_ID, USER_NAME);
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance()
                .getDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(enterpriseId)});
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String tempUserId = String.valueOf(cursor.getInt(USER_ID_INDEX));
                        userEntityList.add(tempUserId);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void updateStuffs(List<UserEntity> userEntityList) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        try {
            // All updates commit together: if any execSQL throws, endTransaction runs without
            // setTransactionSuccessful, so every update in the batch is rolled back and the
            // exception reaches the caller.
            sqLiteDatabase.beginTransaction();
            String sql = String.format(Locale.getDefault(), "update %s set %s = " +
                            "?, %s = ?, %s = ?, %s = ? where %s = ?", TABLE_NAME,
                    USER_NAME, HAS_HEAD, CELL_PHONE, PINYIN, USER_ID);
            for (int i = 0; i < userEntityList.size(); i++) {
                UserEntity stuff = userEntityList.get(i);
                // Matches on USER_ID only, so every row of that user in any enterprise or
                // department gets the same details; the name comes from getActUserName.
                sqLiteDatabase.execSQL(sql, new String[]{stuff.getActUserName(),
                        String.valueOf(stuff.getHeadFlag()), stuff.getCellPhone(),
                        stuff.getPinyin(), String.valueOf(stuff.getUserId())});
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    public void deleteStuff(int userId, String enterpriseId, String departmentId) {
        // Removes the user's row only within the given enterprise and department; the user's rows
        // elsewhere stay.
        String sql = String.format(Locale.US, "delete from %s where" +
                        " %s = %d and %s = ? and %s = ?", TABLE_NAME,
                USER_ID, userId, ENTERPRISE_ID, DEPARTMENT_ID);
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        sqLiteDatabase.execSQL(sql, new Object[]{String.valueOf(enterpriseId),
                String.valueOf(departmentId)});
    }

}
