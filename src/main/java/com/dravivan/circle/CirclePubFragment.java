/*
 * Publishes a new share using PublishBaseFragment. It hides the title and class pickers and allows
 * up to 512 characters. A post must have text or at least one attached file. doSend splits the
 * text into title and body and calls shareJson. If mTextFile is set, its file id goes in place of
 * the inline body. Results are handled in callBackInUiImpl for function 1 of service 34.
 */
package com.dravivan.circle;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.util.StringCommonUtil;

public class CirclePubFragment extends PublishBaseFragment {

    /**
     * Texts of up to 45 characters are sent whole as the title; longer ones give their first 40
     * characters to the title.
     */
    public static final int SHARE_TITLE_MAX = 45;
    public static final int SHARE_TITLE_LENGTH = 40;

    @Override
    protected void setViewVisiable() {
        mTitle.setVisibility(View.GONE);
        mChooseClass.setVisibility(View.GONE);
    }

    @Override
    protected int getMaxConentCount() {
        return 512;
    }

    @Override
    protected boolean isContentValidate() {
        boolean res = true;
        // The post is refused only when the text is empty and no files are attached.
        if (StringCommonUtil.isTextEmpte(mContant) && mSendTempFileList.size() == 0) {
            showAlertConfirmTip(getResources().getString(R.string.no_content_share), null);
            res = false;
        }
        return res;
    }

    @Override
    public boolean isCurrentService(int serviceId) {
        return serviceId == 34;
    }

    @Override
    public void doSend() {
        String strContent = mContant.getText().toString();
        String title = null;
        if (!TextUtils.isEmpty(strContent)) {
            if (strContent.length() <= SHARE_TITLE_MAX) {
                title = strContent;
                strContent = null;
            } else {
                title = strContent.substring(0, SHARE_TITLE_LENGTH);
                // A 100-character text with no mTextFile becomes a 40-character title and a
                // 60-character body. When mTextFile is set, the body argument is null and the file
                // id is sent instead, and the title is still the first 40 characters.
                if (mTextFile == null) {
                    strContent = strContent.substring(SHARE_TITLE_LENGTH, strContent.length());
                }
            }
        }
        if (mTextFile != null) {
            ServiceManager.getInstance().getICircleService()
                    .shareJson(title, null, mTextFile.getFileId(), null, mSendTempFileList, mCallBack);
        } else {
            ServiceManager.getInstance().getICircleService()
                    .shareJson(title, strContent, null, null, mSendTempFileList, mCallBack);
        }
    }

    @Override
    protected String obtainFileContent(String content) {
        // Drops the first 40 characters; the content must be at least that long, or substring
        // throws.
        return content.substring(SHARE_TITLE_LENGTH, content.length());
    }

    @Override
    protected void callBackInUiImpl(final Object object, final int serviceId,
                                 final int funcId, final int errorDesc) {
        switch (funcId) {
            // On success it shows a toast and closes the activity; any other error code is shown
            // in an alert and the screen stays open.
            case 1:
                if (errorDesc == 0) {
                    Toast.makeText(getActivity(), R.string.share_pub_ok, Toast.LENGTH_SHORT).show();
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
