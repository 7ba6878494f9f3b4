package com.dravivan.basePro.service.entity.orgnaize;

import android.text.TextUtils;

import com.dravivan.basePro.service.entity.Interface.INotifyEntry;

import java.io.Serializable;

/**
 * One row of OrganizeNotifyTable: its row id, which the answer requests and updateAck take as the
 * notification id, and the ApplyEntry stored in it. The other getters read that entry.
 */
public class NotifyEntry implements INotifyEntry, Serializable {

    // 通知id
    private int id;
    // 通知内容
    private ApplyEntry applyEntry = new ApplyEntry();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ApplyEntry getApplyEntry() {
        return applyEntry;
    }

    public void setApplyEntry(ApplyEntry applyEntry) {
        this.applyEntry = applyEntry;
    }

    public String getOrgId() {
        return applyEntry.getOrgId();
    }

    public String getOrgName() {
        return applyEntry.getOrgName();
    }

    public String getLogoId() {
        return applyEntry.getLogoId();
    }

    public int getUserId() {
        return applyEntry.getUserId();
    }

    public String getNickName() {
        return applyEntry.getNickName();
    }

    public int getType() {
        return applyEntry.getType();
    }

    public int getAck() {
        return applyEntry.getAck();
    }

    public String getTimeStamp() {
        return applyEntry.getTimeStamp();
    }

    @Override
    public long getNotifyTime() {
        return TextUtils.isEmpty(getTimeStamp()) ? 0 : Long.parseLong(getTimeStamp());
    }

    /**
     * Newest first, the order of the notification list.
     */
    @Override
    public int compareTo(INotifyEntry another) {
        long diff = another.getNotifyTime() - getNotifyTime();
        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
    }
}
