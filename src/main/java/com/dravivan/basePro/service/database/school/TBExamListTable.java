/*
 * Caches exam entries per class id in tb_examlist_table, stamping each row with the time it was
 * saved. insertEXAMList writes a batch in one transaction, and for each exam insertEXAM first
 * drops any row with the same exam id, so each exam id is stored once across all classes.
 * queryExams reads one class back with the newest created first, getMaxCreateTime returns the
 * newest create time among exams not flagged 3, and clearOverData prunes old rows by their save
 * time. The public methods are synchronized on the singleton and share the database from
 * DatabaseManager.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableNameImpl;
import com.dravivan.basePro.service.entity.school.ExamEntity;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TBExamListTable extends TableNameImpl {


    private TBExamListTable(){

    }

    /**
     * Created lazily by the synchronized getInstance; the synchronized public methods all lock on
     * this one object.
     */
    private static TBExamListTable instance;

    public static synchronized TBExamListTable getInstance() {

        if (instance == null) {
            instance = new TBExamListTable();
        }

        return instance;
    }

    static final String TABLE_NAME = "tb_examlist_table";

    private static final String CLASS_ID = "CLASS_ID";
    private static final String EXAM_ID = "EXAM_ID";
    private static final String EXAM_NAME = "EXAM_NAME";
    private static final String EXAM_FLAG = "EXAM_FLAG";
    private static final String EXAM_STATUS = "EXAM_STATUS";
    private static final String CREATETIME = "CREATETIME";
    private static final String COUNTTIME = "COUNTTIME";
    private static final String INSERTTIME = "INSERTTIME";

    /**
     * Order of the columns in createTable; queryExams reads select * results by these positions.
     */
    private static final int CLASS_ID_INDEX = 0;
    private static final int EXAM_ID_INDEX = 1;
    private static final int EXAM_NAME_INDEX = 2;

    private static final int EXAM_FLAG_INDEX = 3;
    private static final int EXAM_STATUS_INDEX = 4;
    private static final int CREATETIME_INDEX = 5;
    private static final int COUNTTIME_INDEX = 6;
    private static final int INSERTTIME_INDEX = 7;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds; the long literal makes the last
     * multiplication a long one.
     */
    private static final long DATA_OVER_DELAY = 24 * 60 * 60 * 1000l;

    @Override
    public void createTable(SQLiteDatabase database) {
        // The table has no primary key, so exam ids stay unique only because insertEXAM deletes
        // before it inserts.
        String sql = String.format("CREATE TABLE IF NOT EXISTS %s(%s TEXT,%s TEXT,%s TEXT,%s INTEGER,%s INTEGER,%s TEXT,%s TEXT,%s TEXT)",
                TABLE_NAME,
                CLASS_ID,EXAM_ID, EXAM_NAME
                ,EXAM_FLAG,EXAM_STATUS,CREATETIME,
                COUNTTIME,INSERTTIME);

        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase database) {
        createTable(database);
    }

    public synchronized void insertEXAMList(List<ExamEntity> examEntitys){

        // Null or empty lists return at once; null entries inside a list are skipped in the loop
        // below.
        if (examEntitys == null || examEntitys.isEmpty()) {
            return;
        }

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        // One transaction makes all the delete-and-insert pairs commit together; if any of them
        // throws, setTransactionSuccessful is skipped and endTransaction rolls back the whole
        // batch.
        db.beginTransaction();
        try {

            for (ExamEntity data : examEntitys) {
                if (data != null) {
                    insertEXAM(data);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void insertEXAM(ExamEntity examEntity) {

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        // Removes the earlier copy of this exam id whatever its class, so saving an exam again
        // replaces it rather than duplicating it.
        String delSql = String.format("delete from %s where %s=?",TABLE_NAME,EXAM_ID);
        db.execSQL(delSql,new Object[]{examEntity.getId()});

        String insertSql = String.format(Locale.getDefault(),"insert into %s ( %s, %s, %s, %s,%s,%s,%s,%s) values (?,?,?,?,?,?,?,?)",
                TABLE_NAME,CLASS_ID,EXAM_ID,EXAM_NAME,EXAM_FLAG,EXAM_STATUS,CREATETIME,COUNTTIME,INSERTTIME);

        // The last value is the save time from DateUtil.currentTime, which clearOverData later
        // compares with its cut-off.
        db.execSQL(insertSql,new Object[]{examEntity.getClassId(),examEntity.getId(),
                examEntity.getName(),examEntity.getFlagInfo(),examEntity.getStatus(),
                examEntity.getCreateTime(),examEntity.getCountTime(), DateUtil.currentTime()});
    }

    public synchronized List<ExamEntity> queryExams(String classId){

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        String findSql = String.format(Locale.getDefault(),"select * from %s where %s=? order by %s desc",TABLE_NAME,CLASS_ID,CREATETIME);
        Cursor cursor = db.rawQuery(findSql,new String[]{classId});

        // Returns null when the cursor is null or reading fails, and an empty list when the class
        // has no rows, so callers must handle both.
        if (cursor != null) {
            try {
                List<ExamEntity> examEntities = new ArrayList<>();

                // INSERTTIME is not read, so the returned entities carry only the stored exam
                // fields.
                for (int i =0; i < cursor.getCount(); i++){
                    cursor.moveToPosition(i);

                    ExamEntity hw = new ExamEntity();

                    hw.setClassId(cursor.getString(CLASS_ID_INDEX));
                    hw.setId(cursor.getString(EXAM_ID_INDEX));
                    hw.setName(cursor.getString(EXAM_NAME_INDEX));
                    hw.setFlagInfo(cursor.getInt(EXAM_FLAG_INDEX));
                    hw.setStatus(cursor.getInt(EXAM_STATUS_INDEX));
                    hw.setCreateTime(cursor.getLong(CREATETIME_INDEX));
                    hw.setCountTime(cursor.getLong(COUNTTIME_INDEX));

                    examEntities.add(hw);
                }

                return examEntities;
            } catch (Exception e) {
                LogUtil.e(getClass().getSimpleName(), e);
            } finally {
                cursor.close();
            }
        }

        return null;
    }

    public synchronized long getMaxCreateTime(String classId){

        // Exams with flag 3 are left out; the first row in descending order holds the largest
        // create time for the class.
        String findSql = String.format(Locale.US, "select %s from %s where %s!=%d and %s=? order by %s desc",CREATETIME,TABLE_NAME,EXAM_FLAG,3,CLASS_ID,CREATETIME);

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = null;
        try {
            cursor =  db.rawQuery(findSql,new String[]{classId});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // 0 means no matching exam, which includes an empty table.
        return 0;
    }

    /**
     * Finds the earliest row of this class saved more than a day before currenttime, then deletes
     * every row of this class created before that row's create time; the row itself stays. For example, a
     * currenttime of 100,000,000 gives a cut-off of 13,600,000.
     */
    public synchronized void clearOverData(long currenttime,String classId){

        long flagTime = currenttime - DATA_OVER_DELAY;

        // -1 means no row of this class was saved at or before the cut-off; in that case nothing
        // is deleted.
        long minCreateTime = -1;

        String findSql = String.format("select %s from %s where %s<=? and %s=? order by %s asc",CREATETIME,TABLE_NAME,INSERTTIME,CLASS_ID,INSERTTIME);

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = null;
        try {
            cursor =  db.rawQuery(findSql,new String[]{String.valueOf(flagTime),classId});
            if (cursor != null && cursor.moveToFirst()) {
                minCreateTime = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (minCreateTime != -1){
            // This delete is limited to this class, so rows of other classes are kept.
            String delSql = String.format("delete from %s where %s < ? and %s=?",TABLE_NAME,CREATETIME,CLASS_ID);
            db.execSQL(delSql,new Object[]{minCreateTime,classId});
        }
    }

    /**
     * Removes the exams of every class, not just one.
     */
    public synchronized void clear(){
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String delSql = String.format("delete from %s",TABLE_NAME);
        db.execSQL(delSql);
    }

    /**
     * Counts the rows of all classes; a null cursor or a missing row is also reported as empty.
     */
    public synchronized boolean isDBEmpty(){
        String findSql = String.format("select count(*) from %s",TABLE_NAME);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = null;
        try {
            cursor =  db.rawQuery(findSql,null);
            if (cursor != null && cursor.moveToFirst()) {
                 int count = cursor.getInt(0);
                 if (count != 0){
                     return false;
                 }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

}
