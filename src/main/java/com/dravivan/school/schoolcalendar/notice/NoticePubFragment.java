/*
 * Publishes a class notice from the publish form that the base fragment supplies. setViewVisiable
 * picks the user's first school and its classes. The class is preselected when there is exactly
 * one; with several, ChooseClassActivitiy returns the choice through request 1050.
 * isContentValidate gates sending. doSend then builds a NoticeEntity and publishes it through the
 * school service. The outcome comes back to callBackInUiImpl, which finishes the host activity on
 * success.
 */
package com.dravivan.school.schoolcalendar.notice;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.service.entity.school.NoticeEntity;
import com.dravivan.basePro.service.entity.school.SchoolEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.school.schoolcalendar.work.ChooseClassActivitiy;
import com.lanmenix.school.R;
import com.lanmenix.util.StringCommonUtil;

import java.util.List;

/**
 * 通知
 */
public class NoticePubFragment extends PublishBaseFragment {

    String schoolId;//要发送学校id参数

    ClassEntity chooseClass = null;

    /**
     * The limit becomes 120 characters when the type_sms string resource is non-empty, and stays
     * 10000 otherwise.
     */
    private int maxInputLength = 10000;


    @Override
    public int getLayoutRes() {
        return R.layout.fragment_publish_school;
    }

    @Override
    protected void setViewVisiable() {
        if(!TextUtils.isEmpty(getString(R.string.type_sms))) {
            maxInputLength=120;
        }
        InputFilter[] filters={new InputFilter.LengthFilter(maxInputLength)};
        mContant.setFilters(filters);

        SchoolUser user = ServiceManager.getInstance().getISchoolService().getSelfInfo();
        // Only the first school is used, both for the outgoing schoolId and for the class list.
        schoolId = ((SchoolEntity) user.getSchools().get(0)).getSchoolId();
        final List<ClassEntity> list = ((SchoolEntity) user.getSchools().get(0)).getClasses();

        mChooseVedio.setVisibility(View.GONE);
        mChooseAudio.setVisibility(View.GONE);

        // With several classes the chooser is shown. With one, it is taken without asking. With
        // none, chooseClass stays null, and validation then stops sending with the class error.
        if (list.size() > 1) {
            mChooseClass.setVisibility(View.VISIBLE);
            mChooseClass.setOnClickListener(mChooseListener);
        } else if (!list.isEmpty()) { //只有一个班级，不让选择了
            chooseClass = list.get(0);
            onClassChecked();
        }

        mChooseClass.setOnClickListener(mChooseListener);
    }

    View.OnClickListener mChooseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.choose_class) {
                // The current class id is passed so the chooser can mark the existing selection.
                // It is null if nothing was chosen yet.
                String classId = null;
                if (null != chooseClass) {
                    classId = chooseClass.getClassId();
                }
                // 1050: request code for choosing a class
                ChooseClassActivitiy.actionLuanch(NoticePubFragment.this, null, 1050, classId, 0, 20);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1050 : {
                    // The returned CHOOSE_CLASSID is resolved against the user's own info, so only
                    // a class known there becomes chooseClass.
                    chooseClass = ServiceManager.getInstance().getISchoolService().getSelfInfo()
                            .findClass(data.getStringExtra("CHOOSE_CLASSID"));
                    onClassChecked();
                }
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean isContentValidate() {

        // The checks run in order: title, then content, then class. Only the first failure is
        // shown. Empty content passes if at least one attachment is queued.
        if (StringCommonUtil.isTextEmpte(mTitle)) {
            showAlertConfirmTip(getResources().getString(R.string.error_tip_input_notice_title), null);
        } else if (StringCommonUtil.isTextEmpte(mContant) && mSendTempFileList.size() == 0) {
            showAlertConfirmTip(getResources().getString(R.string.error_tip_input_notice_content), null);
        } else if (chooseClass == null) {
            showAlertConfirmTip(getResources().getString(R.string.error_tip_input_class), null);
        } else {
            return true;

        }
        return false;
    }

    @Override
    public void doSend() {
        String strTitle = mTitle.getText().toString();
        NoticeEntity entry = new NoticeEntity();
        entry.setSchoolId(schoolId);
        entry.setClassId(chooseClass.getClassId());
        entry.setNoticeName(strTitle);
        // Every notice published here asks for a receipt. Together with its class scope, this is
        // what triggers the receipt report on the detail screen.
        entry.setReceipt(1);
        entry.setNoticeLink("");
        entry.setPlayNo("");
        String strContent = mContant.getText().toString();

        // When a text file has been produced, only the first 140 characters travel as the content,
        // and the full text is referenced through the file id.
        if (null != mTextFile) {
            entry.setNoticeContent(strContent.substring(0,140));
            entry.setFileId(mTextFile.getFileId());
        } else {
            entry.setNoticeContent(strContent);
        }

        entry.getAttachs().addAll(mSendTempFileList);
        ServiceManager.getInstance().getISchoolService().publishClassNoticeJson(entry, mCallBack);
    }

    @Override
    public boolean isCurrentService(int serviceId) {
        // -127: school service id
        return serviceId == -127;
    }

    @Override
    protected void callBackInUiImpl(Object object, int serviceId, int funcId, int errorCode) {
        switch (funcId) {
            // publish class notice result
            case -8323051: {
                // Error code 0 means success: a toast is shown and the host activity closes. Any
                // other code is turned into a message and shown in an alert.
                if (errorCode == 0) {
                    Toast.makeText(getActivity(),R.string.pub_notice_ok,Toast.LENGTH_SHORT).show();
                    getActivity().finish();

                } else {
                    showAlertConfirmTip(ResourceUtil.getErrorString(errorCode),null);

                }
            }
            break;
        }

    }

    /**
     * The chosen class's name replaces the chooser's prompt and is recoloured to show a selection.
     */
    private void onClassChecked(){
        if (chooseClass != null) {
            mClassChoose.setText(chooseClass.getClassName());
            mClassChoose.setTextColor(getResources().getColor(R.color.color_schoolcalenweek_bg));
        }
    }

}
