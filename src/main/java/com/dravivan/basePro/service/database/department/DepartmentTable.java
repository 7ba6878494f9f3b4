/*
 * Caches an enterprise's departments in a table of department id, name and enterprise id, and
 * keeps StuffTable's member rows in step with it. insertDepartments deletes and then inserts each
 * department under its enterprise and department ids, and passes the members on to StuffTable when
 * the department has any. deleteDepartment removes both the department row and its members.
 * queryDepartments reads the departments in rowid order and fills each entity's member list from
 * StuffTable while the cursor is still open.
 */
package com.dravivan.basePro.service.database.department;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.department.DepartmentEntity;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * <pre>
 *       部门列表数据表
 * </pre>
 * One row per department of an enterprise. The members of each department are kept in
 * StuffTable under the same enterprise and department ids.
 */
public class DepartmentTable implements TableProtocol {

    /**
     * Log tag used by queryDepartments; the write methods log under the full class name.
     */
    private static final String TAG = DepartmentTable.class.getSimpleName();

    static final String TABLE_NAME = "DepartmentTable";

    private static final String DEPARTMENT_ID = "DEPARTMENT_ID";
    private static final String DEPARTMENT_NAME = "DEPARTMENT_NAME";
    private static final String ENTERPRISE_ID = "ENTERPRISE_ID";

    /**
     * Positions in the createTable column order, read from "select *"; the third column,
     * ENTERPRISE_ID, is not read back into the entity.
     */
    private static final int DEPARTMENT_ID_INDEX = 0;
    private static final int DEPARTMENT_NAME_INDEX = 1;

    private static DepartmentTable instance;

    private DepartmentTable() {
    }

    public static synchronized DepartmentTable getInstance() {
        if (instance == null) {
            instance = new DepartmentTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // The table has no primary key or unique constraint, so a department stays single per
        // enterprise only because insertDepartments deletes before it inserts.
        String ddl = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT NOT NULL, %s TEXT, "
                + "%s TEXT)", TABLE_NAME, DEPARTMENT_ID, DEPARTMENT_NAME, ENTERPRISE_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), ddl);
        database.execSQL(ddl);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Stores each department of the enterprise, replacing a stored one with the same id. A
     * department that comes with members replaces its members in StuffTable; one without keeps
     * the stored members.
     */
    public synchronized void insertDepartments(List<DepartmentEntity> departments, String enterpriseId) {
        // Both statements are built once and reused for each department in the loop.
        String deleteSql = String.format(Locale.getDefault(), "delete from %s where %s = ? and %s = ?",
                TABLE_NAME, DEPARTMENT_ID, ENTERPRISE_ID);
        String insertSql = String.format(Locale.getDefault(), "insert into %s (%s, %s, %s) values (?, ?, ?)",
                TABLE_NAME, DEPARTMENT_ID, DEPARTMENT_NAME, ENTERPRISE_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), insertSql);
        for (DepartmentEntity department : departments) {
            // Removes any stored row of this department in this enterprise first, so the insert
            // that follows leaves exactly one.
            database.execSQL(deleteSql, new Object[]{department.getDepartmentId(), String.valueOf(enterpriseId)});
            database.execSQL(insertSql, new Object[]{department.getDepartmentId(), department.getDepartmentName(),
                    String.valueOf(enterpriseId)});
            // getStuffs() must return a list; an empty one leaves the stored members as they are.
            if (!department.getStuffs().isEmpty()) {
                StuffTable.getInstance().clearAndinsertStuffs(department.getStuffs(),
                        department.getDepartmentId(), enterpriseId);
            }
        }
    }

    /**
     * Removes the department and its members.
     */
    public synchronized void deleteDepartment(String enterpriseId, String departmentId) {
        // Matches both enterprise and department, so a department id used in another enterprise
        // keeps its row.
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ? and %s = ?",
                TABLE_NAME, ENTERPRISE_ID, DEPARTMENT_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql, new Object[]{String.valueOf(enterpriseId), departmentId});
        // Members are cleared even when no department row matched.
        StuffTable.getInstance().clearAllStuffs(enterpriseId, departmentId);
    }

    /**
     * Appends the enterprise's departments in the order they were stored, each with its members
     * from StuffTable.
     */
    public synchronized void queryDepartments(List<DepartmentEntity> departments, String enterpriseId) {
        // rowid follows insertion order; a department stored again is deleted and inserted anew,
        // so it moves to the end of the list.
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? order by rowid",
                TABLE_NAME, ENTERPRISE_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(TAG, sql);
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(enterpriseId)});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DepartmentEntity department = new DepartmentEntity();
                    department.setDepartmentId(cursor.getString(DEPARTMENT_ID_INDEX));
                    department.setDepartmentName(cursor.getString(DEPARTMENT_NAME_INDEX));
                    // One StuffTable query runs for each department, filling the entity's own
                    // member list in place.
                    StuffTable.getInstance().queryStuffs(department.getStuffs(), department.getDepartmentId(),
                            enterpriseId);
                    departments.add(department);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
