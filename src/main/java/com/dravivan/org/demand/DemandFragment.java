/*
 * Composes a demand: the user writes a description, attaches files and picks one approver, then
 * the demand is sent through the department service. On success it is also recorded locally as a
 * launched demand. The layout, the content field, the attachment lists and the send callback come
 * from PublishBaseFragment. This class adds the approver picker, a byte cap enforced while typing,
 * and the order of checks in send. send must run before doSend, because it rebuilds
 * mSendTempFileList, which both the request and the local record attach.
 */
package com.dravivan.org.demand;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.database.department.DemandHandlePushTable;
import com.dravivan.basePro.service.entity.department.DemandEntry;
import com.dravivan.basePro.service.entity.department.DemandHandlePushEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.org.R;
import com.lanmenix.coreBusi.contact.DepartmentPicker;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.StringCommonUtil;

public class DemandFragment extends PublishBaseFragment implements View.OnClickListener {
	private static final String TAG = DemandFragment.class.getSimpleName();
	private TextView tvHandler;
	public static final  int SHARE_TITLE_LENGTH = 40;
	public static final  int SHARE_TITLE_MAX = 45;
	public static final int DEMAND_CONTENT_MAX = 64;
	/**
	 * Byte cap for typed content, 64 times 3 = 192 bytes. With Android's default UTF-8 encoding,
	 * this lets exactly 64 CJK characters of 3 bytes each fit.
	 */
	public static final int DEMAND_CONTENT_MAX_LEN =DEMAND_CONTENT_MAX*3 ;

	/**
	 * Request code shared by the picker launch in onClick and the result check in
	 * onActivityResult.
	 */
	private static final int REQUEST_ADD_WHO_TO_APPROVAL = 30;
	/**
	 * Approver chosen in the picker; 0 means none has been chosen yet, and send refuses to
	 * continue with it.
	 */
	private int mSelectedUserId;
	/**
	 * Text last sent by doSend, kept so the success callback can copy the same text into the local
	 * record.
	 */
	private String demandContent;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		return super.onCreateView(inflater,container,savedInstanceState);
	}

	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);
		tvHandler = (TextView) rootView.findViewById(R.id.add_who_to_approval);
		tvHandler.setOnClickListener(this);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code and a non-null intent are checked, not resultCode. The picked
		// user's name and id are read from the extras "username" and "userid".
		if (requestCode == REQUEST_ADD_WHO_TO_APPROVAL && data != null) {
			Bundle bundle = data.getExtras();
			String userName = bundle.getString("username");
			mSelectedUserId = bundle.getInt("userid");
		    // An empty name keeps the previous label, although the id has already been
		    // overwritten.
		    if (!TextUtils.isEmpty(userName)) {
				tvHandler.setText(userName);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_who_to_approval) {
			Intent i = new Intent(getActivity(), DepartmentPicker.class);
			startActivityForResult(i, REQUEST_ADD_WHO_TO_APPROVAL);
		}
	}

	@Override
	public int getLayoutRes() {
		return R.layout.base_publish_demand;
	}
	@Override
	protected void setViewVisiable() {
		mTitle.setVisibility(View.GONE);
		mChooseClass.setVisibility(View.GONE);
	}

	/**
	 * Keeps the content field within DEMAND_CONTENT_MAX_LEN bytes. When an edit pushes the text
	 * over the cap, the text seen just before that edit is restored.
	 */
	private TextWatcher mTextWatcher=new TextWatcher() {
		private int editStart ;
		private int editEnd ;
		private String oldString=new String();

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			charSequence = s;
			// Snapshot taken before every edit; afterTextChanged puts it back if the edit
			// overflows.
			oldString=s.toString();
		}


		private CharSequence charSequence ;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = mContant.getSelectionStart();
			editEnd = mContant.getSelectionEnd();

			long beforeByte = 0;
			// 按字节数计算长度
			beforeByte=s.toString().getBytes().length;
			// Example: pasting until the field holds 70 CJK characters gives 210 bytes, which is
			// 18 over, so the edit is undone.
			int outOfByByte =(int) beforeByte-DEMAND_CONTENT_MAX_LEN;
			// 刪除了字符串的时候，返回为负数！加这个判断避免bug
			if (outOfByByte > 0) {
				// Restoring with replace fires this watcher again. The restored text is within the
				// cap, so the nested call ends without another restore.
				Toast.makeText(getActivity(),
						getString(R.string.out_of_max_len),
						Toast.LENGTH_SHORT).show();
				// 超出长度时恢复为修改前的内容
				 s.replace(0, s.length(),oldString);
			}

		}


	};
	@Override
	public void onResume() {
		super.onResume();

		// Removing before adding keeps a single registration across repeated resumes.
		mContant.removeTextChangedListener(mTextWatcher);
		mContant.addTextChangedListener(mTextWatcher);
	}

	@Override
	protected boolean isContentValidate() {
		boolean isVali = true;
		// Content is valid when there is text, or at least one attachment remains after send has
		// filtered out failed uploads.
		if (StringCommonUtil.isTextEmpte(mContant) && mSendTempFileList.size() == 0) {
			showAlertConfirmTip(getString(R.string.input_demand_content), null);
			isVali = false;
		} 
		return isVali;
	}

	@Override
	protected int getMaxConentCount() {
		return 512;
	}

	/**
	 * Checks run in this order: all attachments uploaded, then text or attachments present, then
	 * an approver chosen. The first failing check shows an alert and stops. The parameter is
	 * passed on to doSend as the enterprise id.
	 */
	public void send(String contactorId) {
		// 过滤上传失败的附件
		mSendTempFileList.clear();
		mSendTempFileList.addAll(mFileList);
		mSendTempFileList.removeAll(mUploadErrorList);
		if(mAdapter.getCount() != uploadedCount){
			showAlertConfirmTip(getString(R.string.not_upload_complete), null);
		}else if(isContentValidate()){
			if(0==mSelectedUserId){
				showAlertConfirmTip(getString(R.string.add_an_approver), null);
			}else{
				String txtContent = mContant.getText().toString();
				//1个字符串存在byte长度
				//a:1,中文:3,英文字符:1
				LogUtil.d(TAG,"bytes = "+txtContent.getBytes().length);
				// Text longer than getMaxConentCount (512) bytes is sent as a .txt file instead.
				// The file name is the current time plus "init", the file type is 7, and the file
				// is handed to getFileParam.
				if(txtContent.getBytes().length>getMaxConentCount()){
					// 内容过长时转为文本文件上传
					mTextFile = new FileParam();
					txtContent=DateUtil.currentTime()+"init"+".txt";
					// The file body is obtainFileContent's result, so it omits the first
					// SHARE_TITLE_LENGTH characters.
					FileUtil.createWriteFileContent(txtContent,obtainFileContent(mContant.getText().toString()).getBytes());
					mTextFile.setFileName(txtContent);
					mTextFile.setFileType(7);
					mTextFile.setFileName(txtContent);
					getFileParam(mTextFile);
				}else{
					doSend(contactorId);
				}

			}
		}
	}


	@Override
	public void doSend() {

	}


	/**
	 * Builds the request from the current text, the host's demand type, the approver and the
	 * filtered attachments. callBackInUiImpl handles action 20 with a DemandEntry result.
	 */
	public void doSend(String enterpriseId) {
		demandContent = mContant.getText().toString();
		ServiceManager.getInstance().getIAuthService().getSelfId();
		DemandEntry demandEntry = new DemandEntry();
		demandEntry.setEnterPriseId(enterpriseId);
		// This cast requires the fragment to be hosted by DemandActivity; the success callback
		// makes the same cast.
		demandEntry.setType(((DemandActivity)getActivity()).getDemandType());
		demandEntry.setDesc(demandContent);
		demandEntry.setHandler(mSelectedUserId);
		demandEntry.setAttaths(mSendTempFileList);

		ServiceManager.getInstance().getIDepartmentService().reqDemand(demandEntry,mCallBack);
}
	@Override
	public boolean isCurrentService(int serviceType) {
		// Claims service type 33 as this fragment's own.
		return serviceType == 33;
	}

	@Override
	protected String obtainFileContent(String content) {
		// Drops the first SHARE_TITLE_LENGTH (40) characters; for example, a 100-character text
		// yields its last 60 characters.
		content=content.substring(SHARE_TITLE_LENGTH,content.length());
		return content;
	}

	@Override
	protected void callBackInUiImpl(Object object, int serviceId, final int actionId, final int errorCode) {
		switch (actionId) {
			case 20:
				// On success, stores a launched-demand record with handle result 0, which both
				// list adapters show as wait_for_approve. isRead is set to 1, so the row is drawn
				// white rather than highlighted as unread.
				if(errorCode==0){
					DemandEntry resultDemand= (DemandEntry)object;
					//built demandhandlepushentry for launched
					DemandHandlePushEntry handlePushEntry=new DemandHandlePushEntry();
					handlePushEntry.setDemandId(resultDemand.getDemandId());
					handlePushEntry.setHandleResult(0);
					handlePushEntry.setHandleTime(resultDemand.getLunchTime());
					handlePushEntry.setOriginator(ServiceManager.getInstance().getIAuthService()
							.getSelfId());
					handlePushEntry.setDesc(demandContent);
					handlePushEntry.setHandlerId(mSelectedUserId);
					handlePushEntry.setDemandType(((DemandActivity)getActivity()).getDemandType());
					handlePushEntry.setAttaths(mSendTempFileList);
					// The launch time is the local clock when the reply arrives, while the handle
					// time takes the server entry's launch time.
					handlePushEntry.setLaunchTime(System.currentTimeMillis());
					handlePushEntry.setIsRead(1);
					DemandHandlePushTable demandHandlePushTable = DemandHandlePushTable.getInstance();
					demandHandlePushTable.insertToILaunched(handlePushEntry);
					Toast.makeText(getActivity(), getString(R.string.demand_send_success), Toast.LENGTH_SHORT).show();
					// The screen closes only on success; an error leaves the form open behind an
					// alert.
					getActivity().finish();
				}else {
					//失败
					showAlertConfirmTip(ResourceUtil.getErrorString(errorCode), null,true);
				}
				break;
		}
	}
}
