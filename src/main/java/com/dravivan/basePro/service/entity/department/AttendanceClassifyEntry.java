package com.dravivan.basePro.service.entity.department;

/**
 * One record of a month's attendance of one kind (cid 19). The request carries enterprise, user,
 * month and kind; each reply element fills the user, the two times and the status.
 */
public class AttendanceClassifyEntry {

    // 企业id
    private String enterPriseId;
    // 用户id
    private int userId;
    // 月份
    private String yearAndMonth;
    // 类别
    private int type;
    // 上班时间
    private long onWorkTime;
    // 下班时间
    private long offWorkTime;
    // 考勤状态
    private int attendanceStatus;

    public String getEnterPriseId() {
        return enterPriseId;
    }

    public void setEnterPriseId(String enterPriseId) {
        this.enterPriseId = enterPriseId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getYearAndMonth() {
        return yearAndMonth;
    }

    public void setYearAndMonth(String yearAndMonth) {
        this.yearAndMonth = yearAndMonth;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getOnWorkTime() {
        return onWorkTime;
    }

    public void setOnWorkTime(long onWorkTime) {
        this.onWorkTime = onWorkTime;
    }

    public long getOffWorkTime() {
        return offWorkTime;
    }

    public void setOffWorkTime(long offWorkTime) {
        this.offWorkTime = offWorkTime;
    }

    public int getAttendanceStatus() {
        return attendanceStatus;
    }

    public void setAttendanceStatus(int attendanceStatus) {
        this.attendanceStatus = attendanceStatus;
    }
}
