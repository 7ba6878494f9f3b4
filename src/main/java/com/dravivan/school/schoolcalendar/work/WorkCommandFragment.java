/*
 * Lets the user write a comment on one homework, identified by the id in the hosting activity's
 * intent, and send it with optional attachments. setViewVisiable hides the title and class picker
 * and looks the homework up; doSend posts the text and files under that homework's class id. The
 * result comes back in callBackInUiImpl, which toasts an error or, on success, closes the
 * activity.
 */
package com.dravivan.school.schoolcalendar.work;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.school.R;
import com.lanmenix.util.StringCommonUtil;

public class WorkCommandFragment extends PublishBaseFragment {

    /**
     * Intent extra key the launcher must use for the homework id; WorkDetailNewActivity sets it.
     */
    public static final String WORK_ID="strWorkId";

    private Homework mHomework;

    private String workId;

    ClassEntity chooseClass = null;

    @Override
    protected void setViewVisiable() {
        mTitle.setVisibility(View.GONE);

        Intent intent = getActivity().getIntent();
        workId = intent.getStringExtra(WORK_ID);

        // doSend reads mHomework, and only this method assigns it, so this must run before any
        // send.
        mHomework = ServiceManager.getInstance().getISchoolService().queryHomeworkById(workId);

        mChooseClass.setVisibility(View.GONE);
    }

    @Override
    protected boolean isContentValidate() {
        boolean bRet = true;
        // Sending is blocked only when the text is empty and no file is attached; either one alone
        // is enough.
        if (StringCommonUtil.isTextEmpte(mContant) && mSendTempFileList.size() == 0) {
            showAlertConfirmTip(getResources().getString(R.string.no_content_work_comment), null);
            bRet = false;
        }

        return bRet;
    }

    @Override
    public void doSend() {
        String strContent = mContant.getText().toString();

        ServiceManager.getInstance().getISchoolService().
                commentHomeworkJson(mHomework.getClassId(),workId,
                        strContent,mSendTempFileList,mCallBack);
    }

    @Override
    protected void callBackInUiImpl(Object object, int serviceId, int funcId, int errorDesc) {
        // Any error is toasted and keeps the screen open; on success only funcId -8323066 closes
        // it, and other successes do nothing.
        if (errorDesc != 0) {
            Toast.makeText(getActivity(),ResourceUtil.getErrorString(errorDesc),
                    Toast.LENGTH_SHORT).show();
        } else {
            // 发布成功
            if (funcId == -8323066) {
                Toast.makeText(getActivity(),R.string.work_comment_pub_ok,
                        Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    /**
     * Results from any other service are not handled by this fragment.
     */
    @Override
    public boolean isCurrentService(int serviceId) {
        return serviceId == -127;
    }
}
