package com.dravivan.basePro.service.entity.orgnaize;

/**
 * What an invitation or application answer keeps under its request seq until the reply comes: the
 * organisation, the answer given and the notification to update.
 */
public class TmpNotifyData {

    private String orgId;
    private int agree;
    private int notificationId;

    public TmpNotifyData(String orgId, int agree, int notificationId) {
        this.orgId = orgId;
        this.agree = agree;
        this.notificationId = notificationId;
    }

    public String getOrgId() {
        return orgId;
    }

    public int getAgree() {
        return agree;
    }

    public int getNotificationId() {
        return notificationId;
    }
}
