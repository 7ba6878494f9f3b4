package com.dravivan.basePro.service.database.school;

/**
 * 活动附件表: the attachments of the class activities in TBActiveDetailTable; insertAttachs replaces the whole set of one activity.
 */
public class ActiveAttachTable extends AttachTable {

    private static ActiveAttachTable instance;

    private ActiveAttachTable() {
        super("TB_Active_attach", "ACTIVE_ID");
    }

    public static synchronized ActiveAttachTable getInstance() {
        if (instance == null) {
            instance = new ActiveAttachTable();
        }
        return instance;
    }
}
