/*
 * Stores the file attachments of each organization in a SQLite table, with one row per file keyed
 * by the organization id. One shared instance creates the table. Callers replace an organization's
 * attachment set with insertAttachs, which first clears the old rows through delAttachByShareId,
 * and read it back with queryAttachs into a list they supply. The index constants depend on the
 * column order fixed in createTable.
 */
package com.dravivan.basePro.service.database.org;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

public class OrgAttachTable implements TableProtocol {

    static final String TABLE_NAME_ATTACH = "TB_ORG_ATTACH_TABLE";

    private static final String SHARE_ATTACH_ID = "ATTACH_ID";
    private static final String ORG_ID = "ORG_ID";
    private static final String SHARE_ATTACH_FILE_ID = "ATTACH_FILE_ID";
    private static final String SHARE_ATTACH_FILE_TYPE = "ATTACH_FILE_TYPE";
    private static final String SHARE_ATTACH_FILE_DURATION = "ATTACH_FILE_DURATION";

    /**
     * Positions within a "select *" row, following createTable's column order: row id 0,
     * organization id 1, then file id, type and duration at 2 to 4.
     */
    private static final int SHARE_ATTACH_ID_INDEX = 0;
    private static final int ORG_ID_INDEX = 1;
    private static final int SHARE_ATTACH_FILE_ID_INDEX = 2;
    private static final int SHARE_ATTACH_FILE_TYPE_INDEX = 3;
    private static final int SHARE_ATTACH_FILE_DURATION_INDEX = 4;

    private static OrgAttachTable instance;

    public synchronized static OrgAttachTable getInstance() {
        if(instance == null) {
            instance = new OrgAttachTable();
        }
        return instance;
    }

    private OrgAttachTable(){}

    @Override
    public void createTable(SQLiteDatabase db) {
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL, %s TEXT NOT NULL, %s INTEGER, %s TEXT)",
                TABLE_NAME_ATTACH,
                SHARE_ATTACH_ID,
                ORG_ID,
                SHARE_ATTACH_FILE_ID,
                SHARE_ATTACH_FILE_TYPE,
                SHARE_ATTACH_FILE_DURATION
        );
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Replaces every row for the id. Three files for id "7" leave exactly three rows for "7", and
     * an empty list leaves none. The nested call to the synchronized delete reenters the same
     * lock.
     */
    public synchronized void insertAttachs(String id, List<FileParam> attachEntryList) {

        delAttachByShareId(id);
        String sql = String.format(Locale.getDefault(),
                "insert into %s (%s,%s,%s,%s) values (?, ?, ?, ?)",
                TABLE_NAME_ATTACH,
                ORG_ID,
                SHARE_ATTACH_FILE_ID,
                SHARE_ATTACH_FILE_TYPE,
                SHARE_ATTACH_FILE_DURATION
        );
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        for(int i = 0; i < attachEntryList.size(); i++) {
            FileParam attachEntry = attachEntryList.get(i);
            database.execSQL(sql, new String[]{
                    id,
                    attachEntry.getFileId(),
                    String.valueOf(attachEntry.getFileType()),
                    String.valueOf(attachEntry.getDuration())
            });
        }

    }

    /**
     * Appends to the caller's list without clearing it. Only the file id, type and duration are
     * filled in.
     */
    public synchronized void queryAttachs(String id, List<FileParam> attachEntryList) {

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(),
                "select * from %s where %s = ?",
                TABLE_NAME_ATTACH,
                ORG_ID
        );
        LogUtil.printInfo(getClass().getName(), sql);

        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
        try{
            if(cursor != null && cursor.moveToFirst()) {
                do{
                    FileParam attachEntry =new FileParam();
                    attachEntry.setFileId(cursor.getString(SHARE_ATTACH_FILE_ID_INDEX));
                    attachEntry.setFileType(cursor.getInt(SHARE_ATTACH_FILE_TYPE_INDEX));
                    attachEntry.setDuration(cursor.getInt(SHARE_ATTACH_FILE_DURATION_INDEX));
                    attachEntryList.add(attachEntry);
                }while (cursor.moveToNext());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

    }

    /**
     * Removes every row whose organization id equals the argument. If no row matches, nothing is
     * deleted.
     */
    public synchronized void delAttachByShareId(String id) {
        String sql = String.format(Locale.getDefault(),
                "delete from %s where %s = ?",
                TABLE_NAME_ATTACH,
                ORG_ID
        );

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql, new Object[]{String.valueOf(id)});
    }

}
