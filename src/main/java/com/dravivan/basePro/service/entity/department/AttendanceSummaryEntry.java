/*
 * Holds a summary request and its returned counts as plain fields with no logic. Unlike the other
 * attendance entries, yearAndMonth is an int here, not a String, so the month must be given in
 * numeric form.
 */
package com.dravivan.basePro.service.entity.department;

/**
 * A user's attendance totals for a month (cid 18). The request carries enterprise, user, month and
 * page; each reply element fills the user and the four counts.
 */
public class AttendanceSummaryEntry {

    // 企业id
    private String enterPriseId;
    // 用户id
    private int userId;
    // 月份
    private int yearAndMonth;
    // 页码
    private int page;
    // 考勤天数
    private int attendanceCount;
    // 正常天数
    private int normalWorkCount;
    // 迟到次数
    private int workLateCount;
    // 早退次数
    private int leaveEarlyCount;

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

    /**
     * Returns 0 when never set, the same as a month value of zero.
     */
    public int getYearAndMonth() {
        return yearAndMonth;
    }

    public void setYearAndMonth(int yearAndMonth) {
        this.yearAndMonth = yearAndMonth;
    }

    /**
     * The page defaults to 0 until set; nothing here checks its range.
     */
    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * The four counts are independent ints; nothing here keeps normalWorkCount, workLateCount or
     * leaveEarlyCount within attendanceCount.
     */
    public int getAttendanceCount() {
        return attendanceCount;
    }

    public void setAttendanceCount(int attendanceCount) {
        this.attendanceCount = attendanceCount;
    }

    public int getNormalWorkCount() {
        return normalWorkCount;
    }

    public void setNormalWorkCount(int normalWorkCount) {
        this.normalWorkCount = normalWorkCount;
    }

    public int getWorkLateCount() {
        return workLateCount;
    }

    public void setWorkLateCount(int workLateCount) {
        this.workLateCount = workLateCount;
    }

    public int getLeaveEarlyCount() {
        return leaveEarlyCount;
    }

    public void setLeaveEarlyCount(int leaveEarlyCount) {
        this.leaveEarlyCount = leaveEarlyCount;
    }
}
