/*
 * Stores exam-result notifications in one SQLite table and reads them back for the achievement
 * push list. insertAchievement writes one row per notification with the subject-score map
 * flattened into a JSON string, and queryAchievements rebuilds the objects from that string. Both
 * methods reach the database through DatabaseManager and lock on the single instance that
 * getInstance creates. The read flag column, its unread value and the table name passed to the
 * constructor are handled by ReadFlagTable.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.entity.school.ExamResultNotify;
import com.lanmenix.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 成绩推送表: the exam results pushed to the user (cid 65), with a read flag (0 unread, 1 read), for
 * the achievement push list. The subject scores are kept as one JSON object, in their order.
 */
public class TBAchievementPushTable extends ReadFlagTable {

    static final String TABLE_NAME = "TB_AchievementPush";

    private static final String ACHIEVEMENT_ID = "ACHIEVEMENT_ID";
    private static final String USER_ID = "USER_ID";
    private static final String EXAM_NAME = "EXAM_NAME";
    private static final String FLAG_INFO = "FLAG_INFO";
    private static final String SCORE = "SCORE";
    private static final String AVER_SCORE = "AVER_SCORE";
    private static final String SUBJECT_SCORES = "SUBJECT_SCORES";
    private static final String TIMESTAMP = "TIMESTAMP";

    /**
     * Positions follow the column order in createTable, because queryAchievements reads
     * "select *" by index.
     */
    private static final int USER_ID_INDEX = 1;
    private static final int EXAM_NAME_INDEX = 2;
    private static final int FLAG_INFO_INDEX = 3;
    private static final int SCORE_INDEX = 4;
    private static final int AVER_SCORE_INDEX = 5;
    private static final int SUBJECT_SCORES_INDEX = 6;
    private static final int TIMESTAMP_INDEX = 7;

    /**
     * Created on the first getInstance call and then shared, so every caller locks on the same
     * object in the synchronized methods.
     */
    private static TBAchievementPushTable instance;

    private TBAchievementPushTable() {
        super(TABLE_NAME);
    }

    public static synchronized TBAchievementPushTable getInstance() {
        if (instance == null) {
            instance = new TBAchievementPushTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // ACHIEVEMENT_ID auto-increments and is never bound by insertAchievement. The STATUS
        // column from ReadFlagTable comes last at position 8, which queryAchievements does not
        // read.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s TEXT, %s INTEGER, %s REAL, %s REAL, %s TEXT, %s INTEGER, %s INTEGER)",
                TABLE_NAME, ACHIEVEMENT_ID, USER_ID, EXAM_NAME, FLAG_INFO, SCORE, AVER_SCORE, SUBJECT_SCORES, TIMESTAMP, STATUS);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // Only runs CREATE TABLE IF NOT EXISTS, so a table that already exists keeps its old
        // columns and rows.
        createTable(db);
    }

    /**
     * Stores the result as unread.
     */
    public synchronized void insertAchievement(ExamResultNotify notify) {
        // With no subject map the stored text is "{}", so queryAchievements always gets a string
        // to parse back. For example, a map of math→90 and english→85 is stored as
        // {"math":"90","english":"85"}.
        JSONObject scores = new JSONObject();
        if (notify.getSubjectScores() != null) {
            try {
                for (Map.Entry<String, String> entry : notify.getSubjectScores().entrySet()) {
                    scores.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                LogUtil.e(getClass().getSimpleName(), e);
            }
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "insert into %s (%s, %s, %s, %s, %s, %s, %s, %s) values (?, ?, ?, ?, ?, ?, ?, ?)",
                TABLE_NAME, USER_ID, EXAM_NAME, FLAG_INFO, SCORE, AVER_SCORE, SUBJECT_SCORES, TIMESTAMP, STATUS);
        // The values follow the column list of the format string one for one. The row always
        // starts at STATUS_UNREAD.
        db.execSQL(sql, new Object[]{notify.getUserId(), notify.getExamName(), notify.getFlagInfo(), notify.getScore(),
                notify.getAverScore(), scores.toString(), notify.getTimestamp(), STATUS_UNREAD});
    }

    /**
     * Every result, oldest first, as the push list shows them.
     */
    public synchronized List<ExamResultNotify> queryAchievements() {
        List<ExamResultNotify> list = new ArrayList<ExamResultNotify>();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Results with the same timestamp keep their insertion order because the auto-incremented
        // id breaks the tie.
        String sql = String.format(Locale.getDefault(), "select * from %s order by %s asc, %s asc", TABLE_NAME, TIMESTAMP, ACHIEVEMENT_ID);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ExamResultNotify notify = new ExamResultNotify();
                    notify.setUserId(cursor.getInt(USER_ID_INDEX));
                    notify.setExamName(cursor.getString(EXAM_NAME_INDEX));
                    notify.setFlagInfo(cursor.getInt(FLAG_INFO_INDEX));
                    notify.setScore(cursor.getFloat(SCORE_INDEX));
                    notify.setAverScore(cursor.getFloat(AVER_SCORE_INDEX));
                    notify.setTimestamp(cursor.getLong(TIMESTAMP_INDEX));
                    try {
                        // Keys are copied back as strings into the notification's own map.
                        // Malformed JSON is logged, and the notification keeps the keys read
                        // before the error.
                        JSONObject scores = new JSONObject(cursor.getString(SUBJECT_SCORES_INDEX));
                        Iterator<String> keys = scores.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            notify.getSubjectScores().put(key, scores.getString(key));
                        }
                    } catch (JSONException e) {
                        LogUtil.e(getClass().getSimpleName(), e);
                    }
                    // Added even when its scores could not be parsed, so the list has one entry
                    // per stored row.
                    list.add(notify);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

}
