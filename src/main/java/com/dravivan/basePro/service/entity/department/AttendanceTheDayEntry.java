package com.dravivan.basePro.service.entity.department;

/**
 * One user's attendance of the day (cid 16). The request carries enterprise, user and page; each
 * reply element fills the user, the two times and the status.
 */
public class AttendanceTheDayEntry {

    // 企业id
    private String enterPriseId;
    // 用户id
    private int userId;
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
