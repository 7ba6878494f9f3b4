/*
 * Turns JSON response strings for attendance requests into entry objects: one punch result, or
 * lists of per-day, history, summary and per-category records. Each parser follows the same
 * contract. An empty or null string yields null, and any JSONException also yields null, even if
 * part of a list was already built. Otherwise every element of the array under key "a" becomes one
 * entry. Optional time fields are copied only when present and not JSON null, so missing ones
 * leave the entry's defaults in place.
 */
package com.dravivan.basePro.service.json;

import android.text.TextUtils;

import com.dravivan.basePro.service.entity.department.AttendanceClassifyEntry;
import com.dravivan.basePro.service.entity.department.AttendanceHistoryEntry;
import com.dravivan.basePro.service.entity.department.AttendancePunchEntry;
import com.dravivan.basePro.service.entity.department.AttendanceSummaryEntry;
import com.dravivan.basePro.service.entity.department.AttendanceTheDayEntry;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打卡
 * 实体解析
 */
public class AttendanceParser {

    private static final String TAG = OrganizeParser.class.getSimpleName();

    /**
     * Reads the punch id from "a" and the status from "s", both required; for example
     * {"a":"p1","s":0} gives an entry with id p1, status 0 and no punch time set.
     */
    public static AttendancePunchEntry parseAttendancePunch(String result) {
        AttendancePunchEntry entry = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                entry = new AttendancePunchEntry();
                JSONObject jObject = new JSONObject(result);
                entry.setPunchId(jObject.getString("a"));
                // isNull is true both when "t" is absent and when it holds JSON null, so either
                // case skips the setter.
                if (!jObject.isNull("t")) {
                    entry.setPunchTime(jObject.getLong("t"));
                }
                entry.setPunchStatus(jObject.getInt("s"));
            } catch (JSONException e) {
                LogUtil.printInfo(TAG , "parseAttendancePunch exp:" + e.toString());
                // Discards the partly filled entry so callers never see a half-parsed result.
                entry = null;
            }
        } else {
            LogUtil.printInfo(TAG, "parseAttendancePunch resp is null");
        }
        return entry;
    }


    /**
     * Parses exactly as parseAttendancePunch does, reading the same keys with the same null and
     * error handling.
     */
    public static AttendancePunchEntry parseAttendancePunchForTest(String result) {
        AttendancePunchEntry entry = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                entry = new AttendancePunchEntry();
                JSONObject jObject = new JSONObject(result);
                entry.setPunchId(jObject.getString("a"));
                if (!jObject.isNull("t")) {
                    entry.setPunchTime(jObject.getLong("t"));
                }
                entry.setPunchStatus(jObject.getInt("s"));
            } catch (JSONException e) {
                LogUtil.printInfo(TAG, "parseAttendancePunch exp:" + e.toString());
                entry = null;
            }
        } else {
            LogUtil.printInfo(TAG, "parseAttendancePunch resp is null");
        }
        return entry;
    }

    /*
        解析考勤数据
     */
    public static List<AttendanceTheDayEntry> parseAttendanceTheDay(String result) {
        // Stays null for empty input; becomes an empty list when "a" is an empty array.
        List<AttendanceTheDayEntry> entryList = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                entryList = new ArrayList<AttendanceTheDayEntry>();
                JSONObject jObject = new JSONObject(result);
                JSONArray jsonArray = jObject.getJSONArray("a");
                for (int i = 0; i < jsonArray.length(); i++) {
                    AttendanceTheDayEntry entry = new AttendanceTheDayEntry();
                    // Each array element must be a JSON object; any other element type raises
                    // ClassCastException, which the JSONException handler below does not catch.
                    JSONObject jObj = (JSONObject) jsonArray.get(i);
                    entry.setUserId(jObj.getInt("i"));
                    // On-work "k" and off-work "x" times are optional and read as int, while user
                    // id "i" and status "s" are required.
                    if (!jObj.isNull("k")) {
                        entry.setOnWorkTime(jObj.getInt("k"));
                    }
                    if (!jObj.isNull("x")) {
                        entry.setOffWorkTime(jObj.getInt("x"));
                    }
                    entry.setAttendanceStatus(jObj.getInt("s"));
                    entryList.add(entry);
                }
            } catch (JSONException e) {
                LogUtil.printInfo(TAG, "parseAttendancePunch exp:" + e.toString());
                // One malformed element drops the whole list, including entries already parsed.
                entryList = null;
            }
        } else {
            LogUtil.printInfo(TAG, "parseAttendancePunch resp is null");
        }
        return entryList;
    }

    /**
     * 获取近期个人考勤天数
     *
     * @param result
     * @return
     */
    public static List<AttendanceHistoryEntry> parseAttendanceHistory(String result) {
        // Reads the same per-element keys as parseAttendanceTheDay, so a record needs "i" and "s"
        // and may omit "k" and "x".
        List<AttendanceHistoryEntry> entryList = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                entryList = new ArrayList<AttendanceHistoryEntry>();
                JSONObject jObject = new JSONObject(result);
                JSONArray jsonArray = jObject.getJSONArray("a");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    AttendanceHistoryEntry entry = new AttendanceHistoryEntry();
                    entry.setUserId(obj.getInt("i"));

                    if (!obj.isNull("k")) {
                        entry.setOnWorkTime(obj.getInt("k"));
                    }

                    if (!obj.isNull("x")) {
                        entry.setOffWorkTime(obj.getInt("x"));
                    }

                    entry.setAttendanceStatus(obj.getInt("s"));
                    entryList.add(entry);
                }
            } catch (JSONException e) {
                LogUtil.printInfo(TAG, "parseAttendancePunch exp:" + e.toString());
                entryList = null;
            }
        } else {
            LogUtil.printInfo(TAG, "parseCreateWorkGetHistParser resp is null");
        }
        return entryList;
    }

    /**
     * 获取个人的考勤汇总
     *
     * @param result
     * @return
     */
    public static List<AttendanceSummaryEntry> parseAttendanceSummary(String result) {
        // Every count field is required; an element lacking "i" or any of "a" through "d" makes
        // the whole call return null.
        List<AttendanceSummaryEntry> entryList = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                entryList = new ArrayList<AttendanceSummaryEntry>();
                JSONObject obj = new JSONObject(result);
                JSONArray jsonArray = obj.getJSONArray("a");
                for (int i = 0; i < jsonArray.length(); i++) {
                    AttendanceSummaryEntry entry = new AttendanceSummaryEntry();
                    JSONObject jObj = (JSONObject) jsonArray.get(i);
                    entry.setUserId(jObj.getInt("i"));
                    // Inside each element "a" is the attendance count, distinct from the outer "a"
                    // that holds the array.
                    entry.setAttendanceCount(jObj.getInt("a"));
                    entry.setNormalWorkCount(jObj.getInt("b"));
                    entry.setWorkLateCount(jObj.getInt("c"));
                    entry.setLeaveEarlyCount(jObj.getInt("d"));
                    entryList.add(entry);
                }
            } catch (JSONException e) {
                // Unlike the other parsers, this one prints the stack trace rather than logging
                // through LogUtil, but it still returns null.
                e.printStackTrace();
                entryList = null;
            }
        } else {
            LogUtil.printInfo(TAG, "parseCreateWorkGetTotalParser resp is null");
        }
        return entryList;
    }

    /**
     * 解析类别考勤统计
     *
     * @param result
     * @return
     */
    public static List<AttendanceClassifyEntry> parseAttendanceClassify(String result) {
        // Same element layout as the day and history parsers.
        List<AttendanceClassifyEntry> entryList = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                entryList = new ArrayList<AttendanceClassifyEntry>();
                JSONObject obj = new JSONObject(result);
                // A missing "a" key throws JSONException, so the result is null rather than an
                // empty list.
                JSONArray jsonArray = obj.getJSONArray("a");
                for (int i = 0; i < jsonArray.length(); i++) {
                    AttendanceClassifyEntry entry = new AttendanceClassifyEntry();
                    JSONObject jObj = (JSONObject) jsonArray.get(i);
                    entry.setUserId(jObj.getInt("i"));
                    if (!jObj.isNull("k")) {
                        // Times here are read as long, whereas the day and history parsers read
                        // the same keys as int.
                        entry.setOnWorkTime(jObj.getLong("k"));
                    }
                    if (!jObj.isNull("x")) {
                        entry.setOffWorkTime(jObj.getLong("x"));
                    }
                    entry.setAttendanceStatus(jObj.getInt("s"));
                    entryList.add(entry);
                }
            } catch (JSONException e) {
                LogUtil.printInfo(TAG, "parseCreateWorkGetTotalParser exp:" + e.toString());
                entryList = null;
            }
        } else {
            LogUtil.printInfo(TAG, "parseCreateWorkClassSearParser resp is null");
        }
        return entryList;
    }

}
