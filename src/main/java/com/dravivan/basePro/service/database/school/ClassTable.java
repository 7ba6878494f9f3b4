/*
 * Stores a school's classes in SQLite and links each class to member and subject rows kept in
 * other tables. insertClass first deletes the class by school and class id, together with its
 * member rows. It then writes the class row and adds one member row per child, so a repeated
 * insert replaces the class rather than duplicating it. queryClasses rebuilds ClassEntity objects
 * from the rows for a school id and fills each one's subjects from TB_ClassSubjectTable and its
 * members from SchoolUserClassTable. The *_INDEX constants must follow the column order of the
 * CREATE statement, because reads use select * with positional getters.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * 班级 数据库
 */
public class ClassTable implements TableProtocol {

    static final String TABLE_NAME = "ClassTable";               //表名
    //字段
    private static final String CLASS_CLASS_ID = "CLASS_CLASS_ID";
    private static final String CLASS_SCHOOL_ID = "CLASS_SCHOOL_ID";
    private static final String CLASS_CLASS_NAME = "CLASS_CLASS_NAME";
    private static final String CLASS_SCHEDULE_FILEID = "CLASS_SCHEDULE_FILEID";
    private static final String CLASS_GROUP_ID = "CLASS_GROUP_ID";
    //下标
    private static final int CLASS_CLASS_ID_INDEX = 0;
    private static final int CLASS_SCHOOL_ID_INDEX = 1;
    private static final int CLASS_CLASS_NAME_INDEX = 2;
    private static final int CLASS_SCHEDULE_FILEID_INDEX = 3;
    private static final int CLASS_GROUP_ID_INDEX = 4;
    private static ClassTable instance;
    private ClassTable() {
    }

    /**
     * Creates the single instance on first use; synchronized so two threads calling at once cannot
     * create two.
     */
    public static synchronized ClassTable getInstance() {
        if (null == instance) {
            instance = new ClassTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // There is no primary key or unique constraint, so one row per (school, class) is kept
        // only by insertClass deleting before it inserts.
        String createTable = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s TEXT , %s TEXT, %s TEXT, %s TEXT,%s Integer)",
                TABLE_NAME, CLASS_CLASS_ID, CLASS_SCHOOL_ID, CLASS_CLASS_NAME, CLASS_SCHEDULE_FILEID, CLASS_GROUP_ID);
        LogUtil.printInfo(getClass().getName(), createTable);
        db.execSQL(createTable);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        //版本升级 插入字段
        createTable(db);
        String type = "Integer";
        // Only a table lacking the group column gets it, so running the upgrade twice does not
        // fail with a duplicate-column error.
        if(!DatabaseManager.fieldExist(db,TABLE_NAME,CLASS_GROUP_ID)){
            String sql = String.format(Locale.getDefault(),"alter table %s add %s %s",
                    TABLE_NAME,CLASS_GROUP_ID,type);
            db.execSQL(sql);
        }
    }

    /**
     * 插入班级
     *
     * @param classEntity
     * @param schoolId
     */
    public void insertClass(ClassEntity classEntity, String schoolId) {
        //删除班级
        deleteClass(schoolId,classEntity.getClassId());
        //班级插入
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Only id, school id and name are written; schedule file id and group id stay NULL until
        // updateSchedule or updateClass sets them.
        String sql = String.format(Locale.getDefault(), "insert into %s (%s, %s,%s) values (?, ?,?)", TABLE_NAME,
                CLASS_CLASS_ID, CLASS_SCHOOL_ID,CLASS_CLASS_NAME);
        db.execSQL(sql, new String[]{classEntity.getClassId(), schoolId, classEntity.getClassName()});
        //成员插入
        List<Integer> list = classEntity.getChildren();
        // Each child id becomes one SchoolUserClassTable row tied to this class id; because
        // deleteClass cleared the old members, the stored members end up exactly the entity's
        // current children.
        for (Integer userEntity : list) {
            SchoolUserClassTable.getInstance().insertUserInfo(userEntity, classEntity.getClassId());
        }
    }

    /**
     * 删除特定班级
     *
     * @param schoolId
     */
    public void deleteClass(String schoolId, String classId) {
        //删除班级
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ? and %s = ?", TABLE_NAME, CLASS_SCHOOL_ID, CLASS_CLASS_ID);
        // Class rows match on both school and class id, but the member delete below matches on
        // class id alone.
        db.execSQL(sql, new Object[]{schoolId, classId});
        //删除成员
        SchoolUserClassTable.getInstance().deleteUserInfo(classId);
    }

    /**
     * 删除学校下的所有班级
     * @param schoolId
     */
    public void deleteClass(String schoolId) {
        //删除班级
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Removes class rows only; unlike the two-argument overload, it makes no call to
        // SchoolUserClassTable.
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, CLASS_SCHOOL_ID);
        db.execSQL(sql, new Object[]{schoolId});
    }
    /**
     * 修改班级
     *
     * @param schoolId
     * @param classEntity
     */
    public void updateClass(String schoolId, ClassEntity classEntity) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Locale.US keeps the %d digits ASCII, since some default locales format numbers with
        // other digits; for example, group id 7 yields "CLASS_GROUP_ID=7". The group id is written
        // into the SQL text, so the Object[] below binds only name, class id and school id, in
        // placeholder order.
        String sql = String.format(Locale.US, "update %s set %s =?,%s=%d where %s =? and %s =?", TABLE_NAME,
                CLASS_CLASS_NAME, CLASS_GROUP_ID, classEntity.getGroupId(), CLASS_CLASS_ID,
                CLASS_SCHOOL_ID);
        db.execSQL(sql, new Object[]{classEntity.getClassName(), classEntity.getClassId(), schoolId});
    }

    /**
     * 查询班级
     *
     * @param list
     */
    public void queryClasses(List<ClassEntity> list, String schoolId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select * from %s where %s =?", TABLE_NAME, CLASS_SCHOOL_ID);
        // Results are appended to the caller's list, which is not cleared first.
        Cursor cursor = db.rawQuery(sql, new String[]{schoolId});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String classId = cursor.getString(CLASS_CLASS_ID_INDEX);
                    // Rows with a null or empty class id are skipped and produce no entity.
                    if (!TextUtils.isEmpty(classId)) {
                        ClassEntity entity = new ClassEntity();
                        entity.setClassId(classId);
                        entity.setSchoolId(cursor.getString(CLASS_SCHOOL_ID_INDEX));
                        entity.setClassName(cursor.getString(CLASS_CLASS_NAME_INDEX));
                        entity.setScheduleFileId(cursor.getString(CLASS_SCHEDULE_FILEID_INDEX));
                        // Subjects are added into the list object returned by entity.getList()
                        // rather than set through a setter.
                        TB_ClassSubjectTable.getInstance().querySubjects(entity.getList(), entity.getClassId());
                        entity.setGroupId(cursor.getInt(CLASS_GROUP_ID_INDEX));
                        List<Integer> userList = SchoolUserClassTable.getInstance().queryUserInfo(entity.getClassId());
                        entity.setChildren(userList);
                        list.add(entity);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

    }


    /**
     * 更新课程表
     *
     * @param classId
     * @param schduleFileId
     */
    public void updateSchedule(String classId, String schduleFileId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Matches on class id only, so every row with this class id is updated, whatever its
        // school.
        String sql = String.format(Locale.getDefault(), "update %s set %s=? where %s = ?", TABLE_NAME, CLASS_SCHEDULE_FILEID, CLASS_CLASS_ID);
        db.execSQL(sql, new Object[]{schduleFileId, classId});
    }

    /**
     * 根据班级id 查询班级名称
     *
     * @param classId
     * @return
     */
    public String queryClasseNameById(String classId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s =?",
                CLASS_CLASS_NAME, TABLE_NAME, CLASS_CLASS_ID);
        // Stays null when no row matches or reading the cursor throws; otherwise the first
        // matching row's name is returned.
        String className = null;
        Cursor cursor = db.rawQuery(sql, new String[]{classId});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    className = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return className;
    }
}
