/*
 * Shows one notice in full, loaded from the local notice table by the id the base class reads from
 * the launch intent. The body comes from the notice text or from a linked text file, which is
 * downloaded first if it is not on the device. It registers for notification 6488075 in initArgs
 * and unregisters in onDestroy, so the publisher line can refresh when that notification arrives.
 * The receipt report is sent only for notices with both receipt and scope equal to 1.
 */
package com.dravivan.school.schoolcalendar.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.school.NoticeTable;
import com.dravivan.basePro.service.entity.school.NoticeEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.DetailBaseActivitiy;
import com.dravivan.component.MediaViewFragment;
import com.dravivan.component.TextLinkHelper;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;

public class NoticeDetailActivitiy extends DetailBaseActivitiy implements JBusiNotifier {

    protected static final String TAG = NoticeActivitiy.class.getSimpleName();

    public static final String NOTICE_ID = "notice_Id";
    private NoticeEntity noticeEntity;

    /**
     * Both overloads open the detail screen with the notice id under NOTICE_ID. This one builds
     * the intent from the activity's base context. The Context overload below serves callers such
     * as list adapters.
     */
    public static void actionLuanch(Activity activity, String noticeId) {
        activity.startActivity(new Intent(activity.getBaseContext(), NoticeDetailActivitiy.class).putExtra(NOTICE_ID, noticeId));
    }

    public static void actionLuanch(final Context context, String noticeId) {
        context.startActivity(new Intent(context, NoticeDetailActivitiy.class).putExtra(NOTICE_ID, noticeId));
    }


    @Override
    public void initArgs() {
        super.initArgs();
        ServiceManager.getInstance().getIFriendService().registNotifier(6488075, this);
    }

    @Override
    protected void initTitle() {
        titleModule.setActionTitle(getString(R.string.notice_title));
    }

    @Override
    protected int obtainLayoutRes() {
        return R.layout.activity_notice_detail_layout;
    }

    /**
     * 界面展示
     */
    @Override
    protected void viewData() {
        // The entity is kept in a field because isCurrentTextFile and uploadReadReport read it
        // later. An id the table does not know would fail on the next line.
        noticeEntity = NoticeTable.getInstance().queryNoticeById(noticeId);
        mFileList = noticeEntity.getAttachs();
        mTitle.setText(noticeEntity.getNoticeName());
        // If there is no file id, the inline content is shown. If there is one but the file is not
        // local yet, the text view stays hidden while the download runs, and the base class fills
        // it once isCurrentTextFile matches the file id.
        if (TextUtils.isEmpty(noticeEntity.getFileId())) {
            mTextConent.setText(TextLinkHelper.obtainShowText(noticeEntity.getNoticeContent()));
        } else {
            if (!FileUtil.txtExist(noticeEntity.getFileId())) {
                mTextConent.setVisibility(View.GONE);
                downTxtLoadFile(noticeEntity.getFileId());
            } else {
                mTextConent.setText(TextLinkHelper.obtainShowText(this.readTxt(noticeEntity.getFileId())));
            }
        }
        mTime.setText(DateUtil.formatYMDHMA(noticeEntity.getNoticeTimestamp()));


        // Scope 0 shows the fixed school label. Any other scope shows the publisher's nickname.
        if (noticeEntity.getScope() == 0) {
            mPublisher.setText(R.string.notice_school);
        } else {
            udpatePublishInfo();
        }

        // The media fragment gets the attachment list only when there is at least one attachment.
        if (noticeEntity.getAttachs().size() > 0) {
            MediaViewFragment mediaFragment = (MediaViewFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_media);
            mediaFragment.setFileList(mFileList);
        }
    }

    /**
     * A publisher uid of 0 hides the line. Otherwise the nickname is looked up again on each call,
     * so the re-run from notify can pick up a name that arrived later.
     */
    private void udpatePublishInfo() {
        int publishUid = noticeEntity.getPublishUid();
        if (publishUid == 0) {
            mPublisher.setVisibility(View.GONE);
        } else {
            mPublisher.setVisibility(View.VISIBLE);
            String userName = ServiceManager.getInstance().getISchoolService().getUserNick(publishUid);
            mPublisher.setText(getString(R.string.publisher_label, userName));
        }
    }

    @Override
    protected boolean isCurrentTextFile(String fileId) {
        // This returns false once onDestroy has cleared the entity, so a download that finishes
        // late is not treated as this screen's text.
        return noticeEntity != null && fileId.equals(noticeEntity.getFileId());
    }

    @Override
    protected void onDestroy() {
        noticeEntity = null;
        ServiceManager.getInstance().getIFriendService().unRegistNotifier(6488075, this);
        super.onDestroy();
    }

    @Override
    protected void uploadReadReport() {
        //通知消息回执要求，[老师发布而且要求家长回执]
        if (1 == noticeEntity.getReceipt() && 1 == noticeEntity.getScope()) {
            ServiceManager.getInstance().getISchoolService().reqClassNoticeReceiptJson(noticeEntity.getNoticeId(), noticeEntity.getSchoolId(), noticeEntity.getClassId(), null);
        }

    }


    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        if (notifyId == 6488075) {//拉互联网用户信息
            udpatePublishInfo();
        }

    }
}
