/*
 * Keeps received notices in one SQLite table keyed by notice id, and answers the queries the
 * calendar and push list need: counts and lists over a half-open time range, lookups by id, the
 * newest notice, and the read and receipted flags. The insert, update and query methods are
 * synchronized on the singleton instance, the same lock that ReadFlagTable's synchronized methods
 * take. Writes pass the entity's attachments on to NoticeAttachTable. Every read goes through
 * queryNotices, which maps columns by position and then fills in attachments and the class name
 * with further queries.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.entity.school.NoticeEntity;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 通知表: the class and school notices received, with a read flag (0 unread, 1 read) and a
 * receipted flag. The school calendar counts them by day and the notice push list shows them all.
 * Attachments are kept in NoticeAttachTable.
 */
public class NoticeTable extends ReadFlagTable {

    static final String TABLE_NAME = "TB_Notice";

    private static final String NOTICE_ID = "NOTICE_ID";
    private static final String SCHOOL_ID = "SCHOOL_ID";
    private static final String CLASS_ID = "CLASS_ID";
    private static final String NOTICE_NAME = "NOTICE_NAME";
    private static final String NOTICE_CONTENT = "NOTICE_CONTENT";
    private static final String NOTICE_TIME = "NOTICE_TIME";
    private static final String FILE_ID = "FILE_ID";
    private static final String NOTICE_LINK = "NOTICE_LINK";
    private static final String PLAY_NO = "PLAY_NO";
    private static final String NOTICE_TYPE = "NOTICE_TYPE";
    private static final String SCOPE = "SCOPE";
    private static final String RECEIPT = "RECEIPT";
    private static final String PUBLISH_UID = "PUBLISH_UID";
    private static final String RECEIPTED = "RECEIPTED";

    /**
     * Positions follow the column order in createTable, because the queries read "select *" by
     * index.
     */
    private static final int NOTICE_ID_INDEX = 0;
    private static final int SCHOOL_ID_INDEX = 1;
    private static final int CLASS_ID_INDEX = 2;
    private static final int NOTICE_NAME_INDEX = 3;
    private static final int NOTICE_CONTENT_INDEX = 4;
    private static final int NOTICE_TIME_INDEX = 5;
    private static final int FILE_ID_INDEX = 6;
    private static final int NOTICE_LINK_INDEX = 7;
    private static final int PLAY_NO_INDEX = 8;
    private static final int NOTICE_TYPE_INDEX = 9;
    private static final int SCOPE_INDEX = 10;
    private static final int RECEIPT_INDEX = 11;
    /**
     * Positions 13 and 14 hold STATUS and RECEIPTED, which have no index here. These positions
     * stay valid only while new columns are appended after RECEIPTED in createTable.
     */
    private static final int PUBLISH_UID_INDEX = 12;

    private static NoticeTable instance;

    private NoticeTable() {
        super(TABLE_NAME);
    }

    public static synchronized NoticeTable getInstance() {
        if (instance == null) {
            instance = new NoticeTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // NOTICE_TIME has INTEGER affinity, so the String arguments that the range queries bind,
        // such as "5000", are converted to numbers before comparing. The ranges therefore compare
        // numerically, not as text.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER)",
                TABLE_NAME, NOTICE_ID, SCHOOL_ID, CLASS_ID, NOTICE_NAME, NOTICE_CONTENT, NOTICE_TIME, FILE_ID, NOTICE_LINK,
                PLAY_NO, NOTICE_TYPE, SCOPE, RECEIPT, PUBLISH_UID, STATUS, RECEIPTED);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so upgrading only creates
        // the table when it is missing and never adds columns to an old one.
        createTable(db);
    }

    /**
     * Stores a received notice as unread and not receipted, in place of any notice with the same
     * id, with its attachments.
     */
    public synchronized void insertClassNotice(NoticeEntity notice) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // With NOTICE_ID as the primary key, "replace into" deletes any stored row with the same
        // id before inserting. Storing a notice again therefore resets STATUS to unread and
        // RECEIPTED to 0.
        String sql = String.format(Locale.getDefault(),
                "replace into %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                TABLE_NAME, NOTICE_ID, SCHOOL_ID, CLASS_ID, NOTICE_NAME, NOTICE_CONTENT, NOTICE_TIME, FILE_ID, NOTICE_LINK,
                PLAY_NO, NOTICE_TYPE, SCOPE, RECEIPT, PUBLISH_UID, STATUS, RECEIPTED);
        db.execSQL(sql, new Object[]{notice.getNoticeId(), notice.getSchoolId(), notice.getClassId(), notice.getNoticeName(),
                notice.getNoticeContent(), notice.getNoticeTimestamp(), notice.getFileId(), notice.getNoticeLink(),
                notice.getPlayNo(), notice.getType(), notice.getScope(), notice.getReceipt(), notice.getPublishUid(),
                STATUS_UNREAD, 0});
        NoticeAttachTable.getInstance().insertAttachs(notice.getNoticeId(), notice.getAttachs());
    }

    /**
     * Counts the notices published in [startTime, endTime), of one class or, with a null class id,
     * of all; with unRead only the unread ones.
     */
    public synchronized int queryCountByDay(String classId, long startTime, long endTime, boolean unRead) {
        // This has the same parameter types as ReadFlagTable's package-private queryCountByDay, so
        // this public method overrides it. Here the first argument is a class id, not a time
        // column, and STATUS is matched with = rather than <=.
        StringBuilder sql = new StringBuilder(String.format(Locale.getDefault(),
                "select count(*) from %s where %s >= ? and %s < ?", TABLE_NAME, NOTICE_TIME, NOTICE_TIME));
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(startTime));
        args.add(String.valueOf(endTime));
        if (classId != null) {
            sql.append(String.format(Locale.getDefault(), " and %s = ?", CLASS_ID));
            args.add(classId);
        }
        if (unRead) {
            sql.append(String.format(Locale.getDefault(), " and %s = ?", STATUS));
            args.add(String.valueOf(STATUS_UNREAD));
        }
        // The arguments must follow the order in which the clauses are appended. For example,
        // "c1", 1000, 2000, true builds "... NOTICE_TIME >= ? and NOTICE_TIME < ? and CLASS_ID = ?
        // and STATUS = ?" with the arguments "1000", "2000", "c1", "0".
        return queryCount(sql.toString(), args.toArray(new String[args.size()]));
    }

    /**
     * Marks the notices published in [startTime, endTime) read.
     */
    public synchronized void updateNoticeRead(long startTime, long endTime) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "update %s set %s = ? where %s >= ? and %s < ?",
                TABLE_NAME, STATUS, NOTICE_TIME, NOTICE_TIME);
        // Unlike ReadFlagTable.updateStatusRead, this touches only the range. With 1000 and 2000,
        // a notice at 1999 becomes read while one at 2000 stays unread.
        db.execSQL(sql, new Object[]{STATUS_READ, startTime, endTime});
    }

    /**
     * Appends the notices published in [startTime, endTime), newest first, to list.
     */
    public synchronized void queryNoticeByDay(List<NoticeEntity> list, long startTime, long endTime) {
        String sql = String.format(Locale.getDefault(), "select * from %s where %s >= ? and %s < ? order by %s desc",
                TABLE_NAME, NOTICE_TIME, NOTICE_TIME, NOTICE_TIME);
        // Notices with an equal NOTICE_TIME come back in no fixed order.
        queryNotices(list, sql, new String[]{String.valueOf(startTime), String.valueOf(endTime)});
    }

    /**
     * Returns null when the notice is not stored.
     */
    public synchronized NoticeEntity queryNoticeById(String noticeId) {
        List<NoticeEntity> list = new ArrayList<NoticeEntity>();
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ?", TABLE_NAME, NOTICE_ID);
        queryNotices(list, sql, new String[]{noticeId});
        // NOTICE_ID is the primary key, so at most one row can match.
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized void updateNoticeReceipted(String noticeId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "update %s set %s = ? where %s = ?", TABLE_NAME, RECEIPTED, NOTICE_ID);
        // An id that is not stored changes no row and raises no error. Nothing here sets the flag
        // back to 0; only insertClassNotice's replace does.
        db.execSQL(sql, new Object[]{1, noticeId});
    }

    /**
     * The newest notice, or null when there is none.
     */
    public synchronized NoticeEntity queryLastPushNotice() {
        List<NoticeEntity> list = new ArrayList<NoticeEntity>();
        String sql = String.format(Locale.getDefault(), "select * from %s order by %s desc limit 1", TABLE_NAME, NOTICE_TIME);
        // Passing null for the arguments fits this query because it has no ? placeholders.
        queryNotices(list, sql, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Every notice, oldest first, as the push list shows them.
     */
    public synchronized List<NoticeEntity> querySchoolNotices() {
        List<NoticeEntity> list = new ArrayList<NoticeEntity>();
        String sql = String.format(Locale.getDefault(), "select * from %s order by %s asc", TABLE_NAME, NOTICE_TIME);
        queryNotices(list, sql, null);
        return list;
    }

    /**
     * Reads the rows, then completes each notice with its attachments and its class name from
     * ClassTable.
     */
    private void queryNotices(List<NoticeEntity> list, String sql, String[] args) {
        // Rows go into a local list first and reach the caller's list only at the end, so a
        // failure part-way leaves the list unchanged.
        List<NoticeEntity> notices = new ArrayList<NoticeEntity>();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // This is called only from the synchronized methods above, so it runs under the instance
        // lock without taking the lock itself.
        Cursor cursor = db.rawQuery(sql, args);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    NoticeEntity notice = new NoticeEntity();
                    notice.setNoticeId(cursor.getString(NOTICE_ID_INDEX));
                    notice.setSchoolId(cursor.getString(SCHOOL_ID_INDEX));
                    notice.setClassId(cursor.getString(CLASS_ID_INDEX));
                    notice.setNoticeName(cursor.getString(NOTICE_NAME_INDEX));
                    notice.setNoticeContent(cursor.getString(NOTICE_CONTENT_INDEX));
                    // NOTICE_TIME is read back as text, so a stored 5000 reaches the entity as
                    // "5000".
                    notice.setNoticeTimestamp(cursor.getString(NOTICE_TIME_INDEX));
                    notice.setFileId(cursor.getString(FILE_ID_INDEX));
                    notice.setNoticeLink(cursor.getString(NOTICE_LINK_INDEX));
                    notice.setPlayNo(cursor.getString(PLAY_NO_INDEX));
                    notice.setType(cursor.getInt(NOTICE_TYPE_INDEX));
                    notice.setScope(cursor.getInt(SCOPE_INDEX));
                    notice.setReceipt(cursor.getInt(RECEIPT_INDEX));
                    notice.setPublishUid(cursor.getInt(PUBLISH_UID_INDEX));
                    notices.add(notice);
                }
            } finally {
                cursor.close();
            }
        }
        // Attachments and class names need further database queries, so they are fetched only
        // after the cursor is closed.
        for (NoticeEntity notice : notices) {
            NoticeAttachTable.getInstance().queryAttachs(notice.getNoticeId(), notice.getAttachs());
            // ClassTable is asked only for a non-empty class id. Notices without one keep the
            // class name the entity was created with.
            if (!TextUtils.isEmpty(notice.getClassId())) {
                notice.setClassName(ClassTable.getInstance().queryClasseNameById(notice.getClassId()));
            }
        }
        list.addAll(notices);
    }
}
