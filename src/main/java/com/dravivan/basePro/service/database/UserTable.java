/*
 * Stores the user list in a SQLite table keyed by integer user id, through a lazily created
 * singleton whose data methods are synchronized on that instance. Ids arrive first as bare rows
 * from syncId or partSync. Name, head flag, phone and pinyin are then filled in by updateBaseInfo,
 * syncBaseInfo or updateNickname, and sex, birthday, display id and signature by updateDetailInfo.
 * Reads use select * with fixed column positions, so they depend on createTable's column order,
 * and every statement runs on the database held by DatabaseManager.
 */
package com.dravivan.basePro.service.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.entity.UserEntity;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * 用户数据库
 */
public class UserTable extends TableNameImpl {
    static final String TABLE_NAME = "UserTable";

    /**
     * Public, unlike the other column names, so code outside this class can name the id column.
     */
    public static final String USER_ID = "USER_ID"; /* 0 */
    private static final String USER_NAME = "USER_NAME"; /* 1 */
    private static final String HAS_HEAD = "HAS_HEAD"; /* 2 */
    private static final String CELL_PHONE = "CELL_PHONE"; /* 3 */
    private static final String SEX = "SEX"; /* 4 */
    private static final String BIRTHDAY = "BIRTHDAY";/* 5 */
    private static final String USER_SIGNATURE = "SIGNATURE";/* 6 */
    private static final String DISPLAY_ID = "DISPLAY_ID";/* 7 */
    private static final String PINYIN = "PINYIN";/* 8 */

    /**
     * Column positions in a select * row, matching createTable's order; PINYIN is the ninth
     * column, at 8.
     */
    private static final int USER_ID_INDEX = 0;
    private static final int USER_NAME_INDEX = 1;
    private static final int HAS_HEAD_INDEX = 2;
    private static final int CELL_PHONE_INDEX = 3;
    private static final int SEX_INDEX = 4;
    private static final int BIRTHDAY_INDEX = 5;
    private static final int USER_SIGNATURE_INDEX = 6;
    private static final int DISPLAY_ID_INDEX = 7;
    private static final int PINYIN_INDEX = 8;

    private static UserTable instance;

    private UserTable() {
    }

    public static synchronized UserTable getInstance() {
        if (instance == null) {
            instance = new UserTable();
        }

        return instance;
    }

    /**
     * 创建表
     */
    @Override
    public void createTable(SQLiteDatabase database) {
        // USER_ID as integer primary key forbids duplicate ids, which partSync relies on when it
        // skips failed inserts. HAS_HEAD and SEX default to 0, so bare rows read back 0, and IF
        // NOT EXISTS lets updateTable call this repeatedly.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s INTEGER PRIMARY KEY NOT NULL, " +
                        "%s TEXT, " +
                        "%s INTEGER DEFAULT 0, " +
                        "%s TEXT, " +
                        "%s INTEGER DEFAULT 0, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s TEXT , " +
                        "%s TEXT)",
                TABLE_NAME,
                USER_ID,
                USER_NAME,
                HAS_HEAD,
                CELL_PHONE,
                SEX,
                BIRTHDAY,
                USER_SIGNATURE,
                DISPLAY_ID,
                PINYIN


        );
        // The statement runs on the DatabaseManager database rather than on the database argument.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);

    }


    /**
     * 数据库版本升级
     */
    @Override
    public void updateTable(SQLiteDatabase database) {
        // The upgrade only makes sure the table exists; existing rows and columns are kept.
        createTable(database);
    }

    /**
     * 删除用户记录
     *
     */
    public synchronized void deleteUser(int userId) {
        // Deletes the one row for this id; an id with no row deletes nothing and raises no error.
        String sql = String.format(Locale.US,
                "delete from %s where %s = %d",
                TABLE_NAME,
                USER_ID, userId
        );
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    /**
     * 删除所有用户记录
     */
    private synchronized void dropUser() {
        // Empties the table without dropping it, so the schema remains; syncId is its only caller
        // here.
        String sql = String.format(Locale.getDefault(),
                "delete from %s",
                TABLE_NAME
        );
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    /**
     * 同步联系人列表
     *
     *
     */
    public synchronized void syncId(final List<String> ids, final boolean dropUser) {

        // With dropUser true, the table is emptied first, leaving exactly the given ids as bare
        // rows; with false, ids already stored keep their details and only new ones are added. For
        // ids ["3","7"] and a table holding 7 and 9, true leaves bare rows 3 and 7, while false
        // leaves 3, 7 and 9, with 7 and 9 untouched.
        final SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        executeTransaction(database, new Runnable() {
            @Override
            public void run() {
                // Clearing happens inside the transaction, so a failed insert rolls it back too.
                if (dropUser) {
                    dropUser();
                }


                for (int i = 0; i < ids.size(); i++) {

                    // Every entry must parse as an int; nothing here filters empty or non-numeric
                    // strings, so such an entry throws NumberFormatException out of the loop.
                    if (!existInUser(Integer.valueOf(ids.get(i)))) {
                        String sql = String.format(Locale.US,
                                "insert into %s (%s) values (%d)",
                                TABLE_NAME,
                                USER_ID,
                                Integer.parseInt(ids.get(i))
                        );
                        LogUtil.printInfo(getClass().getName(), sql);
                        database.execSQL(sql);
                    }
                }



            }
        });
    }

    /**
     * 同步联系人列表
     *
     */
    public synchronized void partSync(final List<String> addIds, final List<String> delIds) {
        // Applies a diff to the stored ids in one transaction: deletions run first, then
        // additions, so an id in both lists ends up as a bare row with its earlier details gone.
        final SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        executeTransaction(database, new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < delIds.size(); i++) {
                    String sql = String.format(Locale.US,
                            "delete from %s where %s = %d",
                            TABLE_NAME,
                            USER_ID,
                            Integer.parseInt(delIds.get(i))
                    );
                    LogUtil.printInfo(getClass().getName(), sql);
                    database.execSQL(sql);
                }

                for (int i = 0; i < addIds.size(); i++) {
                    String sql = String.format(Locale.US,
                            "insert into %s (%s) values (%d)",
                            TABLE_NAME,
                            USER_ID,
                            Integer.parseInt(addIds.get(i))
                    );
                    LogUtil.printInfo(getClass().getName(), sql);
                    // Adding an id that is already stored violates the primary key and throws
                    // SQLException. Catching it per row skips that id, keeps the existing row's
                    // details, and lets the remaining inserts continue.
                    try {
                        database.execSQL(sql);
                    }catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 同步用户基本信息
     *
     */
    public synchronized void syncBaseInfo(final List<UserEntity> users) {
        final SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        executeTransaction(db, new Runnable() {
            @Override
            public void run() {

                // Sets name, head flag, phone and pinyin for each user in one transaction; sex,
                // birthday, display id and signature are left as they were, and users with no row
                // are not added.
                String sql = String.format(
                        Locale.getDefault(),
                        "update %s set %s = ?, %s = ?, %s = ?, %s = ? where %s = ?",
                        TABLE_NAME,
                        USER_NAME,
                        HAS_HEAD,
                        CELL_PHONE,
                        PINYIN,
                        USER_ID
                );

                for (int i = 0; i < users.size(); i++) {
                    UserEntity entity = users.get(i);
                    db.execSQL(sql, new String[]{
                            entity.getActUserName(),
                            String.valueOf(entity.getHeadFlag()),
                            entity.getCellPhone(),
                            entity.getPinyin(),
                            String.valueOf(entity.getUserId())
                    });
                }
            }
        });
    }


    /**
     * 更新用户基本信息
     *
     */
    public synchronized void updateBaseInfo(UserEntity entity) {
        // Same columns as syncBaseInfo, for one user and without a transaction.
        String sql = String.format(Locale.getDefault(),
                "update %s set %s = ?, %s = ?, %s = ?, %s = ? where %s = ?",
                TABLE_NAME,
                USER_NAME,
                HAS_HEAD,
                CELL_PHONE,
                PINYIN,
                USER_ID
        );

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql,new String[]{
                entity.getActUserName(),
                String.valueOf(entity.getHeadFlag()),
                entity.getCellPhone(),
                entity.getPinyin(),
                String.valueOf(entity.getUserId())
        });


    }

    /**
     * 设置备注名
     *
     */
    public synchronized void updateNickname(int userId, String nickname) {
        // Overwrites the USER_NAME that queryUserNick and queryUsers read, for the row with this
        // id only.
        String sql = String.format(Locale.getDefault(),
                "update %s set %s = ? where %s = ?",
                TABLE_NAME,
                USER_NAME,
                USER_ID
        );

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql,new String[]{
                nickname,
                String.valueOf(userId)
        });


    }

    /**
     * 更新用户详细信息
     *
     */
    public synchronized void updateDetailInfo(UserEntity entity) {
        // Writes the detail columns that the base-info updates leave alone; sex is bound as text,
        // so 1 becomes "1", and queryUserDetail reads it back with getInt.
        String sql = String.format(Locale.getDefault(),
                "update %s set %s = ?, %s = ?, %s = ? , %s = ? where %s = ?",
                TABLE_NAME,
                SEX,
                BIRTHDAY,
                DISPLAY_ID,
                USER_SIGNATURE,
                USER_ID
        );

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql,new String[]{
                String.valueOf(entity.getSexFlag()),
                entity.getBirthday(),
                entity.getDisplayId(),
                entity.getSignature(),
                String.valueOf(entity.getUserId())
        });

    }



    /**
     * 获取用户列表
     *
     */
    public synchronized void queryUsers(List<UserEntity> list) {
        // Ascending by PINYIN; in SQLite, rows whose PINYIN is still null sort before all others.
        String sql = String.format(
                Locale.getDefault(),
                "select * from %s order by %s asc",
                TABLE_NAME,
                PINYIN
        );
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, null);

        if (cursor != null) {

            try {
                if (cursor.moveToFirst()) {

                    // Appends to the caller's list without clearing it and fills only id, name,
                    // head flag, phone and pinyin. If reading fails partway, the rows read before
                    // the failure stay in the list and the error is only printed.
                    do {
                        UserEntity entity = new UserEntity();
                        entity.setUserId(cursor.getInt(USER_ID_INDEX));
                        entity.setUserName(cursor.getString(USER_NAME_INDEX));
                        entity.setHeadFlag(cursor.getInt(HAS_HEAD_INDEX));
                        entity.setCellPhone(cursor.getString(CELL_PHONE_INDEX));
                        entity.setPinyin(cursor.getString(PINYIN_INDEX));

                        list.add(entity);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * 查询用户详细信息
     *
     */
    public synchronized UserEntity queryUserDetail(int userId) {
        // USER_ID is the primary key, so the do-while reads at most one row. The result is null
        // when the id is absent; a read failure is only printed, and whatever entity was built
        // before it is returned.
        UserEntity entity = null;
        String sql = String.format(
                Locale.US,
                "select * from %s where %s = %d",
                TABLE_NAME,
                USER_ID,
                userId
        );
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, null);

        if (cursor != null) {

            try {
                if (cursor.moveToFirst()) {

                    do {
                        entity = new UserEntity();
                        entity.setUserId(cursor.getInt(USER_ID_INDEX));
                        entity.setUserName(cursor.getString(USER_NAME_INDEX));
                        entity.setHeadFlag(cursor.getInt(HAS_HEAD_INDEX));
                        entity.setCellPhone(cursor.getString(CELL_PHONE_INDEX));
                        entity.setPinyin(cursor.getString(PINYIN_INDEX));
                        entity.setSignature(cursor.getString(USER_SIGNATURE_INDEX));
                        entity.setBirthday(cursor.getString(BIRTHDAY_INDEX));
                        entity.setDisplayId(cursor.getString(DISPLAY_ID_INDEX));
                        entity.setSexFlag(cursor.getInt(SEX_INDEX));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return entity;
    }



    /**
     * 查询用户昵称
     *
     */
    public synchronized String queryUserNick(int userId) {
        // Returns USER_NAME for the id, or null when the row is missing, the name is unset, or the
        // read fails.
        String nick = null;
        String sql = String.format(
                Locale.US,
                "select * from %s where %s = %d",
                TABLE_NAME,
                USER_ID,
                userId
        );
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    nick = cursor.getString(USER_NAME_INDEX);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return nick;
    }


    /**
     * 查询某用户是否存在于数据库
     *
     */
    public synchronized boolean existInUser(int userId) {
        // count(*) gives one row for any id, so the answer is whether that count is above 0;
        // syncId calls this for each id before inserting.
        boolean ret = false;
        String sql = String.format(
                Locale.US,
                "select count(*) from %s where %s = %d",
                TABLE_NAME,
                USER_ID,
                userId
        );
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    ret = cursor.getInt(0) > 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ret;
    }

    /**
     * 查询用户电话
     *
     */
    public synchronized String queryUserPhoneNumber(int userId) {
        // Returns CELL_PHONE for the id, or null when there is no row, no phone, or the read
        // fails.
        String nick = null;
        String sql = String.format(
                Locale.US,
                "select * from %s where %s = %d",
                TABLE_NAME,
                USER_ID,
                userId
        );
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    nick = cursor.getString(CELL_PHONE_INDEX);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return nick;
    }
}
