package com.dravivan.basePro.service.entity.department;

import com.dravivan.basePro.module.file.FileParam;

import java.util.ArrayList;
import java.util.List;

/**
 * A request for approval sent with cid 20: enterprise, type, text, approver and attachments. The
 * reply gives the new demand id and its launch time.
 */
public class DemandEntry {

    // 企业id
    private String enterPriseId;
    // 申请类型 1-6
    private int type;
    // 申请内容
    private String desc;
    // 审批人id
    private int handler;
    // 附件
    private List<FileParam> attaths = new ArrayList<FileParam>();
    // 申请id
    private String demandId;
    // 发起时间
    private long lunchTime;

    public String getEnterPriseId() {
        return enterPriseId;
    }

    public void setEnterPriseId(String enterPriseId) {
        this.enterPriseId = enterPriseId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getHandler() {
        return handler;
    }

    public void setHandler(int handler) {
        this.handler = handler;
    }

    public List<FileParam> getAttaths() {
        return attaths;
    }

    public void setAttaths(List<FileParam> attaths) {
        this.attaths = attaths;
    }

    public String getDemandId() {
        return demandId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public long getLunchTime() {
        return lunchTime;
    }

    public void setLunchTime(long lunchTime) {
        this.lunchTime = lunchTime;
    }
}
