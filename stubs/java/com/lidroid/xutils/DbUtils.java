/*
 * Maps entity classes to SQLite tables by reflection: every public operation first runs CREATE
 * TABLE IF NOT EXISTS for the type, then writes rows field by field through replace or reads them
 * back into new instances through query.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small stand-in replacement for the xUtils ORM (doing the real work over android.database.sqlite).
 * An entity class is kept in the table named by its @Table (else its simple name); every
 * non-static, non-transient field is a column, named by its @Column (else the field name), and
 * the field "id" (declared in the class or a superclass) is the INTEGER PRIMARY KEY AUTOINCREMENT.
 * A table is created on first use, and create gives one instance per database file.
 * saveOrUpdate writes with "replace into", so a row that holds the same id or the same value of a
 * @Unique column is replaced.
 */
public class DbUtils {

    private static final String TAG = "DbUtils";
    private static final String ID = "id";
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /** Opens (or creates) the database file dbName in the app's private database folder. */
    public static DbUtils create(Context context, String dbName) {
        return create(context.getApplicationContext().getDatabasePath(dbName));
    }

    /** Opens (or creates) the database file dbName in the folder dbDir. */
    public static DbUtils create(Context context, String dbDir, String dbName) {
        return create(new File(dbDir, dbName));
    }

    /** One instance per database file, as long as its database stays open. */
    private static synchronized DbUtils create(File file) {
        String path = file.getAbsolutePath();
        DbUtils dbUtils = INSTANCES.get(path);
        if (dbUtils == null || !dbUtils.database.isOpen()) {
            file.getParentFile().mkdirs();
            dbUtils = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
            INSTANCES.put(path, dbUtils);
        }
        return dbUtils;
    }

    /** When true, saveOrUpdateAll writes all its rows in one transaction. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    /** When true, every SQL statement is logged. */
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void saveOrUpdate(Object entity) throws DbException {
        try {
            createTableIfNotExist(entity.getClass());
            replace(entity);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            createTableIfNotExist(entities.get(0).getClass());
            if (allowTransaction) {
                database.beginTransaction();
            }
            try {
                for (Object entity : entities) {
                    replace(entity);
                }
                if (allowTransaction) {
                    database.setTransactionSuccessful();
                }
            } finally {
                if (allowTransaction) {
                    database.endTransaction();
                }
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        try {
            createTableIfNotExist(entityType);
            String sql = "delete from " + tableName(entityType);
            debugSql(sql);
            database.execSQL(sql);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Every row that the selector matches, or an empty list. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector, 0);
    }

    /** The first row that the selector matches, or null. */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<Object> list = query(selector, 1);
        return list.isEmpty() ? null : (T) list.get(0);
    }

    /** Runs the query as given; the caller closes the cursor. */
    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        try {
            debugSql(sqlInfo.getSql());
            return database.rawQuery(sqlInfo.getSql(), sqlInfo.getBindArgsAsStrings());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private List<Object> query(Selector selector, int limit) throws DbException {
        Class<?> type = selector.getEntityType();
        List<Object> result = new ArrayList<Object>();
        Cursor cursor = null;
        try {
            createTableIfNotExist(type);
            SqlInfo info = selector.toSqlInfo(tableName(type), limit);
            debugSql(info.getSql());
            cursor = database.rawQuery(info.getSql(), info.getBindArgsAsStrings());
            List<Field> fields = columnFields(type);
            while (cursor.moveToNext()) {
                Object entity = type.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(columnName(field));
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                }
                result.add(entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private void replace(Object entity) throws Exception {
        ContentValues values = new ContentValues();
        Field idField = null;
        for (Field field : columnFields(entity.getClass())) {
            String name = columnName(field);
            Object value = field.get(entity);
            if (ID.equals(name)) {
                idField = field;
                // an unset id lets SQLite assign the next one
                if (value == null || ((Number) value).longValue() == 0) {
                    continue;
                }
            }
            put(values, name, value);
        }
        String table = tableName(entity.getClass());
        if (debug) {
            Log.d(TAG, "replace into " + table + " " + values);
        }
        long rowId = database.replaceOrThrow(table, null, values);
        if (idField != null) {
            if (idField.getType() == long.class || idField.getType() == Long.class) {
                idField.set(entity, rowId);
            } else {
                idField.set(entity, (int) rowId);
            }
        }
    }

    private void createTableIfNotExist(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type)).append(" (");
        boolean first = true;
        for (Field field : columnFields(type)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            String name = columnName(field);
            sql.append(name).append(' ');
            if (ID.equals(name)) {
                sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
                continue;
            }
            sql.append(sqlType(field.getType()));
            if (field.getAnnotation(Unique.class) != null) {
                sql.append(" UNIQUE");
            }
        }
        sql.append(')');
        debugSql(sql.toString());
        database.execSQL(sql.toString());
    }

    private static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    private static String columnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column != null ? column.column() : field.getName();
    }

    /** The column fields of the class and its superclasses, superclass fields first. */
    private static List<Field> columnFields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        if (type.getSuperclass() != null && type.getSuperclass() != Object.class) {
            fields.addAll(columnFields(type.getSuperclass()));
        }
        for (Field field : type.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return "INTEGER";
    }

    private static void put(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Boolean) {
            values.put(name, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(name, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(name, ((Number) value).longValue());
        } else {
            values.put(name, String.valueOf(value));
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        if (type == byte.class || type == Byte.class) return (byte) cursor.getInt(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        return cursor.getString(index);
    }

    private void debugSql(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }
}
