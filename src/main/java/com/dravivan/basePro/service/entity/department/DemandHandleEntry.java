package com.dravivan.basePro.service.entity.department;

/**
 * The approver's answer to a demand (cid 22): the demand id and the result, 1 agree, 2 reject,
 * 3 send back.
 */
public class DemandHandleEntry {

    // 企业id
    private String enterPriseId;
    // 申请id
    private String handleId;
    // 处理结果
    private int handleResult;

    public String getEnterPriseId() {
        return enterPriseId;
    }

    public void setEnterPriseId(String enterPriseId) {
        this.enterPriseId = enterPriseId;
    }

    public String getHandleId() {
        return handleId;
    }

    public void setHandleId(String handleId) {
        this.handleId = handleId;
    }

    public int getHandleResult() {
        return handleResult;
    }

    public void setHandleResult(int handleResult) {
        this.handleResult = handleResult;
    }
}
