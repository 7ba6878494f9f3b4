/*
 * Sets up a publish screen that submits only images as a participation in one activity, built on
 * the inherited publish flow. setViewVisiable hides the title, text, class, video, audio and grid
 * controls, and looks up the activity whose id comes from the hosting intent's "strWorkId" extra.
 * isContentValidate rejects an empty attachment list. doSend builds the participation from that
 * looked-up activity plus the attachments. callBackInUiImpl handles the reply, so setViewVisiable
 * must have run before doSend reads mEntry.
 */
package com.dravivan.school.schoolcalendar.act;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.module.baseUI.PubImgAdapter;
import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.service.entity.school.ActiveParticipate;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.school.R;

/**
 * 发布图片活动参与
 */
public class PubImgFragment extends PublishBaseFragment {

    private String mActId;
    private ActiveEntity mEntry;
    String schoolId;

    @Override
    protected void setViewVisiable() {
        mTitle.setVisibility(View.GONE);
        mActId = getActivity().getIntent().getStringExtra("strWorkId");
        // The result supplies the school and class ids that doSend copies, so doSend depends on
        // this lookup having run first.
        mEntry = ServiceManager.getInstance().getISchoolService().queryActiveById(mActId);
        mContant.setVisibility(View.GONE);
        mChooseClass.setVisibility(View.GONE);
        mChooseVedio.setVisibility(View.GONE);
        mChooseAudio.setVisibility(View.GONE);
        mPubline.setVisibility(View.GONE);
        mPubTopPanel.setGravity(Gravity.CENTER);
        mGridView.setVisibility(View.GONE);
        ((PubImgAdapter)mAdapter).setViewGroup(mGridView);
    }

    @Override
    public void doSend() {
        ActiveParticipate entry = new ActiveParticipate();
        entry.setSchoolId(mEntry.getSchoolId());
        entry.setActiveId(mActId);
        entry.setClassId(mEntry.getClassId());
        // The text is sent as an empty string; the attached images are the whole submission.
        entry.setWordContent("");
        entry.getAttachs().addAll(mSendTempFileList);

        // The progress dialog is shown before the asynchronous call; its outcome arrives later in
        // callBackInUiImpl.
        showProgress(R.string.pub_wait);
        ServiceManager.getInstance().getISchoolService().pubActiveParticipateJson(entry, mCallBack);
    }

    @Override
    protected boolean isContentValidate() {
        boolean valide = true;
        // With zero attachments, a tip is shown and false is returned, so nothing is sent.
        if(mSendTempFileList.size() == 0) {
            valide = false;
            showAlertConfirmTip(getResources().getString(R.string.act_no_img_error), null);
        }
        return valide;
    }

    @Override
    protected void callBackInUiImpl(Object object, int serviceId, int funcId, int errorCode) {
        switch (funcId) {
            // Only this function id is acted on. Error code 0 shows a toast and closes the
            // activity; any other code shows its mapped message in a dialog and keeps the screen
            // open.
            case -8323042:
                if (errorCode == 0) {
                    Toast.makeText(getActivity(), R.string.pub_img_ok, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } else {
                    showAlertConfirmTip(ResourceUtil.getErrorString(errorCode), null);
                }
                break;
        }
    }

    @Override
    public boolean isCurrentService(int serviceId) {
        // Returns true only for service id -127; every other id gives false.
        return serviceId == -127;
    }

}
