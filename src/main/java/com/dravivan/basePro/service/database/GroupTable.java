/*
 * Stores groups keyed by a text id, with a name, the sponsor's id and name, a temporary flag and a
 * pinned-chat timestamp. insertGroup replaces a group by deleting it and then inserting all
 * columns by position. insertGroups adds many groups in one transaction, and delGroup removes
 * every group flagged temporary. The read methods map rows into GroupEntity by column position,
 * always set tmp to false, and do not read the timestamp. All calls go through one lazily created
 * instance.
 */
package com.dravivan.basePro.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.entity.GroupEntity;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * 群组表
 */
public class GroupTable implements TableProtocol {

    /******************************table define*****************************/
    static final String TABLE_NAME = "GroupTable";

    private static final String GROUP_ID_4        = "GROUP_ID";
    private static final String GROUP_NAME_4      = "GROUP_NAME";
    private static final String SPONSOR_ID_4      = "SPONSOR_ID";
    private static final String SPONSOR_NAME_4    = "SPONSOR_NAME";
    private static final String IS_TMP_4		  = "IS_TMP";
    private static final String CHAT_TOP_TIMESTAMP = "CHAT_TOP_TIMESTAMP";

    /**
     * Column positions for "select *" rows and for the positional insert in insertGroup; they must
     * follow the CREATE TABLE order.
     */
    private static final int GROUP_ID_INDEX_4         	= 0;
    private static final int GROUP_NAME_INDEX_4       	= 1;
    private static final int SPONSOR_ID_INDEX_4       	= 2;
    private static final int SPONSOR_NAME_INDEX_4     	= 3;
    private static final int IS_TMP_INDEX_4				= 4;
    private static final int CHAT_TOP_TIMESTAMP_INDEX 	= 5;


    private static final String TAG = GroupTable.class.getSimpleName();

    private static GroupTable instance;

    public static synchronized GroupTable getInstance() {
        if (instance == null) {
            instance = new GroupTable();
        }
        return instance;
    }
    private GroupTable() {
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // GROUP_ID is a text primary key, so each group appears once; IS_TMP defaults to 0, and
        // CHAT_TOP_TIMESTAMP has no default.
        String sql = String.format(
                Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT NOT NULL, %s INTEGER NOT NULL, %s TEXT, %s INTEGER DEFAULT 0, %s TEXT)", TABLE_NAME, GROUP_ID_4, GROUP_NAME_4, SPONSOR_ID_4, SPONSOR_NAME_4,IS_TMP_4,CHAT_TOP_TIMESTAMP);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * 更新群组的置顶时间戳
     */
    public void updateTopTimestamp(String timestamp, String gid){
        // Sets the pinned-chat timestamp of one group; an unknown gid matches no row and nothing
        // changes.
        String sql = String.format(Locale.getDefault(), "update %s set %s=? where %s=?", TABLE_NAME, CHAT_TOP_TIMESTAMP, GROUP_ID_4);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql, new Object[]{String.valueOf(timestamp), String.valueOf(gid)});
    }

    /**
     * 创建群聊
     */
    public void insertGroup(String gid, String gname, int sponsorId, String sponsorName, boolean tmp) {
        // 将原先存在的数据先删除
        delGroupById(gid);

        // The insert lists no columns, so values go in CREATE TABLE order. Sponsor id and the flag
        // (1 for tmp, 0 otherwise) are formatted into the SQL, and the top timestamp starts as 0.
        // The id, name and sponsor name are bound as parameters.
        String sql = String.format(
                Locale.US,
                "insert into %s values (?, ?, %d , ?, %d,%s)",
                TABLE_NAME, sponsorId, tmp ? 1 : 0,"0"
        );
        Object[] objs = new Object[]{String.valueOf(gid), gname, sponsorName};

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.d(getClass().getName(), sql);
        database.execSQL(sql, objs);
    }

    public void insertGroup(GroupEntity entry) {

        // Copies each field of the entity into the parameter-based insert, so an existing group
        // with the same id is replaced.
        insertGroup(entry.getGroupId(), entry.getGroupName(), entry.getSponsorId(), entry.getSponsorName(), entry.isTmp());
    }

    public void insertGroups(List<GroupEntity> list) {
        // Null or empty input returns early, before any transaction starts.
        if (list == null || list.isEmpty()) {
            return;
        }
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        try
        {
            database.beginTransaction();
            // One ContentValues is reused and cleared for each group, so values from one group
            // never carry over to the next.
            ContentValues values = new ContentValues();
            for(int i = 0; i < list.size();i ++)
            {
                values.clear();
                GroupEntity entry = list.get(i);
                values.put(GROUP_ID_4, entry.getGroupId());
                values.put(GROUP_NAME_4, entry.getGroupName());
                values.put(SPONSOR_ID_4, entry.getSponsorId());
                values.put(SPONSOR_NAME_4, entry.getSponsorName());
                values.put(IS_TMP_4, (entry.isTmp() ? 1 : 0));

                // SQLiteDatabase.insert returns -1 instead of throwing when the primary key
                // already exists. A duplicate id is therefore skipped, the stored row keeps its
                // values, and the rest of the batch still commits. CHAT_TOP_TIMESTAMP is not set
                // here, so it starts NULL.
                database.insert(TABLE_NAME, null, values);
            }
            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }
    }

    public void delGroupById(String id) {

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        String sql = String.format(
                Locale.getDefault(),
                "delete from %s where %s = ?", TABLE_NAME, GROUP_ID_4);
        LogUtil.printInfo(getClass().getName(), sql);

        database.execSQL(sql, new Object[]{String.valueOf(id)});
    }

    /**
     * Deletes every group whose IS_TMP is 1, meaning those inserted with tmp true.
     */
    public void delGroup() {

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        String sql = String.format(
                Locale.US,
                "delete from %s where %s = %d", TABLE_NAME, IS_TMP_4, 1);
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

    /**
     * 查询所有群组
     */
    public void queryGroups(List<GroupEntity> list) {
        final String sql = String.format(Locale.getDefault(), "select * from %s ", TABLE_NAME);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    GroupEntity entry = new GroupEntity();
                    entry.setGroupId(cursor.getString(GROUP_ID_INDEX_4));
                    entry.setGroupName(cursor.getString(GROUP_NAME_INDEX_4));
                    entry.setSponsorId(cursor.getInt(SPONSOR_ID_INDEX_4));
                    entry.setSponsorName(cursor.getString(SPONSOR_NAME_INDEX_4));
                    entry.setTmp(false);
                    list.add(entry);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
    }

    /**
     * True only when the group's row has idMy as its sponsor id; false for an unknown group or a
     * null cursor.
     */
    public boolean isGroupOwner(String groupId, int idMy) {
        final String sql = String.format(
                Locale.US,
                "select count(*) from %s where %s = ? and %s = %d",
                TABLE_NAME, GROUP_ID_4, SPONSOR_ID_4, idMy
        );

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(groupId)});
        boolean ret = false;
        if (c != null) {
            if (c.moveToFirst()) {
                if (c.getInt(0) > 0) {
                    ret = true;
                } else {
                    ret = false;
                }
            }

            c.close();
        }

        return ret;
    }

    /**
     * Returns null when no group has this id; otherwise an entity with tmp false and no timestamp.
     */
    public GroupEntity queryGroupEntry(String id) {

        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ?", TABLE_NAME, GROUP_ID_4);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(id)});
        GroupEntity entry = null;
        if (c != null) {
            if (c.getCount() > 0 && c.moveToFirst()) {
                entry = new GroupEntity();
                entry.setGroupId(c.getString(GROUP_ID_INDEX_4));
                entry.setGroupName(c.getString(GROUP_NAME_INDEX_4));
                entry.setSponsorId(c.getInt(SPONSOR_ID_INDEX_4));
                entry.setSponsorName(c.getString(SPONSOR_NAME_INDEX_4));
                entry.setTmp(false);
            }
            c.close();
        }
        return entry;
    }

    /**
     * groupId确定的group是否存在
     */
    public boolean groupExist(String id) {

        String sql = String.format(Locale.getDefault(), "select count(*) from %s where %s = ?", TABLE_NAME, GROUP_ID_4);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(id)});
        boolean ret = false;
        if (c != null) {
            if (c.moveToFirst()) {
                if (c.getInt(0) > 0) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
            c.close();
        }
        return ret;
    }
}
