/*
 * Builds the homework publishing form on top of PublishBaseFragment. On setup it looks at the
 * classes of the user's first school: if only one class exists, or only one class has subjects,
 * that class is chosen at once, and if several classes have subjects the class row is shown. The
 * class, subject and time rows open ChooseClassActivitiy for a result, and onActivityResult stores
 * the choice; choosing a class resets the subject. isContentValidate requires content or
 * attachments, a class and a subject. doSend puts the choices into a Homework and publishes it,
 * and the service callback either shows a toast and closes or shows the error.
 */
package com.dravivan.school.schoolcalendar.work;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.entity.school.SchoolEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.school.R;
import com.lanmenix.util.StringCommonUtil;

import java.util.List;

public class PublishWorkFragment extends PublishBaseFragment {
    /**
     * These fields are set by setViewVisiable and onActivityResult and read by isContentValidate
     * and doSend.
     */
    ClassEntity chooseClass = null;
    String chooseSubject;
    /**
     * Minutes of expected time; it stays 0 until a time is chosen.
     */
    private int chooseTime;
    @Override
    protected void setViewVisiable() {
        mChooseTime.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.GONE);
        SchoolUser mUser = ServiceManager.getInstance().getISchoolService().getSelfInfo();
        // Only the first school's classes are looked at.
        List<ClassEntity> list = ((SchoolEntity) mUser.getSchools().get(0)).getClasses();
        // With several classes, count how many have at least one subject; the class row is shown
        // only when more than one of them does.
        if (list.size() > 1) {
            int haveMoreSubjectCalssCount = 0;
            for(ClassEntity classEntity : list){
                if(classEntity.getList().size() > 0){
                    haveMoreSubjectCalssCount++;
                }
            }
            if (haveMoreSubjectCalssCount > 1) {
                mChooseClass.setVisibility(View.VISIBLE);
                mChooseClass.setOnClickListener(mChooseListener);
            } else {
                // At this point no more than one class has subjects, so the loop picks that class,
                // or picks none if no class has subjects.
                for(ClassEntity classEntity : list){
                    if(classEntity.getList().size() > 0){
                        chooseClass = classEntity;
                        onClassChecked();
                    }
                }
            }
        } else if (list.size() == 1) {
            chooseClass = list.get(0);
            onClassChecked();
        }
        // All three rows get the shared listener here, whichever branch ran above.
        mChooseTime.setOnClickListener(mChooseListener);
        mChooseClass.setOnClickListener(mChooseListener);
        mChooseSubject.setOnClickListener(mChooseListener);
    }

    View.OnClickListener mChooseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The record panel is hidden before the picker opens.
            hidRecordPanel();
             if(v.getId() == R.id.choose_class){
                // The current choice is passed as the previous value so the picker pre-checks it.
                // The subject picker also needs the chosen class id, and the time picker gets the
                // current minutes as an int.
                String last = null == chooseClass ? null:chooseClass.getClassId();
                ChooseClassActivitiy.actionLuanch(PublishWorkFragment.this, null, ChooseClassActivitiy.REQUEST_CODE_CHOOSE_CLASS, last, 0);
            } else if(v.getId() == R.id.choose_subject){
               ChooseClassActivitiy.actionLuanch(PublishWorkFragment.this, chooseClass.getClassId(), ChooseClassActivitiy.REQUEST_CODE_CHOOSE_SUBJECT, chooseSubject, 0);
            }else if(v.getId() == R.id.btn_timer){
                ChooseClassActivitiy.actionLuanch(PublishWorkFragment.this, null, ChooseClassActivitiy.REQUEST_CODE_CHOOSE_TIMER, null, chooseTime);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ChooseClassActivitiy.REQUEST_CODE_CHOOSE_CLASS:
                    // The returned class id is turned back into an entity with findClass;
                    // onClassChecked then resets the subject.
                    chooseClass = ServiceManager.getInstance().getISchoolService().getSelfInfo().findClass(data.getStringExtra(ChooseClassActivitiy.CHOOSE_CLASSID));
                    onClassChecked();
                    break;
                case ChooseClassActivitiy.REQUEST_CODE_CHOOSE_SUBJECT:
                    chooseSubject = data.getStringExtra(ChooseClassActivitiy.CHOOSE_CLASSID);
                    onSubjectChecked(chooseSubject);
                    break;
                case ChooseClassActivitiy.REQUEST_CODE_CHOOSE_TIMER:
                    // The time picker returns minutes as an int under the CHOOSE_CLASSID key.
                    chooseTime = data.getIntExtra(ChooseClassActivitiy.CHOOSE_CLASSID,0);
                    if(chooseTime > 0) {
                        mTimeSuggest.setVisibility(View.VISIBLE);
                        // Under an hour, the text shows minutes (30 gives 30). From an hour up, it
                        // shows hours plus ".5" for any remainder: 90 gives "1.5" and 120 gives
                        // "2". The picker's values are multiples of 30, so any remainder is a half
                        // hour.
                        int hourTemp = chooseTime/60;
                        if(hourTemp < 1){
                            mTimeSuggest.setText(String.format(getResources().getString(R.string.pub_time_suggest_m),chooseTime));
                        }else {
                            String timeShow = String.valueOf(hourTemp) + (chooseTime % 60 > 0 ? ".5":"");
                            mTimeSuggest.setText(String.format(getResources().getString(R.string.pub_time_suggest_h),timeShow));
                        }

                    }else {
                        mTimeSuggest.setVisibility(View.GONE);
                    }
                    break;
            }
            // super is called only for RESULT_OK; cancelled results never reach the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onSubjectChecked(String subject) {
        mChooseSubject.setVisibility(View.VISIBLE);
        mSubjectChoose.setText(subject);
        mSubjectChoose.setTextColor(getResources().getColor(R.color.color_schoolcalenweek_bg));
    }

    @Override
    protected int getMaxConentCount() {
        // This is the content length limit given to the base class.
        return 420;
    }

    @Override
    protected boolean isContentValidate() {
        boolean sure = false;
        // The checks run in order, and the first one that fails shows its prompt. Text alone or
        // attachments alone are enough for the content check.
        if (StringCommonUtil.isTextEmpte(mContant) && mSendTempFileList.size() == 0) {
            showAlertConfirmTip(getResources().getString(R.string.error_tip_input_work_content), null);
        } else if (chooseClass == null) {
            showAlertConfirmTip(getResources().getString(R.string.error_tip_input_class), null);
        } else if (TextUtils.isEmpty(chooseSubject)) {
            showAlertConfirmTip(getResources().getString(R.string.error_tip_input_subject), null);

        } else {
            sure = true;
        }
        return sure;
    }

    @Override
    public void doSend() {
        SchoolUser mUser = ServiceManager.getInstance().getISchoolService().getSelfInfo();
        Homework info = new Homework();
        info.setAttachs(mSendTempFileList);
        info.setClassId(chooseClass.getClassId());
        info.setExpectTime(chooseTime);
        info.setPublisherId(mUser.getUserId());
        info.setPublisherName(mUser.getNickName());
        info.setSubject(chooseSubject);
        String strContent = mContant.getText().toString();
        // When mTextFile is set, only the first 140 characters go into the word content.
        if(mTextFile != null){
            info.setWordContent(strContent.substring(0, 140));
        }else {
            info.setWordContent(strContent);
        }
        ServiceManager.getInstance().getISchoolService().publishHomeworkJson(info, mCallBack);
    }

    @Override
    public boolean isCurrentService(int serviceId) {
        // This fragment handles callbacks only for service id -127.
        return serviceId == -127;
    }

    @Override
    protected void callBackInUiImpl(Object serviceResult, int serviceId, int notifyType, int errorId) {
        switch (notifyType) {
            // For this notify type, errorId 0 shows a success toast and closes the screen. Any
            // other errorId shows the message that ResourceUtil maps to it.
            case -8323069:
                if (errorId == 0) {
                    Toast.makeText(getActivity(), R.string.work_pub_ok, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } else {
                    showAlertConfirmTip(ResourceUtil.getErrorString(errorId), null);
                }
                break;
        }

    }

    @Override
    protected void saveCallBackData(Object serviceResult, int serviceId, int notifyType, String data) {

    }

    private void onClassChecked() {
        // The subject is cleared on every class change, so a subject from the old class can't be
        // sent with the new one.
        chooseSubject = "";
        if (chooseClass != null) {
            // With more than one subject, the row shows a hint and waits for the user. With
            // exactly one, it is picked at once. With none, the subject stays empty and
            // isContentValidate blocks sending.
            if (chooseClass.getList().size() > 1) {
                mChooseSubject.setVisibility(View.VISIBLE);
                mSubjectChoose.setText(getString(R.string.choose_subject_hit));
            } else {
                if (chooseClass.getList().size() > 0) {
                    chooseSubject = (String) chooseClass.getList().get(0);
                    onSubjectChecked(chooseSubject);
                }
            }
            mClassChoose.setText(chooseClass.getClassName());
            mClassChoose.setTextColor(getResources().getColor(R.color.color_schoolcalenweek_bg));

        }

    }
}
