/*
 * Stores share-circle posts in one SQLite table keyed by the share id, and rebuilds
 * ShareCircleEntity objects from its rows. One shared instance comes from getInstance, and most of
 * its public methods are synchronized on it. insertShare and insertShares take a type that picks
 * which of three index columns receives the entity's index: the general feed, own shares or
 * favourites. The paged queryShares reads back by that same column. Every full-row read goes
 * through loadAnShareData, which reads fixed column positions and then fills attachments and
 * praises from ShareAttachTable and SharePariseTable; new inserts and deletes also touch
 * ShareAttachTable.
 */
package com.dravivan.basePro.service.database.circle;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.Interface.IIndexBean;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * Runs all SQL against the database returned by DatabaseManager.getInstance().getDatabase(); the
 * SQLiteDatabase passed in is used only by updateTable.
 */
public class ShareTable implements TableProtocol {

    private static final String TAG = ShareTable.class.getSimpleName();
    /**
     * Created lazily by getInstance and never replaced, so every caller shares the same monitor
     * used by the synchronized methods.
     */
    private static ShareTable instance;

    /**
     * Each *_INDEX constant is the position of its column in a "select *" row, counted in
     * createTable's column order (SHARE_ID is 0 and FORWARD_TITLE is 22); loadAnShareData depends
     * on these positions matching.
     */
    private static final String TABLE_NAME_SHARE = "TB_ShareTable";
    private static final String SHARE_ID = "SHARE_ID";
    private static final int SHARE_ID_INDEX = 0;
    private static final String SHARE_USER_ID = "USER_ID";
    private static final int SHARE_USER_ID_INDEX = 1;
    private static final String SHARE_TITLE = "SHARE_TITLE";
    private static final int SHARE_TITLE_INDEX = 2;
    private static final String SHARE_CONTENT = "SHARE_CONTENT";
    private static final int SHARE_CONTENT_INDEX = 3;
    private static final String SHARE_LINK_URL = "LINK_URL";
    private static final int SHARE_LINK_INDEX = 4;
    private static final String SHARE_SROUCEFROM = "SROUCEFROM";
    private static final int SHARE_SROUCEFROM_INDEX = 5;
    private static final String SHARE_SROUCEFROMNO = "SROUCEFROMNO";
    private static final int SHARE_SROUCEFROMNO_INDEX = 6;
    private static final String SHARE_SROUCEFROMNAME = "SROUCEFROMNAME";
    private static final int SHARE_SROUCEFROMNAME_INDEX = 7;
    private static final String SHARE_TIMESTAMP = "TIMESTAMP";
    private static final int SHARE_TIMESTAMP_INDEX = 8;
    private static final String SHARE_PRAISE_COUNT = "PRAISE_COUNT";
    private static final int SHARE_PRAISE_COUNT_INDEX = 9;
    private static final String SHARE_IS_COLLECTED = "IS_COLLECTED";
    private static final int SHARE_IS_COLLECTED_INDEX = 10;
    /**
     * READ_STATUS sits at position 11 but has no index constant because no row reader reads it;
     * only updateReadStatus and hasUnReadMsg use it, through SQL.
     */
    private static final String READ_STATUS = "READ_STATUS";
    private static final String SRC_CONTENT_ID = "SRC_CONTENT_ID";
    private static final int SRC_CONTENT_ID_INDEX = 12;
    private static final String SHARE_FCONTENT = "FCONTENT_ID";
    private static final int SHARE_FCONTENT_INDEX = 13;
    /**
     * SHARE_INDEX, MY_SHARE_IDX and MY_FAV_SHARE_IDX are three separate orderings of the same
     * rows; a value of 0 or below keeps a row out of that list in the paged queryShares.
     */
    private static final String SHARE_INDEX = "SHARE_INDEX";
    private static final int SHARE_INDEX_INDEX = 14;

    private static final String FLAG_CONTENT = "FLAG_CONTENT";
    private static final int FLAG_CONTENT_INDEX = 15;
    private static final String FLAG_DELETE = "FLAG_DELETE";
    private static final int FLAG_DELETE_INDEX = 16;
    private static final String FLAG_PARISEME = "FLAG_PARISEME";
    private static final int FLAG_PARISEME_INDEX = 17;

    private static final String MY_SHARE_IDX = "MY_SHARE_IDX";
    private static final int MY_SHARE_IDX_INDEX = 18;

    private static final String MY_FAV_SHARE_IDX = "MY_FAV_SHARE_IDX";
    private static final int MY_FAV_SHARE_IDX_INDEX = 19;

    private static final String COMMENT_MAXINDEX = "COMMENT_MAXINDEX";
    private static final int COMMENT_MAXINDEX_INDEX = 20;

    private static final String LOGO = "LOGO";
    private static final int LOGO_INDEX = 21;

    private static final String FORWARD_TITLE = "FORWARD_TITLE";
    private static final int FORWARD_TITLE_INDEX = 22;


    /**
     * The IS_COLLECTED value that puts a row in the favourites list, as the lableType 3 page query
     * requires.
     */
    public final static int COLLECTED = 1;

    private ShareTable() {
    }

    /**
     * Synchronized so that two threads calling it at the same time cannot build two instances,
     * which would then lock on different monitors.
     */
    public static synchronized ShareTable getInstance() {
        if (null == instance) {
            instance = new ShareTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase database) {

        // Declares 23 columns in the same order as the *_INDEX constants; IS_COLLECTED is declared
        // with a default but no type, and TIMESTAMP is declared TEXT.
        String sql = String
                .format(Locale.getDefault(),
                        "CREATE TABLE IF NOT EXISTS %s "
                                + "(%s TEXT PRIMARY KEY, %s INTEGER default 0, %s TEXT, %s TEXT, %s TEXT, "
                                + "%s INTEGER,%s TEXT, %s  TEXT, %s TEXT, %s INTEGER default 0,"
                                + "%s default 0,%s INTEGER DEFAULT 0,%s TEXT,%s text,%s INTEGER,"
                                + "%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,"
                                + "%s INTEGER,%s TEXT,%s TEXT)",
                        TABLE_NAME_SHARE, SHARE_ID, SHARE_USER_ID, SHARE_TITLE,
                        SHARE_CONTENT, SHARE_LINK_URL, SHARE_SROUCEFROM,
                        SHARE_SROUCEFROMNO, SHARE_SROUCEFROMNAME,
                        SHARE_TIMESTAMP, SHARE_PRAISE_COUNT, SHARE_IS_COLLECTED,
                        READ_STATUS, SRC_CONTENT_ID, SHARE_FCONTENT, SHARE_INDEX,
                        FLAG_CONTENT, FLAG_DELETE, FLAG_PARISEME,
                        MY_SHARE_IDX, MY_FAV_SHARE_IDX, COMMENT_MAXINDEX,
                        LOGO, FORWARD_TITLE);

        // The statement runs on the manager's database, not on the database argument.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase database) {
        // Creating first makes an upgrade also work when the table is missing; on an existing
        // table the IF NOT EXISTS clause makes this a no-op, and the checks below add only what is
        // absent.
        createTable(database);
        // SQLite's ALTER TABLE ADD appends each new column at the end, so these checks follow
        // createTable's column order to keep the positions used by loadAnShareData. Every step is
        // guarded by fieldExist, so running the upgrade again changes nothing.
        if (!DatabaseManager.fieldExist(database, TABLE_NAME_SHARE, READ_STATUS)) {
            String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD %s INTEGER DEFAULT 0", TABLE_NAME_SHARE, READ_STATUS);
            database.execSQL(sql);
        }

        if (!DatabaseManager.fieldExist(database, TABLE_NAME_SHARE, SRC_CONTENT_ID)) {
            String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD %s TEXT", TABLE_NAME_SHARE, SRC_CONTENT_ID);
            database.execSQL(sql);
        }

        if (!DatabaseManager.fieldExist(database, TABLE_NAME_SHARE, SHARE_FCONTENT)) {
            String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD %s TEXT", TABLE_NAME_SHARE, SHARE_FCONTENT);
            database.execSQL(sql);
        }

        if (!DatabaseManager.fieldExist(database, TABLE_NAME_SHARE, SHARE_INDEX)) {
            String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD %s INTEGER default 0", TABLE_NAME_SHARE, SHARE_INDEX);
            database.execSQL(sql);
        }

        if (!DatabaseManager.fieldExist(database, TABLE_NAME_SHARE, FLAG_CONTENT)) {
            String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD %s INTEGER", TABLE_NAME_SHARE, FLAG_CONTENT);
            database.execSQL(sql);
        }

        if (!DatabaseManager.fieldExist(database, TABLE_NAME_SHARE, FLAG_DELETE)) {
            String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD %s INTEGER", TABLE_NAME_SHARE, FLAG_DELETE);
            database.execSQL(sql);
        }

        if (!DatabaseManager.fieldExist(database, TABLE_NAME_SHARE, FLAG_PARISEME)) {
            String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD %s INTEGER", TABLE_NAME_SHARE, FLAG_PARISEME);
            database.execSQL(sql);
        }

        if (!DatabaseManager.fieldExist(database, TABLE_NAME_SHARE, MY_SHARE_IDX)) {
            String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD %s INTEGER default 0", TABLE_NAME_SHARE, MY_SHARE_IDX);
            database.execSQL(sql);
        }

        if (!DatabaseManager.fieldExist(database, TABLE_NAME_SHARE, MY_FAV_SHARE_IDX)) {
            String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD %s INTEGER default 0", TABLE_NAME_SHARE, MY_FAV_SHARE_IDX);
            database.execSQL(sql);
        }

        if (!DatabaseManager.fieldExist(database, TABLE_NAME_SHARE, COMMENT_MAXINDEX)) {
            String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD %s INTEGER", TABLE_NAME_SHARE, COMMENT_MAXINDEX);
            database.execSQL(sql);
        }

        if (!DatabaseManager.fieldExist(database, TABLE_NAME_SHARE, LOGO)) {
            String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD %s TEXT", TABLE_NAME_SHARE, LOGO);
            database.execSQL(sql);
        }

        if (!DatabaseManager.fieldExist(database, TABLE_NAME_SHARE, FORWARD_TITLE)) {
            String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD %s TEXT", TABLE_NAME_SHARE, FORWARD_TITLE);
            database.execSQL(sql);
        }
    }


    /**
     * Inserts the share if its id is new, otherwise refreshes only the chosen index column and
     * USER_ID. For example, type 2 with index 5 and sponsor 42 on an existing row runs "update
     * TB_ShareTable set MY_SHARE_IDX =5,USER_ID=42 where SHARE_ID=?". Any exception is logged and
     * swallowed, so callers cannot tell whether the row was written.
     */
    public synchronized void insertShare(ShareCircleEntity shareEntity, int type) {

        // type 2 stores the index in the own-shares column, type 3 in the favourites column
        String strIndexName = SHARE_INDEX;
        // Any type other than 2 or 3 falls back to SHARE_INDEX.
        if (2 == type) {
            strIndexName = MY_SHARE_IDX;
        } else if (3 == type) {
            strIndexName = MY_FAV_SHARE_IDX;
        }

        // The insert covers 21 of the 23 columns: the chosen index column takes
        // shareEntity.getIndex(), and the other two index columns get their declared defaults.
        String sql = String.format("insert into " + TABLE_NAME_SHARE
                        + "(%s, %s, %s,%s, %s,%s,%s, %s,%s, %s, %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) "
                        + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                SHARE_ID, SHARE_USER_ID, SHARE_TITLE, SHARE_CONTENT, SHARE_LINK_URL,
                SHARE_SROUCEFROM, SHARE_SROUCEFROMNO, SHARE_SROUCEFROMNAME,
                SHARE_TIMESTAMP, SHARE_PRAISE_COUNT, SHARE_IS_COLLECTED,
                READ_STATUS, SRC_CONTENT_ID, SHARE_FCONTENT, FLAG_CONTENT, FLAG_DELETE,
                FLAG_PARISEME, strIndexName, COMMENT_MAXINDEX,LOGO,FORWARD_TITLE);

        String querySql = "select * from " + TABLE_NAME_SHARE + " where " + SHARE_ID + "=?";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            // Checks for an existing row with this id so a share seen again does not hit the
            // primary-key constraint on SHARE_ID.
            cursor = db.rawQuery(querySql, new String[]{shareEntity.getCircleId()});
            if (0 < cursor.getCount()) {
                // The index and user id are formatted into the SQL with %d, and Locale.US keeps
                // those digits ASCII whatever the device locale; title, content and the other
                // fields of an existing row are left as they were.
                String sqlUpdate = String.format(Locale.US, "update %s set %s =%d,%s=%d where %s=? ", TABLE_NAME_SHARE, strIndexName,
                        shareEntity.getIndex(), SHARE_USER_ID, shareEntity.getSponsorUserId(), SHARE_ID);
                db.execSQL(sqlUpdate, new Object[]{shareEntity.getCircleId()});
            } else {
                LogUtil.printInfo(getClass().getName(), sql);
                // The bound values follow the column list above one for one, with getIndex() in
                // the slot named strIndexName; moving either list without the other would put
                // values in the wrong columns.
                db.execSQL(
                        sql,
                        new Object[]{shareEntity.getCircleId(), shareEntity.getSponsorUserId(), shareEntity.getTitle(),
                                shareEntity.getpContent(), shareEntity.getLink(),
                                shareEntity.getFrom(), shareEntity.getFromNo(),
                                shareEntity.getFromName(), shareEntity.getSponsorTime(),
                                shareEntity.getzCount(), shareEntity.isCollected(),
                                shareEntity.getReadStatus(), shareEntity.getSrcContentId(),shareEntity.getfContnet(),
                                shareEntity.getFlagContent(), shareEntity.getFlagDelete(), shareEntity.getFlagPariseme(),
                                shareEntity.getIndex(),shareEntity.getCommentMaxIndex(),shareEntity.getLogo(),shareEntity.getForwardTitle()
                        }
                );
                // Attachments are written only when the share is first inserted; on the update
                // path they are left as stored.
                ShareAttachTable.getInstance().insertAttachs(shareEntity.getCircleId(),
                        shareEntity.getAttaths());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Runs every insertShare inside one transaction so the batch is committed in a single step.
     * Because insertShare catches its own exceptions, one failing share is logged and skipped, and
     * the rest still commit. A null list returns at once; an empty list commits an empty
     * transaction.
     */
    public synchronized void insertShares(List<ShareCircleEntity> shares, int type) {

        if (null == shares) {
            return;
        }

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.beginTransaction();
        try {
            for (ShareCircleEntity share : shares) {
                // insertShare is also synchronized on this instance; Java monitors are reentrant,
                // so calling it while already holding the lock does not block.
                insertShare(share, type);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the share row and then its attachments as two separate statements with no
     * transaction around them. String.valueOf turns a null id into the text "null", which matches
     * no row unless one has that id.
     */
    public synchronized void delShareById(String shareId) {
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME_SHARE,
                SHARE_ID);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql, new Object[]{String.valueOf(shareId)});
        ShareAttachTable.getInstance().delAttachByShareId(shareId);
    }

    /**
     * Empties the share table and then all attachment rows kept for shares.
     */
    public synchronized void delShares() {
        String sql = String.format(Locale.getDefault(), "delete from %s", TABLE_NAME_SHARE);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
        ShareAttachTable.getInstance().delAttachByShares();
    }

    /**
     * Appends every stored share to the caller's list without clearing it first, in whatever order
     * SQLite returns the rows.
     */
    public synchronized void queryShares(List<ShareCircleEntity> shares, long times) {
        String sql = "select * from " + TABLE_NAME_SHARE;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    shares.add(loadAnShareData(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Appends the shares of one user whose TIMESTAMP is greater than the given value, newest
     * first. Both values are bound as text.
     */
    public synchronized void queryUserShares(List<ShareCircleEntity> shares, int userId,
                                             long timesamp) {
        String sql = String
                .format(Locale.getDefault(), "select * from %s where %s>? and %s=? order by %s desc",
                        TABLE_NAME_SHARE, SHARE_TIMESTAMP, SHARE_USER_ID, SHARE_TIMESTAMP);

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(timesamp),
                String.valueOf(userId)});
        try {
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    shares.add(loadAnShareData(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Returns the matching share, or null when no row has that id or reading it fails.
     */
    public synchronized ShareCircleEntity queryShareById(String shareId) {

        ShareCircleEntity share = null;
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ?", TABLE_NAME_SHARE,
                SHARE_ID);

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(shareId)});
        try {
            if (null != cursor && cursor.moveToFirst()) {
                share = loadAnShareData(cursor);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }

        return share;

    }

    /**
     * Expects a cursor on a "select *" row of this table and reads by the fixed position
     * constants. READ_STATUS and the three index columns are not copied, which is why the paged
     * queryShares sets the share index itself. Each call also runs attachment and praise queries
     * for the row's id, so loading N rows makes 2N extra queries.
     */
    private ShareCircleEntity loadAnShareData(Cursor cursor) {

        ShareCircleEntity share = new ShareCircleEntity();
        share.setCircleId(cursor.getString(SHARE_ID_INDEX));
        share.setSponsorUserId(cursor.getInt(SHARE_USER_ID_INDEX));
        share.setpContent(cursor.getString(SHARE_CONTENT_INDEX));
        share.setfContnet(cursor.getString(SHARE_FCONTENT_INDEX));
        share.setLink(cursor.getString(SHARE_LINK_INDEX));
        share.setSponsorTime(cursor.getLong(SHARE_TIMESTAMP_INDEX));
        share.setzCount(cursor.getInt(SHARE_PRAISE_COUNT_INDEX));
        share.setTitle(cursor.getString(SHARE_TITLE_INDEX));
        share.setFrom(cursor.getInt(SHARE_SROUCEFROM_INDEX));
        share.setFromNo(cursor.getString(SHARE_SROUCEFROMNO_INDEX));
        share.setFromName(cursor.getString(SHARE_SROUCEFROMNAME_INDEX));
        share.setCollected(cursor.getInt(SHARE_IS_COLLECTED_INDEX));
        share.setSrcContentId(cursor.getString(SRC_CONTENT_ID_INDEX));
        share.setFlagPariseme(cursor.getInt(FLAG_PARISEME_INDEX));
        share.setFlagDelete(cursor.getInt(FLAG_DELETE_INDEX));
        share.setFlagContent(cursor.getInt(FLAG_CONTENT_INDEX));
        share.setCommentMaxIndex(cursor.getInt(COMMENT_MAXINDEX_INDEX));
        share.setLogo(cursor.getString(LOGO_INDEX));
        share.setForwardTitle(cursor.getString(FORWARD_TITLE_INDEX));
        // Passes the entity's own attachment and praise lists so the other tables fill them for
        // this share id.
        ShareAttachTable.getInstance().queryAttachs(share.getCircleId(), share.getAttaths());
        SharePariseTable.getInstance().queryParises(share.getCircleId(), share.getParises());
        return share;

    }

    /**
     * Selects the user's shares that have at least one attachment row with ATTACH_FILE_TYPE 1,
     * newest first. For each share it asks ShareAttachTable.queryTypeAttachs to add into attIds,
     * stopping at the first call that returns true. userId is quoted as text, and the INTEGER
     * affinity of USER_ID lets SQLite compare it as a number.
     */
    public synchronized void queryUserShareAtts(List<FileParam> attIds, int userId) {
        String sql = String
                .format(Locale.getDefault(),
                        "select * from %s where %s in(select %s from %s where %s=%d) and %s='%s' order by %s desc",
                        TABLE_NAME_SHARE, SHARE_ID, SHARE_ID, "TB_SHARE_ATTACH_TABLE", "ATTACH_FILE_TYPE",
                        1, SHARE_USER_ID, String.valueOf(userId), SHARE_TIMESTAMP
                );

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    ShareCircleEntity share = new ShareCircleEntity();
                    // Only position 0, SHARE_ID, is read, because this loop needs just the id.
                    share.setCircleId(cursor.getString(0));
                    boolean isOk = ShareAttachTable
                            .getInstance()
                            .queryTypeAttachs(share.getCircleId(), attIds, 3, 1);
                    if (isOk) {
                        // Returning from inside the try still runs the finally block, so the
                        // cursor is closed on this early exit too.
                        return;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }

    }

    /**
     * A userId of -1 sets the status on every row; any other value limits it to that user's rows.
     * Both values are concatenated into the SQL as decimal text.
     */
    public void updateReadStatus(int status, int userId) {
        String sql;
        if (-1 == userId) {
            sql = "update " + TABLE_NAME_SHARE + " set " + READ_STATUS + "="
                    + status;
        } else {
            sql = "update " + TABLE_NAME_SHARE + " set " + READ_STATUS + "="
                    + status + " where " + SHARE_USER_ID + "=" + userId;
        }

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.execSQL(sql);
    }

    /**
     * Counts rows whose READ_STATUS equals 0; rows holding NULL there are not counted. Returns
     * false when the count is 0 or the query fails.
     */
    public boolean hasUnReadMsg() {
        boolean isUnreadMsg = false;
        String sql = "select count(" + SHARE_ID +  ") from "
                + TABLE_NAME_SHARE + " where " + READ_STATUS + "=0";
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (null != cursor && cursor.moveToFirst()) {
                int rst = cursor.getInt(0);
                if ( 0 < rst){
                    isUnreadMsg = true;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor =null;
            }
        }
        return isUnreadMsg;
    }

    /**
     * Returns the result of MAX over TIMESTAMP, or 0 when no row comes back or the query throws;
     * on an empty table MAX yields a single row holding NULL.
     */
    public long queryMaxTimes() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select max(%s) from %s", SHARE_TIMESTAMP, TABLE_NAME_SHARE);

        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Appends one page of shares, ordered by the index column that lableType selects: 2 means own
     * shares filtered by userId, 3 means favourites filtered by IS_COLLECTED, and anything else
     * means SHARE_INDEX. With up true it pages forward (index > startIndex, ascending); otherwise
     * it pages backward (index < startIndex, descending). Rows with an index of 0 or below are
     * always excluded. For example, startIndex 20, up false and pageSize 10 on the default list
     * gives "SHARE_INDEX < 20 and SHARE_INDEX>0 order by SHARE_INDEX desc LIMIT 10".
     */
    public synchronized void queryShares(List<IIndexBean> shares, int userId, int lableType, int startIndex, boolean up, int pageSize) {
        String flag = "<";
        String sort = "desc";
        if (up) {
            flag = ">";
            sort = "asc";
        }
        // The general-feed query is built first and kept only when the switch below does not
        // replace it.
        String sql = String.format(Locale.US, "select * from %s where %s %s %d and %s>%d order by %s %s LIMIT " + pageSize,
                TABLE_NAME_SHARE, SHARE_INDEX, flag, startIndex, SHARE_INDEX, 0, SHARE_INDEX, sort);

        switch (lableType) {
            case 2:
                sql = String.format(Locale.US, "select * from %s where  "
                                + "%s %s %d and %s>%d and %s=%d "
                                + "order by %s %s LIMIT " + pageSize,
                        TABLE_NAME_SHARE, MY_SHARE_IDX, flag, startIndex, MY_SHARE_IDX, 0, SHARE_USER_ID, userId,
                        MY_SHARE_IDX, sort);
                break;
            case 3:
                sql = String.format(Locale.US, "select * from %s where  "
                                + "%s %s %d and %s>%d and %s=%d order by %s %s LIMIT " + pageSize,
                        TABLE_NAME_SHARE, MY_FAV_SHARE_IDX, flag, startIndex, MY_FAV_SHARE_IDX, 0, SHARE_IS_COLLECTED, COLLECTED,
                        MY_FAV_SHARE_IDX, sort);
                break;
            default:
                break;
        }

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    ShareCircleEntity share = loadAnShareData(cursor);
                    // Copies the index from the column the page was ordered by, so the caller can
                    // use the last item's index as the next startIndex.
                    switch (lableType){
                        case 2:
                            share.setShareIndex(cursor.getInt(MY_SHARE_IDX_INDEX));
                            break;
                        case 3:
                            share.setShareIndex(cursor.getInt(MY_FAV_SHARE_IDX_INDEX));
                            break;
                        default:
                            share.setShareIndex(cursor.getInt(SHARE_INDEX_INDEX));
                            break;
                    }
                    shares.add(share);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * The flag is bound as text; the INTEGER affinity of FLAG_PARISEME makes SQLite store numeric
     * text as an integer.
     */
    public synchronized void updateFlagPariseme(String circleId, int flagParizeMe) {
        String sql = String.format("update %s set %s=? where %s=?",
                TABLE_NAME_SHARE, FLAG_PARISEME, SHARE_ID);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.execSQL(sql, new String[]{String.valueOf(flagParizeMe), circleId});
    }

    /**
     * Returns the stored COMMENT_MAXINDEX of one share, or 0 when the share is absent or the read
     * fails.
     */
    public int queryMaxCommnentIndex(String shareId){

        int result = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s=?",
                COMMENT_MAXINDEX, TABLE_NAME_SHARE, SHARE_ID);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(shareId)});
        try {
            if (null != cursor && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * Overwrites COMMENT_MAXINDEX with the given value, with no comparison against the stored one;
     * an unknown id updates nothing.
     */
    public synchronized void updateMaxCommnentIndex(String shareId, int index){
        String sql = String.format(Locale.US, "update %s set %s=%d where %s=?",
                TABLE_NAME_SHARE, COMMENT_MAXINDEX, index, SHARE_ID);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.execSQL(sql, new Object[]{String.valueOf(shareId)});
    }

    /**
     * Sets FLAG_DELETE on one share; an unknown id changes no row and raises no error.
     */
    public synchronized void updateFlagDelete(String circleId, int flagDel) {
        String sql = String.format("update %s set  %s=? where %s=?",
                TABLE_NAME_SHARE, FLAG_DELETE, SHARE_ID);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.execSQL(sql, new Object[]{flagDel, circleId});
    }

    /**
     * Replaces the stored content text of one share; attachments and other columns are untouched.
     */
    public synchronized void updateContent(String circleId, String content) {
        String sql = String.format("update %s set %s=? where %s=?",
                TABLE_NAME_SHARE, SHARE_CONTENT, SHARE_ID);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.execSQL(sql, new Object[]{content, circleId});
    }

    /**
     * Reassigns the USER_ID of one share, which changes which user-filtered queries return it.
     */
    public synchronized void updateUserId(String circleId, int userId) {
        String sql = String.format("update %s set %s=? where %s=?",
                TABLE_NAME_SHARE, SHARE_USER_ID, SHARE_ID);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.execSQL(sql, new Object[]{userId, circleId});
    }

    /**
     * Returns the stored PRAISE_COUNT of one share, or 0 when it is absent or the read fails.
     */
    public int queryPariseCount(String shareId){

        int result = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s=?",
                SHARE_PRAISE_COUNT, TABLE_NAME_SHARE, SHARE_ID);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(shareId)});
        try {
            if (null != cursor && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * Overwrites PRAISE_COUNT with the given count; the count is formatted into the SQL under
     * Locale.US, and the id is bound.
     */
    public synchronized void updatePariseCount(String shareId, int count){
        String sql = String.format(Locale.US, "update %s set %s=%d where %s=?",
                TABLE_NAME_SHARE, SHARE_PRAISE_COUNT, count, SHARE_ID);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.execSQL(sql, new Object[]{String.valueOf(shareId)});
    }

    /**
     * Returns the highest general-feed SHARE_INDEX, or 0 on failure; MY_SHARE_IDX and
     * MY_FAV_SHARE_IDX are not considered.
     */
    public synchronized int queryMaxIndex(){

        int result = 0;
        String sql = String.format(Locale.getDefault(), "SELECT MAX(%s) FROM %s", SHARE_INDEX, TABLE_NAME_SHARE);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if( null != cursor && cursor.moveToFirst()){
                result = cursor.getInt(0);
            }
        }catch (Exception e){
            LogUtil.e(TAG ,e);
        }finally {
            if (null != cursor){
                cursor.close();
                cursor = null;
            }
        }

        return result;
    }

    /**
     * True when at least one row has this id; because SHARE_ID is the primary key, there can be at
     * most one.
     */
    public synchronized boolean exist(String circleId) {
        boolean result = false;
        String sql = String.format("select * from %s where %s=?",
                TABLE_NAME_SHARE, SHARE_ID);

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{circleId});
        try {
            if (null != cursor && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

}
