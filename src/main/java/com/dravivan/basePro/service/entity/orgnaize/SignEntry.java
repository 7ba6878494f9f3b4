package com.dravivan.basePro.service.entity.orgnaize;

/**
 * One location sign-in of an organisation member: who, where and when.
 */
public class SignEntry {

    // 签到用户id
    private int uId;
    // 签到地址
    private String address;
    // 签到时间
    private long time;

    public int getuId() {
        return uId;
    }

    public void setuId(int uId) {
        this.uId = uId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
