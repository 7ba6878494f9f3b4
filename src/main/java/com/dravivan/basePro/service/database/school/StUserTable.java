/*
 * Stores, for each student user id, a class id and a parent-ids text, so a class roster can be
 * written and read back as a group. insertStUsers replaces one class's rows inside a transaction:
 * it deletes them, then calls insertStUser for each entry. queryStUser(String) reads a class back
 * and adds each user's name and pinyin from the friend service, while queryStUser(int) and
 * existInUser look up a single user id. The singleton holds no state of its own, and every method
 * works on the database from DatabaseManager after createTable has run.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.school.StUser;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 家长和学生的关联表
 *
 */
public class StUserTable implements TableProtocol {

    private static final String TAG = StUserTable.class.getSimpleName();
    private static StUserTable instance;
    private StUserTable(){

    }

    public static synchronized StUserTable getInstance(){
        if (instance == null){
            instance = new StUserTable();
        }
        return instance;
    }

    static final String TABLE_NAME = "TB_stUser";
    private static final String SCHOOL_USER_ID = "SCHOOL_USER_ID";
    private static final String SCHOOL_USER_CLASSID = "SCHOOL_USER_CLASSID";
    private static final String SCHOOL_USER_PARENTID = "SCHOOL_USER_PARENTID";

    /**
     * Order of the columns in createTable; the select * reads below depend on it.
     */
    private static final int SCHOOL_USER_ID_INDEX = 0;
    private static final int SCHOOL_USER_CLASSID_INDEX = 1;
    private static final int SCHOOL_USER_PARENTID_INDEX = 2;

    @Override
    public void createTable(SQLiteDatabase database) {
        // The user id is the text primary key, so one user can have only one row, and thus only
        // one class, at a time.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT,%s TEXT )",
                TABLE_NAME, SCHOOL_USER_ID, SCHOOL_USER_CLASSID, SCHOOL_USER_PARENTID);
        LogUtil.d(getClass().getName(), sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase database) {
        createTable(database);
    }

    public void deleteStUser(String classid)
    {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        // Deletes every row of the given class; String.valueOf turns a null class id into the text
        // "null", which matches only rows that store that text.
        String sql = String.format(Locale.getDefault(),"delete from %s where %s= ?", TABLE_NAME, SCHOOL_USER_CLASSID);

        database.execSQL(sql, new Object[]{String.valueOf(classid)});
    }

    public void insertStUsers(List<StUser> users)
    {
        // Null or empty input returns before touching the database, so an empty roster never
        // clears a class.
        if (users == null || users.isEmpty()){
            return;
        }

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        try {
            database.beginTransaction();

            // 先清除该班级的旧记录
            deleteStUser(users.get(0).getClassId());

            // All entries are taken to share the first entry's class; rows of any other class
            // named later in the list are not cleared before insert.
            for (int i= 0; i< users.size(); i++)
            {
                insertStUser(users.get(i));
            }

            // Reached only if every insert succeeded; an exception from any execSQL skips it, so
            // endTransaction rolls back the delete too and the old roster stays.
            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();
        }
    }

    public void insertStUser(StUser user) {

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "insert into %s (%s, %s,%s) values (?,?,?)", TABLE_NAME,
                SCHOOL_USER_ID, SCHOOL_USER_CLASSID, SCHOOL_USER_PARENTID);

        // Bound in column order; the parent ids go in as the single value that getParentIds
        // returns.
        Object objs[] = {user.getUserId(), user.getClassId(), user.getParentIds()};
        database.execSQL(sql, objs);
    }

    public synchronized boolean existInUser(int userId) {
        boolean result = false;

        // Locale.US keeps the formatted id in ASCII digits; the id is written into the SQL text
        // rather than bound as an argument.
        String sql = String.format(Locale.US, "select count(*) from %s where %s = %d", TABLE_NAME, SCHOOL_USER_ID, userId);

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int count = cursor.getInt(0);

                    // Any positive count means present; a null cursor, no row or a caught
                    // exception all leave the result false.
                    if (count > 0)
                        result = true;
                    else
                        result = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    public List<StUser> queryStUser(String classId) {

        LogUtil.d(TAG, "queryStUser Enter");

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select * from %s where %s =?", TABLE_NAME, SCHOOL_USER_CLASSID);
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(classId)});

        // An empty list, never null, is returned when no row matches or the cursor is null.
        List<StUser> list = new ArrayList<>();
        if (cursor != null) {

            try {
                for (int i =0; i < cursor.getCount(); i++){

                    cursor.moveToPosition(i);

                    StUser ret = new StUser();
                    ret.setUserId(cursor.getInt(SCHOOL_USER_ID_INDEX));
                    ret.setClassId(cursor.getString(SCHOOL_USER_CLASSID_INDEX));
                    ret.setParentIds(cursor.getString(SCHOOL_USER_PARENTID_INDEX));

                    // One friend-service lookup runs per row; when it returns null, the entry
                    // keeps only its stored ids, without name or pinyin.
                    UserEntity us = ServiceManager.getInstance().getIFriendService().getUserInfo(ret.getUserId());
                    if (us != null){
                        ret.setPinyin(us.getPinyin());
                        ret.setUserName(us.getActUserName());
                    }

                    LogUtil.d(TAG, "queryStUser 111");
                    list.add(ret);
                }
            }finally {
                cursor.close();
            }
        }

        LogUtil.d(TAG, "queryStUser Leave");
        return list;
    }

    public StUser queryStUser(int userId) {

        LogUtil.d(TAG, "queryStUser Enter");
        // Stays null when no row has this user id; unlike the class query, name and pinyin are not
        // filled in.
        StUser ret = null;

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.US, "select * from %s where %s = %d", TABLE_NAME, SCHOOL_USER_ID, userId);
        Cursor cursor = database.rawQuery(sql, null);

        if (cursor != null) {
            // Only the first row is read; the primary key allows at most one.
            if (cursor.moveToFirst()) {

                ret = new StUser();
                ret.setUserId(cursor.getInt(SCHOOL_USER_ID_INDEX));
                ret.setClassId(cursor.getString(SCHOOL_USER_CLASSID_INDEX));
                ret.setParentIds(cursor.getString(SCHOOL_USER_PARENTID_INDEX));

                LogUtil.d(TAG, "queryStUser 111");
            }

            cursor.close();
        }

        LogUtil.d(TAG, "queryStUser Leave");
        return ret;
    }

    /**
     * Removes the rows of every class, unlike deleteStUser, which removes one class.
     */
    public synchronized void clear(){

        String sql = String.format("delete from %s", TABLE_NAME);

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        db.execSQL(sql);
    }

}
