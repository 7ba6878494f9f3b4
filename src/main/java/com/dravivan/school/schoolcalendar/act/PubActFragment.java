/*
 * Publish form for a class activity, built on PublishBaseFragment's title, content and attachment
 * fields. setViewVisiable takes the user's first school and either preselects its class or shows a
 * class chooser. ChooseClassActivitiy reports back under request code 1050. isContentValidate
 * requires a title, either content or attachments, and a class. doSend then builds an ActiveEntity
 * and submits it. callBackInUiImpl shows a toast and closes the activity on success, and shows an
 * error alert otherwise.
 */
package com.dravivan.school.schoolcalendar.act;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.service.entity.school.SchoolEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.school.schoolcalendar.work.ChooseClassActivitiy;
import com.lanmenix.school.R;
import com.lanmenix.util.StringCommonUtil;

import java.util.List;

public class PubActFragment extends PublishBaseFragment {

    String schoolId;
    ClassEntity chooseClass = null;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_publish_school;
    }

    @Override
    protected void setViewVisiable() {
        SchoolUser schoolUser = ServiceManager.getInstance().getISchoolService().getSelfInfo();
        // Only the first school in the list is used, for both schoolId and the class list.
        schoolId = ((SchoolEntity) schoolUser.getSchools().get(0)).getSchoolId();
        List<ClassEntity> list = ((SchoolEntity) schoolUser.getSchools().get(0)).getClasses();
        mMediaChoose.setVisibility(View.GONE);
        // With more than one class the chooser is shown; otherwise the first class is preselected
        // and labelled.
        if (list.size() > 1) {
            mChooseClass.setVisibility(View.VISIBLE);
            mChooseClass.setOnClickListener(mChooseListener);
        } else {
            chooseClass = list.get(0);
            onClassChecked();
        }
        // Set in both branches, so the chooser stays clickable even after a preselection.
        mChooseClass.setOnClickListener(mChooseListener);
    }

    View.OnClickListener mChooseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.choose_class) {
                // 1050 is matched in onActivityResult; the current class id, if any, is passed
                // along as the preselection.
                ChooseClassActivitiy.actionLuanch(PubActFragment.this,
                        null, 1050,
                        chooseClass == null ? null : chooseClass.getClassId(), 0, 40);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser keeps the previous choice.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1050:
                // A null result from findClass leaves the label unchanged, and isContentValidate
                // then blocks sending.
                chooseClass = ServiceManager.getInstance().getISchoolService().getSelfInfo().findClass(data.getStringExtra("CHOOSE_CLASSID"));
                onClassChecked();
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    private void onClassChecked() {
        if (chooseClass != null) {
            mClassChoose.setText(chooseClass.getClassName());
            mClassChoose.setTextColor(getResources().getColor(R.color.color_schoolcalenweek_bg));
        }
    }

    @Override
    protected boolean isContentValidate() {
        // Title is mandatory. Empty content passes only when there is at least one attachment; for
        // example, no text with 2 photos is accepted, while no text with no photos is not. A class
        // must be chosen.
        if (StringCommonUtil.isTextEmpte(mTitle)) {
            showAlertConfirmTip(getResources().getString(R.string.no_title_act), null);
            return false;
        }
        if (StringCommonUtil.isTextEmpte(mContant)) {
            if (mSendTempFileList.size() == 0) {
                showAlertConfirmTip(getResources().getString(R.string.no_content_act), null);
                return false;
            }

        }
        if (chooseClass == null) {
            showAlertConfirmTip(getResources().getString(R.string.error_tip_input_class), null);
            return false;
        }
        return true;
    }


    @Override
    public void doSend() {
        String title = mTitle.getText().toString();
        ActiveEntity activeEntry = new ActiveEntity();
        activeEntry.setSchoolId(schoolId);
        activeEntry.setClassId(chooseClass.getClassId());

        String content = mContant.getText().toString();
        // When a text file is attached, only the first 140 characters go inline and the full text
        // is referenced by file id; substring requires content to have at least 140 characters
        // here.
        if (mTextFile != null) {
            activeEntry.setWordContent(content.substring(0, 140));
            activeEntry.setFileId(mTextFile.getFileId());
        } else {
            activeEntry.setWordContent(content);
        }
        activeEntry.setActiveName(title);
        // The pending attachments are added to the entity's own attachment list.
        activeEntry.getAttachs().addAll(mSendTempFileList);

        showProgress(R.string.pub_wait);
        // The result comes back through mCallBack; isCurrentService marks service -127 as this
        // fragment's.
        ServiceManager.getInstance().getISchoolService().pubClassActivesPublishJson(activeEntry, mCallBack);
    }

    @Override
    public boolean isCurrentService(int serviceId) {
        return serviceId == -127;
    }

    @Override
    protected void callBackInUiImpl(Object object, int serviceId, int funcId,
                                    int errorDesc) {
        switch (funcId) {
            // Publish result: 0 means success; any other code is turned into a message by
            // ResourceUtil.getErrorString.
            case -8323045:
                if (errorDesc == 0) {
                    Toast.makeText(getActivity(), R.string.pub_act_ok, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } else {

                    showAlertConfirmTip(ResourceUtil.getErrorString(errorDesc), null);
                }
                break;

            default:
                break;
        }
    }


}
