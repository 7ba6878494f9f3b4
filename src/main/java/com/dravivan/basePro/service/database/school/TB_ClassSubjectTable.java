/*
 * Keeps each class's subject list as rows of class id and subject with no key. A class's list is
 * replaced as a whole and read back in the order it was stored, through one lazily created
 * singleton whose public methods lock on that object.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * 班级课程表: the subjects of each class, one row per subject, kept in the order the server gave.
 */
public class TB_ClassSubjectTable implements TableProtocol {

    static final String TABLE_NAME = "TB_ClassSubject";
    private static final String CLASS_ID = "CLASS_ID";
    private static final String SUBJECT = "SUBJECT";

    private static TB_ClassSubjectTable instance;

    private TB_ClassSubjectTable() {
    }

    public static synchronized TB_ClassSubjectTable getInstance() {
        if (instance == null) {
            instance = new TB_ClassSubjectTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // There is no key or unique constraint, so a subject repeated in a list is stored, and
        // read back, once per occurrence.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT, %s TEXT)",
                TABLE_NAME, CLASS_ID, SUBJECT);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Replaces the class's subjects with the given ones in one transaction. A null list only clears
     * them.
     */
    public synchronized void insertClass(String classId, List<String> subjects) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // The delete and all the inserts commit together. If any statement throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back, so the old subjects
        // stay.
        db.beginTransaction();
        try {
            String delSql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, CLASS_ID);
            db.execSQL(delSql, new Object[]{classId});
            // An empty list, like null, leaves the class with no subjects.
            if (subjects != null) {
                String sql = String.format(Locale.getDefault(), "insert into %s (%s, %s) values (?, ?)", TABLE_NAME, CLASS_ID, SUBJECT);
                for (String subject : subjects) {
                    db.execSQL(sql, new Object[]{classId, subject});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Appends the class's subjects to list, which is not cleared first.
     */
    public synchronized void querySubjects(List<String> list, String classId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // SQLite gives each new row a rowid one above the current largest, so ordering by rowid
        // returns the subjects as insertClass stored them; for example, [Math, Art] comes back as
        // Math, then Art.
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ? order by rowid", SUBJECT, TABLE_NAME, CLASS_ID);
        Cursor cursor = db.rawQuery(sql, new String[]{classId});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // A class with no rows adds nothing, so list stays as it was.
                    list.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
    }
}
