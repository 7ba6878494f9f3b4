/*
 * Plain mutable holder with no logic: each getter returns its field and each setter overwrites it
 * without checks, so a punchType or punchStatus outside its commented values passes through
 * unchanged. Until set, the strings read null, the ints and longs 0 and the coordinates 0.0f.
 */
package com.dravivan.basePro.service.entity.department;

/**
 * One punch in or out (cid 15, or 29 for the test punch). The request carries the enterprise,
 * punch type, position and device; AttendanceParser fills the reply fields.
 */
public class AttendancePunchEntry {

    // 企业id
    private String enterPriseId;
    // 打卡类型: 1 上班, 2 下班
    private int punchType;
    // 经度
    private float longitude;
    // 纬度
    private float latitude;
    // 设备id
    private String deviceId;
    // 测试打卡: 客户端时间
    private long time;
    // 测试打卡: 日
    private int day;
    // 测试打卡: 月份
    private String month;
    // 打卡记录id
    private String punchId;
    // 打卡时间
    private long punchTime;
    // 打卡结果: 0, 1, 2
    private int punchStatus;

    public String getEnterPriseId() {
        return enterPriseId;
    }

    public void setEnterPriseId(String enterPriseId) {
        this.enterPriseId = enterPriseId;
    }

    public int getPunchType() {
        return punchType;
    }

    public void setPunchType(int punchType) {
        this.punchType = punchType;
    }

    /**
     * Longitude and latitude are floats, so they keep only about seven significant digits; a
     * longitude such as 116.397128 comes back rounded to roughly 116.39713.
     */
    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Returns 0 until setTime is called; the holder does not relate time to punchTime or derive
     * one from the other.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    /**
     * The punch id starts null and stays so until a reply fills it, so callers reading it before
     * then get null.
     */
    public String getPunchId() {
        return punchId;
    }

    public void setPunchId(String punchId) {
        this.punchId = punchId;
    }

    public long getPunchTime() {
        return punchTime;
    }

    public void setPunchTime(long punchTime) {
        this.punchTime = punchTime;
    }

    /**
     * The default 0 is also one of the listed results, so this field alone cannot tell an entry
     * never filled by a reply from a reply with status 0.
     */
    public int getPunchStatus() {
        return punchStatus;
    }

    public void setPunchStatus(int punchStatus) {
        this.punchStatus = punchStatus;
    }
}
