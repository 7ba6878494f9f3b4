/*
 * Publishes a new content item to an organization, building on the shared publish screen of
 * PublishBaseFragment, with the organization id taken from the launching intent. isContentValidate
 * requires a title and either text or attachments. doSend splits the typed text into a head and a
 * body and sends them, together with the title, a file id and the attachments, through the
 * organize service. callBackInUiImpl closes the screen on success and shows the error otherwise.
 */
package com.dravivan.org;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.util.StringCommonUtil;

/**
 * 发布组织内容
 */
public class PubOrgContentFragment extends PublishBaseFragment {

	/**
	 * Intent extra key read in setViewVisiable; it holds the organization id sent with each
	 * publish request.
	 */
	public static final String WORK_ID = "strWorkId";
	private String mOrgId;
	/**
	 * Text of up to CONTENT_HEAD_MAX chars is sent whole as the head; longer text is cut after
	 * CONTENT_HEAD_LENGTH chars, so text of 41 to 45 chars still goes out whole.
	 */
	public static final int CONTENT_HEAD_MAX = 45;
	public static final int CONTENT_HEAD_LENGTH = 40;
	public static final int CONTENT_MAX_CONTEXT = 950;
	
	@Override
	public int getLayoutRes() {
		return R.layout.fragment_publish_org;
	}

	@Override
	protected int getMaxConentCount(){
		return CONTENT_MAX_CONTEXT;
	}

	@Override
	protected void setViewVisiable() {
		// 编辑框不监听字数
		InputFilter[] filters = { new InputFilter.LengthFilter(Integer.MAX_VALUE) };
		// Replaces any earlier filters on the editor with a length filter set to
		// Integer.MAX_VALUE.
		mContant.setFilters(filters);
		// 不显示选择分享范围
		mChooseClass.setVisibility(View.GONE);
		// 获取组织id
		mOrgId = getActivity().getIntent().getStringExtra(
				WORK_ID);
	}

	@Override
	protected boolean isContentValidate() {
		boolean isValidate = true;
		// Checks stop at the first failure and show its alert: first the title is required, then
		// either text or at least one entry in mSendTempFileList.
		if (StringCommonUtil.isTextEmpte(mTitle)) {
			isValidate = false;
			showAlertConfirmTip(getResources().getString(R.string.no_content_org_title), null);
			return isValidate;
		}
		if (StringCommonUtil.isTextEmpte(mContant)
				&& mSendTempFileList.size() == 0) {
			isValidate = false;
			showAlertConfirmTip(getResources().getString(R.string.no_content_org), null);
			return isValidate;
		}
		return isValidate;
	}

	@Override
	public void doSend() {
		// 对于文本和文件信息
		String strTitle = mTitle.getText().toString();
		String strContent = mContant.getText().toString();
		String contentHead = "";
		if (!TextUtils.isEmpty(strContent)) {
			// Example: 30 chars give a 30-char head and a null body. 100 chars give a 40-char head
			// and, with no mTextFile, a 60-char body; with mTextFile set the body is null, and
			// mTextFile's id is sent.
			if (strContent.length() <= CONTENT_HEAD_MAX) {
				contentHead = strContent;
				strContent = null;
			} else {
				contentHead = strContent.substring(0, CONTENT_HEAD_LENGTH);
				if (mTextFile == null) {
					strContent = strContent.substring(CONTENT_HEAD_LENGTH);
				} else {
					strContent = null;
				}
			}
		}

		ServiceManager
				.getInstance()
				.getIOrganizeService()
				.reqPubOrgnizationContent(
						mOrgId,
						strTitle,
						contentHead,
						strContent,
						mTextFile == null ? "" : mTextFile.getFileId(),
						mSendTempFileList, mCallBack);
	}

	@Override
	public boolean isCurrentService(int serviceId) {
		// Only results for service id 32 are treated as this screen's.
		return serviceId == 32;
	}

	@Override
	protected void callBackInUiImpl(Object object, int serviceId, int funcId,
	                                int errorDesc) {
		switch (funcId) {
		case 2097157:
			// Error code 0 means success: a toast is shown and the hosting activity finishes. Any
			// other code is shown as an alert, and the screen stays open.
			if (0 == errorDesc) {
				Toast.makeText(getActivity(), R.string.org_content_pub_ok,
						Toast.LENGTH_SHORT).show();
				getActivity().finish();
			} else {

				showAlertConfirmTip(ResourceUtil.getErrorString(errorDesc),
						null);
			}
			break;
		}
	}

	@Override
	protected void saveCallBackData(Object object, int serviceId, int funcId,
	                                String errorDesc) {
		super.saveCallBackData(object, serviceId, funcId, errorDesc);
	}

	@Override
	public boolean isHaveData() {
		return super.isHaveData();
	}

}
