package com.dravivan.basePro.service.json;

import com.lanmenix.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds request bodies as JSON with one-letter keys. A key's meaning depends on the request: "d"
 * holds the device id in a punch, the day in a history request and the month in summary and
 * classify requests. On JSONException every builder logs the error and returns "" instead of
 * throwing.
 */
public class AttendancePackage {

    public static final String TAG = AttendancePackage.class.getSimpleName();

    /**
     * 打卡信息
     *
     * @param eId       ：企业id
     * @param type      ：打卡类型
     * @param longitude ： 经度
     * @param lat       ： 纬度
     * @param did       ：设备id
     * @return
     */
    public static String getPunchBody(String eId, int type, float longitude, float lat, String did) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            // org.json drops a key whose value is null, so a null eId or did leaves "e" or "d" out
            // of the body rather than sending null.
            jobject.put("e", eId);
            jobject.put("c", type);
            // "a" holds the latitude and "b" the longitude, the reverse of the parameter order.
            jobject.put("a", lat);
            // The float widens to double before it is written, so 0.1f is sent as
            // 0.10000000149011612. A NaN or infinite coordinate throws JSONException, and the
            // method then returns "".
            jobject.put("b", longitude);
            jobject.put("d", did);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG , "getPunchBody exp:" + e.toString());
        }
        return body;
    }


    /**
     * 打卡信息
     *
     * @param eId       ：企业id
     * @param type      ：打卡类型
     * @param longitude ： 经度
     * @param lat       ： 纬度
     * @param did       ：设备id
     * @return
     */
    public static String getPunchBodyForTest(String eId, int type, float longitude, float lat, String did , long s , int w , String hour) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("e", eId);
            jobject.put("c", type);
            jobject.put("a", lat);
            jobject.put("b", longitude);
            jobject.put("d", did);
            // Adds "f", "g" and "m" on top of the same five punch keys.
            jobject.put("f", s);
            jobject.put("g", w);
            jobject.put("m", hour);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getPunchBody exp:" + e.toString());
        }
        return body;
    }

    /**
     * 获取当天打卡数据
     *
     * @param eId  ：企业id
     * @param uid  ：用户id
     * @param page ：页码
     * @return
     */
    public static String getTheDayBody(String eId, int uid, int page) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("e", eId);
            jobject.put("i", uid);
            jobject.put("p", page);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getTheDayBody exp:" + e.toString());
        }
        return body;
    }

    /**
     * 近期考勤天数
     *
     * @param eId   ：企业id
     * @param uid   ：用户id
     * @param month ：月份
     * @param day   ：天
     * @param page  ：页码
     * @return
     */
    public static String getHistoryBody(String eId, int uid, String month, int day, int page ) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("e", eId);
            jobject.put("i", uid);
            // History sends the month as a string under "m" and the day under "d".
            jobject.put("m", month);
            jobject.put("d", day);
            jobject.put("p", page);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getHistoryBody exp:" + e.toString());
        }
        return body;
    }

    /**
     * 本月考勤统计
     *
     * @param eId   ：企业id
     * @param uid   ：用户id
     * @param month ：月份
     * @param page  ：页码
     * @return
     */
    public static String getSummaryBody(String eId, int uid, int month , int page) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("e", eId);
            jobject.put("i", uid);
            // Summary sends the month as an int under "d", while getClassifyBody sends a String
            // month under the same key.
            jobject.put("d", month);
            jobject.put("p", page);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getSummaryBody exp:" + e.toString());
        }
        return body;
    }

    /**
     * 本月类别考勤统计
     *
     * @param eId   ：企业id
     * @param uid   ：用户id
     * @param month ：月份
     * @param type  ：类别
     * @return
     */
    public static String getClassifyBody(String eId, int uid, String month, int type) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("e", eId);
            jobject.put("i", uid);
            jobject.put("d", month);
            jobject.put("c", type);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getClassifyBody exp:" + e.toString());
        }
        return body;
    }

    /**
     * 发送申请
     *
     * @param eId ：企业id
     * @param uid ：用户id
     * @return
     */
    public static String createApplySend(String eId, int uid, String desc, int day) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("e", eId);
            jobject.put("i", uid);
            jobject.put("d", desc);
            jobject.put("d", day);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "createApplySend exp:" + e.toString());
        }
        return body;
    }


}
