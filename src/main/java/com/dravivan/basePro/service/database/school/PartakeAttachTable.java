package com.dravivan.basePro.service.database.school;

/**
 * 活动参与附件表: the photos of the participations in Partake_Table; insertAttachs replaces the whole set of one participation.
 */
public class PartakeAttachTable extends AttachTable {

    private static PartakeAttachTable instance;

    private PartakeAttachTable() {
        super("TB_Partake_attach", "PARTAKE_ID");
    }

    public static synchronized PartakeAttachTable getInstance() {
        if (instance == null) {
            instance = new PartakeAttachTable();
        }
        return instance;
    }
}
