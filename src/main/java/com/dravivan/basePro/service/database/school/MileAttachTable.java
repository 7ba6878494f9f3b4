package com.dravivan.basePro.service.database.school;

/**
 * 里程碑附件表: the attachments of the milestones in MilepostTable; insertAttachs replaces the whole set of one milestone.
 */
public class MileAttachTable extends AttachTable {

    private static MileAttachTable instance;

    private MileAttachTable() {
        super("TB_Mile_attach", "MILE_ID");
    }

    public static synchronized MileAttachTable getInstance() {
        if (instance == null) {
            instance = new MileAttachTable();
        }
        return instance;
    }
}
