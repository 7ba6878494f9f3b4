package com.dravivan.basePro.service.database.school;

/**
 * 通知附件表: the attachments of the notices in NoticeTable; insertAttachs replaces the whole set of one notice.
 */
public class NoticeAttachTable extends AttachTable {

    private static NoticeAttachTable instance;

    private NoticeAttachTable() {
        super("TB_Notice_attach", "NOTICE_ID");
    }

    public static synchronized NoticeAttachTable getInstance() {
        if (instance == null) {
            instance = new NoticeAttachTable();
        }
        return instance;
    }
}
