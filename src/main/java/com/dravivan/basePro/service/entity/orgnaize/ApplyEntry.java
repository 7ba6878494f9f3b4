package com.dravivan.basePro.service.entity.orgnaize;

import java.io.Serializable;

/**
 * An organisation notification as pushed (invite, application, answer, removal, deletion) and
 * stored in OrganizeNotifyTable. The type tells which: 11 application, 20 invitation, 50 member
 * removed, 60 invitation answered, 70 application answered, 80 organisation deleted. The ack is
 * the answer: 0 none yet, 2 agreed, 3 refused, 50 organisation gone.
 */
public class ApplyEntry implements Serializable {

    // 机构id
    private String orgId;
    // 机构名称
    private String orgName;
    // 机构logo
    private String logoId;
    // 相关用户id
    private int userId;
    // 相关用户昵称
    private String nickName;
    // 通知类型
    private int type;
    // 处理结果
    private int ack;
    // 时间戳
    private String timeStamp;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getLogoId() {
        return logoId;
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAck() {
        return ack;
    }

    public void setAck(int ack) {
        this.ack = ack;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
