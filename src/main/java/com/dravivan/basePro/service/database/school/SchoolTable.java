/*
 * Keeps the user's schools, keyed by school id, and saves or loads each school together with its
 * classes through ClassTable. insertSchool rewrites the school row and then hands ClassTable the
 * school's classes. updateSchool changes only the name. querySchool rebuilds each entity and
 * queries its classes while iterating the school rows.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.service.entity.school.SchoolEntity;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * 学校表: the schools of the user. Their classes are kept in ClassTable under the school id.
 */
public class SchoolTable implements TableProtocol {

    static final String TABLE_NAME = "SchoolTable";
    private static final String SCHOOL_ID = "SCHOOL_ID";
    private static final String SCHOOL_NAME = "SCHOOL_NAME";

    /**
     * Positions follow the column order in createTable, because querySchool reads "select *" by
     * index.
     */
    private static final int SCHOOL_ID_INDEX = 0;
    private static final int SCHOOL_NAME_INDEX = 1;

    private static SchoolTable instance;

    private SchoolTable() {
    }

    public static synchronized SchoolTable getInstance() {
        if (instance == null) {
            instance = new SchoolTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // SCHOOL_ID is the primary key, so one row exists per school id.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT)",
                TABLE_NAME, SCHOOL_ID, SCHOOL_NAME);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Replaces the school's row and its classes: classes stored under the school that the entity
     * no longer lists are deleted.
     */
    public void insertSchool(SchoolEntity school) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String delSql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, SCHOOL_ID);
        // Deleting first and inserting anew gives the school a rowid above all remaining rows, so
        // a school stored again moves to the end of querySchool's order.
        db.execSQL(delSql, new Object[]{school.getSchoolId()});
        String sql = String.format(Locale.getDefault(), "insert into %s (%s, %s) values (?, ?)", TABLE_NAME, SCHOOL_ID, SCHOOL_NAME);
        db.execSQL(sql, new Object[]{school.getSchoolId(), school.getSchoolName()});

        // ClassTable is given the school id before the listed classes are inserted, so the class
        // rows written last are the entity's current list.
        ClassTable.getInstance().deleteClass(school.getSchoolId());
        // A null class list inserts no classes after the deleteClass call.
        if (school.getClasses() != null) {
            for (ClassEntity classEntity : school.getClasses()) {
                ClassTable.getInstance().insertClass(classEntity, school.getSchoolId());
            }
        }
    }

    /**
     * Writes the details of a stored school (its name); the classes stay as they are.
     */
    public void updateSchool(SchoolEntity school) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "update %s set %s = ? where %s = ?", TABLE_NAME, SCHOOL_NAME, SCHOOL_ID);
        // A school id that is not stored changes no row; this method never inserts.
        db.execSQL(sql, new Object[]{school.getSchoolName(), school.getSchoolId()});
    }

    /**
     * Appends every stored school, with its classes, to list in the order they were stored.
     */
    public void querySchool(List<SchoolEntity> list) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Ordering by rowid returns the schools in the order insertSchool last stored each one.
        String sql = String.format(Locale.getDefault(), "select * from %s order by rowid", TABLE_NAME);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    SchoolEntity school = new SchoolEntity();
                    school.setSchoolId(cursor.getString(SCHOOL_ID_INDEX));
                    school.setSchoolName(cursor.getString(SCHOOL_NAME_INDEX));
                    // The classes are queried while this cursor is still open, with one ClassTable
                    // query per school row.
                    ClassTable.getInstance().queryClasses(school.getClasses(), school.getSchoolId());
                    list.add(school);
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Returns null when the school is not stored.
     */
    public String querySchoolName(String schoolId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ?", SCHOOL_NAME, TABLE_NAME, SCHOOL_ID);
        String name = null;
        Cursor cursor = db.rawQuery(sql, new String[]{schoolId});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Column 0 is SCHOOL_NAME, the only column selected. A stored null name also
                    // yields null.
                    name = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return name;
    }

    public int querySchoolCount() {
        // queryNumEntries counts every row and returns a long, which is narrowed here to int.
        return (int) DatabaseUtils.queryNumEntries(DatabaseManager.getInstance().getDatabase(), TABLE_NAME);
    }
}
