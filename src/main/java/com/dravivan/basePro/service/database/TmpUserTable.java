/*
 * Keeps a temporary SQLite table of users keyed by integer user id through a lazily created
 * singleton. Rows are first created holding only the id, by insertUser or syncId, and are later
 * filled in by updateBaseInfo or updateBaseInfos; an update whose id has no row changes nothing.
 * The query methods read columns by fixed position from select *, so they depend on the column
 * order set in createTable. Every statement runs on the database returned by DatabaseManager, and
 * updateTable empties the table on each upgrade.
 */
package com.dravivan.basePro.service.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravivan.basePro.service.entity.UserEntity;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * 临时用户数据库
 */
public class TmpUserTable extends TableNameImpl{
    static final String TABLE_NAME_TMP_USER = "TMP_USER_TABLE";

    private static final String USER_ID = "USER_ID"; /* 0 */
    private static final String USER_NAME = "USER_NAME"; /* 1 */
    private static final String HAS_HEAD = "HAS_HEAD"; /* 2 */
    private static final String CELL_PHONE = "CELL_PHONE"; /* 3 */
    private static final String CELL_SEX = "SEX";/* 4 */
    private static final String CELL_SIGNATURE = "SIGNATURE";/* 5 */
    private static final String PINYIN = "PINYIN";/* 6 */

    /**
     * Positions of each column in a select * row, matching createTable's order; PINYIN, when added
     * later by updateTable's alter table, is appended last, which keeps it at 6.
     */
    private static final int USER_ID_INDEX = 0;
    private static final int USER_NAME_INDEX = 1;
    private static final int HAS_HEAD_INDEX = 2;
    private static final int CELL_PHONE_INDEX = 3;
    private static final int CELL_SEX_INDEX = 4;
    private static final int CELL_SIGNATURE_INDEX = 5;
    private static final int PINYIN_INDEX = 6;

    private static TmpUserTable instance;

    private TmpUserTable() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances; every caller shares the
     * one object.
     */
    public static synchronized TmpUserTable getInstance() {
        if (instance == null) {
            instance = new TmpUserTable();
        }

        return instance;
    }

    /**
     * 创建表
     */
    @Override
    public void createTable(SQLiteDatabase database) {
        // USER_ID is the integer primary key, so a second row with the same id is rejected, and
        // HAS_HEAD defaults to 0, so a row inserted with only an id reads back a head flag of 0.
        // IF NOT EXISTS makes repeated calls harmless, which updateTable relies on.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s INTEGER PRIMARY KEY NOT NULL, " +
                        "%s TEXT, " +
                        "%s INTEGER DEFAULT 0, " +
                        "%s TEXT," +
                        "%s TEXT," +
                        "%s TEXT," +
                        "%s TEXT)",
                TABLE_NAME_TMP_USER,
                USER_ID,
                USER_NAME,
                HAS_HEAD,
                CELL_PHONE,
                CELL_SEX,
                CELL_SIGNATURE,
                PINYIN
        );
        // The statement runs on the DatabaseManager database rather than on the database argument.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    /**
     * 数据库版本升级
     *
     */
    @Override
    public  void updateTable(SQLiteDatabase database) {
        // Creating first guarantees the table exists before the delete and the column check; after
        // that, every upgrade removes all rows.
        createTable(database);
        deleteData();
        // PINYIN is appended only when missing, so running the upgrade twice does not fail on a
        // duplicate column.
        if (!DatabaseManager.fieldExist(database,TmpUserTable.TABLE_NAME_TMP_USER,PINYIN)) {
            String sql = "alter table " + TmpUserTable.TABLE_NAME_TMP_USER + " add " + PINYIN + " text";
            database.execSQL(sql);
        }


    }

    /**
     * 插入记录
     *
     */
    public void insertUser(int userId) {
        // Deleting first makes the insert replace any existing row: inserting 42 when 42 already
        // has a name leaves only USER_ID 42 with a null name and HAS_HEAD 0, so queryBaseInfo(42)
        // returns null until details are written again.
        String sql1 = "delete from " + TABLE_NAME_TMP_USER + " where " + USER_ID + "=" + userId;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.execSQL(sql1);

        // Locale.US keeps %d as plain ASCII digits, so the id stays a valid SQL number in any
        // device locale.
        String sql = String.format(
                Locale.US,
                "insert into %s (%s) values (%d)",
                TABLE_NAME_TMP_USER,
                USER_ID,
                userId
        );
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    public void deleteData() {
        String sql1 = "delete from " + TABLE_NAME_TMP_USER;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.execSQL(sql1);
    }

    /**
     * 更新用户基本信息
     *
     */
    public void updateBaseInfo(UserEntity entity) {
        // Writes name, head flag, phone, sex and signature but not PINYIN. The sex flag is bound
        // as text, so 1 becomes "1", and queryBaseInfo reads it back with getInt.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(
                Locale.getDefault(),
                "update %s set %s = ?, %s = ?, %s = ?,%s = ?,%s = ? where %s = ?",
                TABLE_NAME_TMP_USER,
                USER_NAME,
                HAS_HEAD,
                CELL_PHONE,
                CELL_SEX,
                CELL_SIGNATURE,
                USER_ID
        );
        db.execSQL(sql, new String[]{
                entity.getActUserName(),
                String.valueOf(entity.getHeadFlag()),
                entity.getCellPhone(),entity.getSexFlag()+"",entity.getSignature(),
                String.valueOf(entity.getUserId())
        });
    }

    /**
     * 查询用户基本信息
     *
     */
    public UserEntity queryBaseInfo(int userId) {
        // Null when no row has this id, or when the row's name is null or empty, so a bare row
        // from insertUser or syncId counts as having no base info.
        UserEntity entity = null;
        String sql = String.format(
                Locale.US,
                "select * from %s where %s = %d",
                TABLE_NAME_TMP_USER,
                USER_ID,
                userId
        );
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                entity = new UserEntity();
                entity.setUserId(cursor.getInt(USER_ID_INDEX));

                String strName =  cursor.getString(USER_NAME_INDEX);
                // 无用户名时视为没有基本信息
                if (TextUtils.isEmpty(strName)) {
                    cursor.close();
                    return null;
                }
                entity.setUserName(cursor.getString(USER_NAME_INDEX));
                entity.setHeadFlag(cursor.getInt(HAS_HEAD_INDEX));
                entity.setCellPhone(cursor.getString(CELL_PHONE_INDEX));
                entity.setSexFlag(cursor.getInt(CELL_SEX_INDEX));
                entity.setPinyin(cursor.getString(PINYIN_INDEX));
                entity.setSignature(cursor.getString(CELL_SIGNATURE_INDEX));


            }

            cursor.close();
        }

        return entity;
    }

    /**
     * 查询用户昵称
     *
     */
    public String queryUserNick(int userId) {
        String nick = null;
        String sql = String.format(
                Locale.US,
                "select * from %s where %s = %d",
                TABLE_NAME_TMP_USER,
                USER_ID,
                userId
        );
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                nick = cursor.getString(USER_NAME_INDEX);
            }

            cursor.close();
        }

        return nick;
    }


    /**
     * 查询某用户是否存在于数据库
     *
     */
    public boolean existInUser(int userId) {
        // count(*) yields exactly one row, so the result is whether that count is above 0.
        boolean ret = false;
        String sql = String.format(
                Locale.US,
                "select count(*) from %s where %s = %d",
                TABLE_NAME_TMP_USER,
                USER_ID,
                userId
        );
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {

                if (cursor.getInt(0) > 0) {
                    ret = true;
                } else {
                    ret = false;
                }

            }

            cursor.close();
        }

        return ret;
    }
    /**
     * 查询用户电话
     *
     */
    public String queryUserPhoneNumber(int userId) {
        String nick = null;
        String sql = String.format(
                Locale.US,
                "select * from %s where %s = %d",
                TABLE_NAME_TMP_USER,
                USER_ID,
                userId
        );
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                nick = cursor.getString(CELL_PHONE_INDEX);
            }

            cursor.close();
        }

        return nick;
    }

    /**
     * 更新用户基本信息
     *
     */
    public void updateBaseInfos(final List<UserEntity> users) {
        // All updates run inside one Runnable passed to executeTransaction. Unlike updateBaseInfo,
        // this writes PINYIN and leaves SIGNATURE untouched.
        final SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        executeTransaction(db, new Runnable() {
            @Override
            public void run() {
                String sql = String.format(
                        Locale.getDefault(),
                        "update %s set %s = ?, %s = ?, %s = ?, %s = ?, %s = ? where %s = ?",
                        TABLE_NAME_TMP_USER,
                        USER_NAME,
                        HAS_HEAD,
                        CELL_PHONE,
                        CELL_SEX,
                        PINYIN,
                        USER_ID
                );
                for (int i = 0; i < users.size(); i++) {
                    UserEntity entity = users.get(i);
                    db.execSQL(sql, new String[]{
                            entity.getActUserName(),
                            String.valueOf(entity.getHeadFlag()),
                            entity.getCellPhone(),entity.getSexFlag()+"",
                            entity.getPinyin(),
                            String.valueOf(entity.getUserId())

                    });
                }
            }
        });
    }

    /**
     * Adds a bare row for each id not already stored, inside one explicit transaction; unlike
     * insertUser, rows that already exist keep their details.
     */
    public synchronized void syncId(List<String> ids){
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        try {
            database.beginTransaction();

            String sql;
            String id;
            for ( int i = 0; i < ids.size(); i++) {
                id = ids.get(i);
                // Empty strings and strings with any non-digit character, such as "-5" or "12a",
                // are skipped rather than failing the batch.
                if (TextUtils.isEmpty(id) || !TextUtils.isDigitsOnly(id))
                    continue;
                // A digit-only string too large for int, such as "99999999999", makes parseInt
                // throw; the catch logs it, and because setTransactionSuccessful was never
                // reached, endTransaction rolls back every insert made in this call.
                if (!existInUser(Integer.parseInt(id))) {
                    sql = String.format(Locale.US, "insert into %s (%s) values (%d)",
                            TmpUserTable.TABLE_NAME_TMP_USER,
                            TmpUserTable.USER_ID,
                            Integer.parseInt(id)
                    );
                    database.execSQL(sql);
                }
            }
            database.setTransactionSuccessful();
        }catch (Exception e) {
            LogUtil.e(getClass().getSimpleName(), e);
        }finally {
            database.endTransaction();
        }
    }
}
