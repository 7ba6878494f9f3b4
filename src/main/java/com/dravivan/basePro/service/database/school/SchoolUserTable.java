/*
 * Keeps the school user's profile as one row of SchoolUserTable and hands the user's schools to
 * SchoolTable. insertUserInfo empties the table before it writes, and queryUserInfo reads back the
 * first row and asks SchoolTable to fill the school list. Every method gets its database from
 * DatabaseManager, so that database must be open and createTable must have run before any read or
 * write.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.SchoolEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.Locale;

public class SchoolUserTable implements TableProtocol {

    private static final String TAG = SchoolUserTable.class.getSimpleName();
    /**
     * Created lazily by the synchronized getInstance; the singleton keeps no other state.
     */
    private static SchoolUserTable instance;
    private SchoolUserTable(){

    }

    public static synchronized SchoolUserTable getInstance(){
        if (instance == null){
            instance = new SchoolUserTable();
        }
        return instance;
    }

    static final String TABLE_NAME = "SchoolUserTable";
    private static final String SCHOOL_USER_ID = "SCHOOL_USER_ID";
    private static final String SCHOOL_USER_CHARACTER = "SCHOOL_USER_CHARACTER";
    private static final String SCHOOL_USER_NICK = "SCHOOL_USER_NICK";
    private static final String SCHOOL_USER_HEAD = "SCHOOL_USER_HEAD";
    private static final String SCHOOL_USER_PHNO = "SCHOOL_USER_PHNO";

    /**
     * Positions of the columns as declared in createTable; queryUserInfo reads select * results by
     * these, so they must change together with the column order.
     */
    private static final int SCHOOL_USER_ID_INDEX = 0;
    private static final int SCHOOL_USER_CHARACTER_INDEX = 1;
    private static final int SCHOOL_USER_NICK_INDEX = 2;
    private static final int SCHOOL_USER_HEAD_INDEX = 3;
    private static final int SCHOOL_USER_PHNO_INDEX = 4;

    @Override
    public void createTable(SQLiteDatabase database) {
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY, %s TEXT,%s TEXT,%s int,%s phone_NO )",
                TABLE_NAME, SCHOOL_USER_ID, SCHOOL_USER_CHARACTER, SCHOOL_USER_NICK,
                SCHOOL_USER_HEAD, SCHOOL_USER_PHNO);
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase database) {
        // Upgrading only runs the IF NOT EXISTS create, so an existing table keeps its old columns
        // and rows.
        createTable(database);
    }

    public void deleteUserInfo()
    {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(),"delete from %s", TABLE_NAME);

        database.execSQL(sql);
    }

    public void insertUserInfo(SchoolUser schoolUser) {

        // Clearing first keeps the table to this one user; without it a second insert with the
        // same user id would clash with the integer primary key.
        deleteUserInfo();

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "insert into %s (%s, %s,%s,%s,%s) values (?,?,?,?,?)", TABLE_NAME,
                SCHOOL_USER_ID, SCHOOL_USER_CHARACTER, SCHOOL_USER_NICK, SCHOOL_USER_HEAD, SCHOOL_USER_PHNO);


        // Values bind in the order of the column list above, and the head value goes to the int
        // column that queryUserInfo reads with getInt.
        Object objs[] = {schoolUser.getUserId(), schoolUser.getCharacter(), schoolUser.getNickName(), schoolUser.getHead(), schoolUser.getPhone()};
        database.execSQL(sql, objs);

        // A null school list writes only the profile; each school is then inserted one at a time,
        // and no transaction is opened here, so a failure part-way leaves the profile and any
        // schools written before it in place.
        if (schoolUser.getSchools() != null){
            for (int i =0; i< schoolUser.getSchools().size(); i++){

                SchoolTable.getInstance().insertSchool(schoolUser.getSchools().get(i));
            }
        }
    }

    public SchoolUser queryUserInfo() {

        LogUtil.d(TAG, "queryUserInfo Enter");
        // Returned even when the table is empty, so callers get a SchoolUser with default fields
        // rather than null, and its school list stays unset in that case.
        SchoolUser ret = new SchoolUser();

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select * from %s", TABLE_NAME);
        Cursor cursor = database.rawQuery(sql, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {

                ret.setUserId(cursor.getInt(SCHOOL_USER_ID_INDEX));
                ret.setCharacter(cursor.getString(SCHOOL_USER_CHARACTER_INDEX));
                ret.setNickName(cursor.getString(SCHOOL_USER_NICK_INDEX));
                ret.setHead(cursor.getInt(SCHOOL_USER_HEAD_INDEX));
                ret.setPhone(cursor.getString(SCHOOL_USER_PHNO_INDEX));


                ret.setSchools(new ArrayList<SchoolEntity>());
                // The fresh list just set on ret is passed to SchoolTable.querySchool to be
                // filled; no user id is passed along with it.
                SchoolTable.getInstance().querySchool(ret.getSchools());

                LogUtil.d(TAG, "queryUserInfo 111");
            }

            cursor.close();
        }

        LogUtil.d(TAG, "queryUserInfo Leave");
        return ret;
    }

}
