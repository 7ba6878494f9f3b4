/*
 * Caches shared-file records, such as file id, name, directory, type, status, local path and file
 * type, in a SQLite table with no primary key. Inserting and updating both delete any row with the
 * same file id before writing, which keeps at most one row per id on those paths. The directory
 * queries turn each matching row into a ShareFile by fixed column index and return null rather
 * than an empty list when nothing matches. queryPath reads a single column. The data methods are
 * synchronized on the single instance, and insert and update call deleteShareFile while holding
 * that same lock.
 */
package com.dravivan.basePro.service.database.org;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.sharefile.ShareFile;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ShareFileTable implements TableProtocol {

    private static final String TAG = ShareFileTable.class.getSimpleName();


    /**
     * The table name differs from the class name.
     */
    private static final String TABLE_NAME = "TB_OrgShareFileTable";

    private static final String FILE_ID = "FILE_ID";
    private static final String FILE_LOCALE_NAME = "FILE_LOCALE_NAME";
    private static final String DIR_ID = "DIR_ID";
    private static final String TYPE = "TYPE";
    private static final String STATUS = "STATUS";
    private static final String LOCAL_PATH = "LOCAL_PATH";
    private static final String FILE_TYPE = "FILE_TYPE";

    /**
     * These positions follow the CREATE column order. There is no _ID column, so FILE_ID sits at
     * 0.
     */
    private static final int FILE_ID_INDEX = 0;
    private static final int FILE_LOCALE_NAME_INDEX = 1;
    private static final int DIR_ID_INDEX = 2;
    private static final int TYPE_INDEX = 3;
    private static final int STATUS_INDEX = 4;
    private static final int LOCAL_PATH_INDEX = 5;
    private static final int FILE_TYPE_INDEX = 6;



    /**
     * The only instance is the one created in getInstance.
     */
    private ShareFileTable() {
    }

    private static ShareFileTable instance;

    /**
     * Creates the instance lazily, and the static lock stops two threads from each creating one.
     */
    public static synchronized ShareFileTable getInstance() {
        if (instance == null) {
            instance = new ShareFileTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        // With no key or unique constraint, uniqueness of FILE_ID rests only on the
        // delete-before-insert in the write methods.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT, " +
                        "%s TEXT,%s TEXT,%s INTEGER,%s INTEGER,%s TEXT,%s INTEGER)",
                TABLE_NAME, FILE_ID, FILE_LOCALE_NAME, DIR_ID, TYPE, STATUS, LOCAL_PATH,FILE_TYPE);
        // As in the other table, the statement runs on DatabaseManager's database, not on the
        // argument.
        SQLiteDatabase database1 = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(TAG, sql);
        database1.execSQL(sql);

    }

    @Override
    public void updateTable(SQLiteDatabase database) {
        // Creates the table if needed, then adds FILE_TYPE to a table built before that column
        // existed. The check makes a repeat call a no-op.
        createTable(database);

        if(!DatabaseManager.fieldExist(database,TABLE_NAME,FILE_TYPE)){
            String sql = "alter table " + TABLE_NAME + " add " + FILE_TYPE + " INTEGER";
            database.execSQL(sql);
        }

    }

    /**
     * Replaces any row for this id. The delete and the insert run as two separate statements.
     */
    public synchronized void insertShareFile(ShareFile shareFile) {
        deleteShareFile(shareFile.getId());
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        // The format has only %s fields, so the default locale does not change the SQL.
        String insertSql = String.format("insert into %s(%s,%s,%s,%s,%s,%s,%s) values(?,?,?,?," +
                        "?,?,?)", TABLE_NAME,
                FILE_ID,
                FILE_LOCALE_NAME,
                DIR_ID,
                TYPE,
                STATUS,
                LOCAL_PATH,
                FILE_TYPE);

        database.execSQL(insertSql,new Object[]{shareFile.getId(),
                shareFile.getName(),
                shareFile.getDirId(),
                shareFile.getType(),
                shareFile.getStatus(),
                shareFile.getLocalPath(),
                shareFile.getFileType()});
    }

    /**
     * Behaves exactly like insertShareFile: delete by id, then insert all seven fields.
     */
    public synchronized void updateShareFile(ShareFile shareFile) {
        deleteShareFile(shareFile.getId());
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        String insertSql = String.format("insert into %s(%s,%s,%s,%s,%s,%s,%s) values(?,?,?,?," +
                        "?,?,?)", TABLE_NAME,
                FILE_ID,
                FILE_LOCALE_NAME,
                DIR_ID,
                TYPE,
                STATUS,
                LOCAL_PATH,
                FILE_TYPE);

        database.execSQL(insertSql,new Object[]{shareFile.getId(),
                shareFile.getName(),
                shareFile.getDirId(),
                shareFile.getType(),
                shareFile.getStatus(),
                shareFile.getLocalPath(),
                shareFile.getFileType()});
    }

    /**
     * Removes every row with this file id, and a missing id simply deletes nothing.
     */
    public synchronized void deleteShareFile(String fileId) {
        String delSql = String.format("delete from %s where %s=?", TABLE_NAME,
                FILE_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        database.execSQL(delSql, new Object[]{fileId});
    }

    /**
     * Returns all files in one directory, or null when none match.
     */
    public synchronized List<ShareFile> queryLocalFilesByDir(String dirId) {
        String sql = String.format("select * from %s where %s=?", TABLE_NAME,
                DIR_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, new String[]{dirId});

        // The list is created only after moveToFirst finds a row, which is why an empty result
        // comes back as null.
        List<ShareFile> shareFiles = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    shareFiles = new ArrayList<>();
                    do {
                        ShareFile shareFile = new ShareFile();
                        shareFile.setId(cursor.getString(FILE_ID_INDEX));
                        shareFile.setName(cursor.getString(FILE_LOCALE_NAME_INDEX));
                        shareFile.setDirId(cursor.getString(DIR_ID_INDEX));
                        shareFile.setType(cursor.getInt(TYPE_INDEX));
                        shareFile.setStatus(cursor.getInt(STATUS_INDEX));
                        shareFile.setLocalPath(cursor.getString(LOCAL_PATH_INDEX));
                        shareFile.setFileType(cursor.getInt(FILE_TYPE_INDEX));
                        shareFiles.add(shareFile);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return shareFiles;
    }

    /**
     * Restricted to rows whose TYPE is 1. Otherwise the row mapping and the null-on-empty rule
     * match queryLocalFilesByDir.
     */
    private List<ShareFile> queryDownloadFileListByDir(String dirId) {
        String sql = String.format("select * from %s where %s=? and %s=?", TABLE_NAME,
                DIR_ID, TYPE);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        // The type is passed as the text "1". SQLite's INTEGER affinity on TYPE makes it compare
        // as the number 1.
        Cursor cursor = database.rawQuery(sql, new String[]{dirId, String.valueOf(1)});

        List<ShareFile> shareFiles = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    shareFiles = new ArrayList<>();
                    do {
                        ShareFile shareFile = new ShareFile();
                        shareFile.setId(cursor.getString(FILE_ID_INDEX));
                        shareFile.setName(cursor.getString(FILE_LOCALE_NAME_INDEX));
                        shareFile.setDirId(cursor.getString(DIR_ID_INDEX));
                        shareFile.setType(cursor.getInt(TYPE_INDEX));
                        shareFile.setStatus(cursor.getInt(STATUS_INDEX));
                        shareFile.setLocalPath(cursor.getString(LOCAL_PATH_INDEX));
                        shareFile.setFileType(cursor.getInt(FILE_TYPE_INDEX));
                        shareFiles.add(shareFile);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return shareFiles;
    }

    /**
     * Matches TYPE equal to 2 and STATUS other than 2. For dirId "d1" this means DIR_ID='d1' and
     * TYPE=2 and STATUS!=2, so a row with type 2 and status 0 is returned.
     */
    public synchronized List<ShareFile> queryUpFailureFileListByDir(String dirId) {
        String sql = String.format("select * from %s where %s=? and %s=? and %s!=?", TABLE_NAME,
                DIR_ID, TYPE, STATUS);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, new String[]{dirId, String.valueOf(2), String.valueOf(2)});

        List<ShareFile> shareFiles = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    shareFiles = new ArrayList<>();
                    do {
                        ShareFile shareFile = new ShareFile();
                        shareFile.setId(cursor.getString(FILE_ID_INDEX));
                        shareFile.setName(cursor.getString(FILE_LOCALE_NAME_INDEX));
                        shareFile.setDirId(cursor.getString(DIR_ID_INDEX));
                        shareFile.setType(cursor.getInt(TYPE_INDEX));
                        shareFile.setStatus(cursor.getInt(STATUS_INDEX));
                        shareFile.setLocalPath(cursor.getString(LOCAL_PATH_INDEX));
                        shareFile.setFileType(cursor.getInt(FILE_TYPE_INDEX));
                        shareFiles.add(shareFile);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return shareFiles;
    }

    /**
     * 查询本地文件路径
     */
    public synchronized String queryPath(String fileId) {
        // Selects only LOCAL_PATH, so the value is read at index 0, not LOCAL_PATH_INDEX.
        String sql = String.format("select %s from %s where %s=?",
                LOCAL_PATH,
                TABLE_NAME,
                FILE_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, new String[]{fileId});

        // Stays null when no row matches. Otherwise it takes the first row's path, which may
        // itself be null.
        String path = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return path;
    }

}
