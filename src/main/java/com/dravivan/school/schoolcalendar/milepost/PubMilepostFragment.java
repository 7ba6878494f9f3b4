/*
 * Publish form for a new milepost. It takes the target child from the launch intent, hides the
 * title and class pickers, and requires text or files before sending. It sends the entity through
 * the school service and closes the screen on success.
 */
package com.dravivan.school.schoolcalendar.milepost;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.service.entity.school.MilepostEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.school.R;
import com.lanmenix.util.StringCommonUtil;

public class PubMilepostFragment extends PublishBaseFragment {

    // 发布目标对象
    private int idChildId;
    /**
     * Reused for every send; doSend overwrites its fields and replaces its attachments each time.
     */
    private MilepostEntity mEntity = new MilepostEntity();

    @Override
    protected void setViewVisiable() {
        // strWorkId is the child id that MileListActivity passes as a string; without it, the
        // school service's K12 user id is used.
        String strWorkId = getActivity().getIntent().getStringExtra("strWorkId");
        if (TextUtils.isEmpty(strWorkId)) {
            idChildId = ServiceManager.getInstance().getISchoolService().getK12UserId();
        }else{
            idChildId = Integer.parseInt(strWorkId);
        }
        mTitle.setVisibility(View.GONE);
        mChooseClass.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean isContentValidate() {
        // Sending is blocked only when the text is empty and no file is attached; either one alone
        // is enough.
        if (StringCommonUtil.isTextEmpte(mContant)
                && mSendTempFileList.size() == 0) {
            showAlertConfirmTip(getResources().getString(R.string.no_content_milepost), null);
            return false;
        }
        return true;
    }

    @Override
    public void doSend() {
        mEntity.setUserId(idChildId);
        mEntity.setName("");
        String strContent = mContant.getText().toString();
        // With a text file attached, the entity stores the first 140 characters of the text as its
        // content, plus the text file's id.
        if (mTextFile != null) {
            //生成截取文字
            mEntity.setContent(strContent.substring(0, 140));
            mEntity.setFileId(mTextFile.getFileId());
        } else {
            mEntity.setContent(strContent);
        }
        mEntity.getAttachs().clear();
        mEntity.getAttachs().addAll(mSendTempFileList);
        ServiceManager.getInstance().getISchoolService().reqMilePostNewJson(mEntity, mCallBack);
    }

    @Override
    public boolean isCurrentService(int serviceId) {
        return serviceId == -127;
    }

    @Override
    protected void callBackInUiImpl(Object object, int serviceId, int funcId, int errorDesc) {
        switch (funcId) {
            // Only this function's send result is handled. Success shows a toast and finishes the
            // activity; failure shows the error text.
            case -8323031:
                if (errorDesc == 0) {
                    Toast.makeText(getActivity(), R.string.pub_milelist_ok, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } else {
                    String errorTip = ResourceUtil.getErrorString(errorDesc);
                    showAlertConfirmTip(errorTip, null);
                }
                break;
            default:
                break;
        }
    }


}
