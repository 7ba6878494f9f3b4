/*
 * Mutable holder with no behaviour. Until set, handleResult and isRead read 0, the unhandled and
 * unread states of their field comments, and attaths starts as an empty ArrayList. It has no
 * handle time, unlike DemandHandlePushEntry.
 */
package com.dravivan.basePro.service.entity.department;

import com.dravivan.basePro.module.file.FileParam;

import java.util.ArrayList;
import java.util.List;

/**
 * A demand sent to this user for approval, as pushed (cid 21) or fetched in a batch (cid 31), and
 * one row of DemandPushTable. A handle result of 0 means not yet handled.
 */
public class DemandPushEntry {

    // 申请id
    private String demandId;
    // 企业id
    private String enterPriseId;
    // 申请类型
    private int demandType;
    // 申请内容
    private String desc;
    // 申请人id
    private int originator;
    // 申请时间
    private long lunchTime;
    // 处理结果, 0 未处理
    private int handleResult;
    // 审批人id
    private int handlerId;
    // 0 未读, 1 已读
    private int isRead;
    // 附件
    private List<FileParam> attaths = new ArrayList<FileParam>();

    public String getDemandId() {
        return demandId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public String getEnterPriseId() {
        return enterPriseId;
    }

    public void setEnterPriseId(String enterPriseId) {
        this.enterPriseId = enterPriseId;
    }

    public int getDemandType() {
        return demandType;
    }

    public void setDemandType(int demandType) {
        this.demandType = demandType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getOriginator() {
        return originator;
    }

    public void setOriginator(int originator) {
        this.originator = originator;
    }

    /**
     * The launch time is named lunchTime here but launchTime in DemandHandlePushEntry, so code
     * copying between the two must map it by hand.
     */
    public long getLunchTime() {
        return lunchTime;
    }

    public void setLunchTime(long lunchTime) {
        this.lunchTime = lunchTime;
    }

    /**
     * Starts at 0, so a newly built entry counts as unhandled until a result is set.
     */
    public int getHandleResult() {
        return handleResult;
    }

    public void setHandleResult(int handleResult) {
        this.handleResult = handleResult;
    }

    public int getHandlerId() {
        return handlerId;
    }

    public void setHandlerId(int handlerId) {
        this.handlerId = handlerId;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * Returns the stored list itself, not a copy; changes to it change this entry.
     */
    public List<FileParam> getAttaths() {
        return attaths;
    }

    /**
     * Keeps the caller's reference; passing null makes getAttaths return null.
     */
    public void setAttaths(List<FileParam> attaths) {
        this.attaths = attaths;
    }
}
