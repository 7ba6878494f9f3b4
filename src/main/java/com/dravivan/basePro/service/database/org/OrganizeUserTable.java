/*
 * Keeps organization membership in a SQLite table, with one row per organization id and user id
 * plus that member's name, title and subject fields. A single instance, reached through
 * getInstance, builds the schema in createTable, and updateTable also adds any columns an older
 * table lacks. The insert methods write members inside one transaction and skip any pair that
 * isUserInOrgainze already finds. The update methods rewrite a member's fields or only its
 * content, and the query methods read rows by fixed column index into a list the caller supplies.
 * Every method reaches the database through DatabaseManager, and several are synchronized on the
 * shared instance.
 */
package com.dravivan.basePro.service.database.org;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeMemberEntry;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

public class OrganizeUserTable implements TableProtocol {

    /**
     * The constructor is private, so the only instance is the one getInstance creates.
     */
    private OrganizeUserTable(){

    }
    private static OrganizeUserTable instance;

    private static final String TAG = OrganizeUserTable.class.getSimpleName();
    /**
     * Creates the instance on first use, and the lock keeps two threads from each creating one.
     */
    public synchronized static OrganizeUserTable getInstance(){
        if(instance == null){
            instance = new OrganizeUserTable();
        }
        return instance;
    }

    /**
     * Package-private, unlike the column names, so other classes in this package can refer to the
     * table.
     */
    static final String TABLE_NAME = "TB_OrganizeUserTable";
    private static final String _ID = "_ID";
    private static final String ORGAINZE_ID = "ORGAINZE_ID";
    private static final String USER_ID = "USER_ID";
    private static final String NAME = "NAME";
    private static final String TITLE = "TITLE";
    private static final String SUBJECT_HEAD = "SUBJECT_HEAD";
    private static final String SUBJECT_FLAG = "SUBJECT_FLAG";
    private static final String SUBJECT_CONTENT = "SUBJECT_CONTENT";
    /**
     * These positions follow the column order of the CREATE statement, with _ID at 0, and they are
     * only valid for "select *" reads.
     */
    private static final int ORGAINZE_ID_INDEX = 1;
    private static final int USER_ID_INDEX = 2;
    private static final int NAME_INDEX = 3;
    private static final int TITLE_INDEX = 4;
    private static final int SUBJECT_HEAD_INDEX = 5;
    private static final int SUBJECT_FLAG_INDEX = 6;
    private static final int SUBJECT_CONTENT_INDEX = 7;

    @Override
    public void createTable(SQLiteDatabase db) {
        // ORGAINZE_ID is stored as TEXT while USER_ID and SUBJECT_FLAG are int columns.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, " +
                        "%s int,%s TEXT,%s TEXT,%s TEXT,%s int,%s TEXT )",
                TABLE_NAME,
                _ID,
                ORGAINZE_ID,
                USER_ID,
                NAME,
                TITLE,
                SUBJECT_HEAD,
                SUBJECT_FLAG,
                SUBJECT_CONTENT);

        // The statement runs on the database from DatabaseManager, not on the db argument.
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(TAG,sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // Creating first makes a missing table with the full schema. Each column is then checked
        // on its own, so running this again never adds a column twice.
        createTable(db);
        if(!DatabaseManager.fieldExist(db,TABLE_NAME,NAME)){
            String sql = "alter table " + TABLE_NAME + " add " + NAME + " text";
            db.execSQL(sql);
        }
        if(!DatabaseManager.fieldExist(db,TABLE_NAME,TITLE)){
            String sql = "alter table " + TABLE_NAME + " add " + TITLE + " text";
            db.execSQL(sql);
        }
        if(!DatabaseManager.fieldExist(db,TABLE_NAME,SUBJECT_HEAD)){
            String sql = "alter table " + TABLE_NAME + " add " + SUBJECT_HEAD + " text";
            db.execSQL(sql);
        }
        if(!DatabaseManager.fieldExist(db,TABLE_NAME,SUBJECT_FLAG)){
            String sql = "alter table " + TABLE_NAME + " add " + SUBJECT_FLAG + " int";
            db.execSQL(sql);
        }
        if(!DatabaseManager.fieldExist(db,TABLE_NAME,SUBJECT_CONTENT)){
            String sql = "alter table " + TABLE_NAME + " add " + SUBJECT_CONTENT + " text";
            db.execSQL(sql);
        }
    }

    /**
     * Removes every member row of one organization. The id is bound as a parameter rather than
     * written into the SQL.
     */
    public synchronized void deleteOrgainzeUsers(String orgainzeId){
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(),"delete from %s where %s = ? ",
                TABLE_NAME,ORGAINZE_ID);
        LogUtil.printInfo(TAG,sql);
        database.execSQL(sql,new Object[]{String.valueOf(orgainzeId)});
    }

    /**
     * Empties the whole table, for all organizations.
     */
    public synchronized void deleteOrgainzes(){
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(),"delete from %s",
                TABLE_NAME);
        LogUtil.printInfo(TAG,sql);
        database.execSQL(sql);
    }

    /**
     * Returns at once for a null or empty list. All inserts share one transaction, so if an
     * exception skips setTransactionSuccessful, endTransaction rolls every insert back.
     */
    public void insertOrgainzeUserIds(String orgainzeId, List<Integer> userIds){
        if(userIds == null || userIds.isEmpty()){
            return;
        }
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        try {
            database.beginTransaction();
            String sql = String.format(Locale.getDefault(),"insert into %s " +
                    "( %s, %s) values (?,?)",
                    TABLE_NAME,
                    ORGAINZE_ID,
                    USER_ID);
            // One array is reused for every row, and both of its slots are overwritten before each
            // insert.
            Object[] obj = new Object[2];
            for(Integer i : userIds){
                obj[0] = orgainzeId;
                obj[1] = i;
                // A pair already stored for this organization is not inserted again.
                if(!isUserInOrgainze(orgainzeId,i)){
                    database.execSQL(sql,obj);
                }
            }
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
        }
    }

    /**
     * Works like insertOrgainzeUserIds but stores every member field, and it fills a fresh
     * seven-value array for each member.
     */
    public void insertOrgainzeUsers(String orgainzeId, List<OrganizeMemberEntry> userMembers){
        if(userMembers == null || userMembers.isEmpty()){
            return;
        }
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        try {
            database.beginTransaction();
            String sql = String.format(Locale.getDefault(),
                    "insert into %s " +
                    "( %s, %s,%s,%s,%s,%s,%s) values (?,?,?,?,?,?,?)",
                    TABLE_NAME,
                    ORGAINZE_ID,
                    USER_ID,
                    NAME,
                    TITLE,
                    SUBJECT_HEAD,
                    SUBJECT_FLAG,
                    SUBJECT_CONTENT);
            for(OrganizeMemberEntry i : userMembers){
                Object[] obj = new Object[7];
                obj[0] = orgainzeId;
                obj[1] = i.getUserId();
                obj[2] = i.getName();
                obj[3] = i.getTitle();
                obj[4] = i.getSubject_head();
                obj[5] = i.getSubject_flag();
                obj[6] = i.getSubject_content();
                // An existing member is left as it is. Changing stored fields is the job of
                // updateOrgainzeUserInfos.
                if(!isUserInOrgainze(orgainzeId,i.getUserId())){
                    database.execSQL(sql,obj);
                }
            }
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
        }
    }

    /**
     * Only rewrites rows that already exist. A member with no row matches nothing and is not
     * inserted.
     */
    public void updateOrgainzeUserInfos(String orgainzeId, List<OrganizeMemberEntry> userMembers){
        if(userMembers == null || userMembers.isEmpty()){
            return;
        }
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        try {
            database.beginTransaction();
            // The bound values follow the placeholders: five set values, then the organization id
            // and the user id, which is why obj[5] and obj[6] hold those keys.
            String sql = String.format(Locale.getDefault(),
                    "update %s set %s=?,%s=?,%s=?,%s=?,%s=? where %s=? and %s=?",
                    TABLE_NAME,
                    NAME,
                    TITLE,
                    SUBJECT_HEAD,
                    SUBJECT_FLAG,
                    SUBJECT_CONTENT,
                    ORGAINZE_ID,
                    USER_ID);

            for(OrganizeMemberEntry i : userMembers){
                Object[] obj = new Object[7];
                obj[0] = i.getName();
                obj[1] = i.getTitle();
                obj[2] = i.getSubject_head();
                obj[3] = i.getSubject_flag();
                obj[4] = i.getSubject_content();
                obj[5] = orgainzeId;
                obj[6] = String.valueOf(i.getUserId());
                database.execSQL(sql,obj);
            }
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
        }
    }

    /**
     * Changes only SUBJECT_CONTENT for one member. It runs as a single statement without a
     * transaction or lock.
     */
    public void updateOrgainzeUserDetail(String orgainzeId,Integer userId, String detail){
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(),
                "update %s set %s=? where %s=? and %s=?",
                TABLE_NAME,
                SUBJECT_CONTENT,
                ORGAINZE_ID,
                USER_ID);
        Object[] obj = new Object[3];
        obj[0] = detail;
        obj[1] = orgainzeId;
        obj[2] = userId;
        database.execSQL(sql,obj);
    }

    /**
     * The user id is formatted into the SQL text with Locale.US so its digits stay ASCII, while
     * the organization id is bound. For example, userId 42 gives "delete from TB_OrganizeUserTable
     * where ORGAINZE_ID = ? and USER_ID=42".
     */
    public synchronized void deleteOrgainze(String orgainzeId,int userId){
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.US,"delete from %s where %s = ? and %s=%d",
                TABLE_NAME,ORGAINZE_ID,USER_ID,userId);
        LogUtil.printInfo(TAG,sql);
        database.execSQL(sql,new Object[]{String.valueOf(orgainzeId)});
    }


    /**
     * Appends to the caller's list without clearing it, so when no rows match the list is
     * unchanged. An exception is printed and swallowed, and finally always closes the cursor.
     */
    public synchronized void queryOrgainzeMembers(String orgId,List<OrganizeMemberEntry> members){
        String sql = String.format(Locale.getDefault(),"select * from %s where %s = ?",
                TABLE_NAME,ORGAINZE_ID);

        // String.valueOf turns a null orgId into the text "null", which is then matched literally.
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql,new String[]{String.valueOf(orgId)});
        if(cursor!=null){
            try {
                if(cursor.getCount()>0){
                    if(cursor.moveToFirst()){
                        do {
                            OrganizeMemberEntry m = new OrganizeMemberEntry();
                            // _ID at index 0 and ORGAINZE_ID at index 1 are not copied into the
                            // entry.
                            m.setUserId(cursor.getInt(USER_ID_INDEX));
                            m.setName(cursor.getString(NAME_INDEX));
                            m.setTitle(cursor.getString(TITLE_INDEX));
                            m.setSubject_head(cursor.getString(SUBJECT_HEAD_INDEX));
                            m.setSubject_flag(cursor.getInt(SUBJECT_FLAG_INDEX));
                            m.setSubject_content(cursor.getString(SUBJECT_CONTENT_INDEX));
                            members.add(m);
                        }while (cursor.moveToNext());
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
        }
    }

    /**
     * Same query as queryOrgainzeMembers, but it appends only the user id of each row to the
     * caller's list.
     */
    public synchronized void queryOrgainzeIds(String orgId,List<Integer> userIds){
        String sql = String.format(Locale.getDefault(),"select * from %s where %s = ?",
                TABLE_NAME,ORGAINZE_ID);

        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql,new String[]{String.valueOf(orgId)});
        if(cursor!=null){
            try {
                if(cursor.getCount()>0){
                    if(cursor.moveToFirst()){
                        do {
                            userIds.add(cursor.getInt(USER_ID_INDEX));
                        }while (cursor.moveToNext());
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
        }
    }

    /**
     * Returns SUBJECT_CONTENT from the first matching row. It returns "" when no row matches or an
     * exception occurs, so a stored null is returned as null. Returning inside try still runs
     * finally, which closes the cursor.
     */
    public String queryOrgUserDetail(String orgId,Integer userId){
        String sql = String.format(Locale.US,"select * from %s where %s = ?" +
                        " and %s = %d",
                TABLE_NAME,
                ORGAINZE_ID,
                USER_ID,
                userId);

        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql,new String[]{String.valueOf(orgId)});
        if(cursor!=null){
            try {
                if(cursor.getCount()>0){
                    if(cursor.moveToFirst()){
                        return cursor.getString(SUBJECT_CONTENT_INDEX);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
        }
        return "";
    }

    /**
     * count(*) always yields one row, so the answer is true only when that count is above zero.
     * For example, two stored rows for org "a" and user 5 give 2, which returns true.
     */
    public synchronized boolean isUserInOrgainze(String orgId,int userId){
        String sql = String.format(Locale.US,"select count(*) from %s where %s = ?" +
                        " and %s=%d",
                TABLE_NAME,ORGAINZE_ID,USER_ID,userId);

        boolean ret = false;
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql,new String[]{String.valueOf(orgId)});
        if(cursor!=null){
            try {
                if(cursor.moveToFirst()){
                    if(cursor.getInt(0)>0){
                        ret = true;
                    }else{
                        ret = false;
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
        }

        return ret;
    }
}
