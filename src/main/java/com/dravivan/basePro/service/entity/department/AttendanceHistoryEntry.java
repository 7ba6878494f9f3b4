package com.dravivan.basePro.service.entity.department;

/**
 * One day of a user's recent attendance (cid 17). The request carries enterprise, user, month,
 * day and page; each reply element fills the user, the two times and the status.
 */
public class AttendanceHistoryEntry {

    // 企业id
    private String enterPriseId;
    // 用户id
    private int userId;
    // 月份
    private String yearAndMonth;
    // 天
    private int day;
    // 页码
    private int page;
    // 上班时间
    private int onWorkTime;
    // 下班时间
    private int offWorkTime;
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

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getOnWorkTime() {
        return onWorkTime;
    }

    public void setOnWorkTime(int onWorkTime) {
        this.onWorkTime = onWorkTime;
    }

    public int getOffWorkTime() {
        return offWorkTime;
    }

    public void setOffWorkTime(int offWorkTime) {
        this.offWorkTime = offWorkTime;
    }

    public int getAttendanceStatus() {
        return attendanceStatus;
    }

    public void setAttendanceStatus(int attendanceStatus) {
        this.attendanceStatus = attendanceStatus;
    }
}
