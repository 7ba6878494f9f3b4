/*
 * Collects an organization's name, subject, logo, invited members and private flag, then asks the
 * organize service to create it. The logo path runs in order: crop, server file-param request,
 * callback, local rename, HTTP upload, then the upload callback. The shared mLogoFile and
 * isUploadOK connect these steps to the final check in doSend. Service and upload callbacks post
 * message codes to mHandler, which shows dialogs, refreshes the logo preview or finishes the
 * activity.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpProgressor;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.module.photo.PhotoFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.StringCommonUtil;

import java.util.ArrayList;

public class CreateOrgFragment extends PhotoFragment {
	private static final String TAG=CreateOrgFragment.class.getSimpleName();
	private MediaFileHelper mediaFileHelper;
	private ImageView mImg_logo;
	private EditText mTitle;
	private EditText mContant;
	private RelativeLayout mInviteMember;
	private TextView txtMax;
	private CheckBox mCheck_org_is_private;
    String[] mItems;
	/**
	 * Message codes posted to mHandler so dialogs and view updates run on the handler's thread,
	 * not on callback threads.
	 */
	protected static final int SHOW_ERROR = 10;
	protected static final int UPDATE_PROGRESS = 20;
	protected static final int SHOW_CREATE_ERROR = 40;
	protected static final int UPLOAD_TXT_FILE_ERROR = 30;
	protected static final int CREATE_OK = 50;
	protected static final int GET_FILE_ID = 60;
	private View mRootView;
	/**
	 * Holds the current logo. Its file id starts as a local name-based id and is replaced by the
	 * server's id once the file param arrives.
	 */
	private FileParam mLogoFile = new FileParam();
	/**
	 * Set true only when an upload succeeds for a task id equal to the current logo file id;
	 * doSend refuses to create until then.
	 */
	private boolean isUploadOK;
    /**
     * Replaced wholesale by the list returned from the invite screen; only its size is shown here.
     */
    private ArrayList<Integer> mInviteMemberIds = new ArrayList<>();


    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mediaFileHelper = new MediaFileHelper(getActivity());
        mItems = new String[]{
                getString(R.string.get_photo_choose),
                getString(R.string.paizhao),
                };
		LogUtil.d(getClass().getSimpleName(), "onCreateView..");
		mRootView = inflater.inflate(R.layout.org_create, container,false);
		mImg_logo =(ImageView) mRootView.findViewById(R.id.img_logo);
		mTitle =(EditText) mRootView.findViewById(R.id.org_title);
		mContant =(EditText) mRootView.findViewById(R.id.org_subject);
        txtMax = (TextView) mRootView.findViewById(R.id.org_member_max);
		mInviteMember =(RelativeLayout) mRootView.findViewById(R.id.invite_member);
		mImg_logo.setOnClickListener(mListener);
		mInviteMember.setOnClickListener(mListener);
		mCheck_org_is_private = (CheckBox)mRootView.findViewById(R.id.check_org_is_private);
		// On KCB builds the private toggle is hidden, so the checkbox keeps its layout default and
		// that value is still sent on create.
		if(ProductConfig.isKCB()) {
			mRootView.findViewById(R.id.frame_org_private).setVisibility(View.GONE);	
		}else{
			// Tapping anywhere on the frame flips the checkbox, so the whole row acts as the
			// toggle.
			mRootView.findViewById(R.id.frame_org_private).setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					mCheck_org_is_private.setChecked(!mCheck_org_is_private.isChecked());
				}
			});
		}
		return mRootView;
	}
	
	/**
	 * One listener serves the logo image, the invite row and the photo menu dialog, telling them
	 * apart by view id.
	 */
	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item1) {
				choosePhotoAndCrop();
			}
			if (v.getId() == R.id.item2) {
				takePhotoAndCrop();
			}
            if (v.getId() == R.id.img_logo) {
                DialogUtil.showMenuDialog(getActivity(), mListener, true,
                        mItems);
            }
			if (v.getId() == R.id.invite_member) {
				InviteOrgMemberUI.actionLaunch(CreateOrgFragment.this,null,mInviteMemberIds,1,
						ServiceManager.getInstance().getIAuthService().getSelfId());
			}
		}
	};
	
	/**
	 * Checks run in order and stop at the first failure: title, then content, then logo. Emptiness
	 * is checked on the raw field, but the title length is checked on the replaceBlank result,
	 * while the content length counts the raw text. The logo needs both a file id and a finished
	 * upload.
	 */
	public void doSend() {
		String strTitle = StringCommonUtil.replaceBlank(mTitle.getText().toString());
		if (StringCommonUtil.isTextEmpte(mTitle)) {
			showAlertConfirmTip(getResources().getString(R.string.error_tip_input_org_title), null);
		} else if (strTitle.length() < 2) {
			showAlertConfirmTip(getResources().getString(R.string.str_org_name_short), null);
		} else {
			String strContent = mContant.getText().toString();
			if(StringCommonUtil.isTextEmpte(mContant)) {
				showAlertConfirmTip(getResources().getString(R.string.error_tip_input_org_content), null);
			} else if (strContent.length() < 2) {
				showAlertConfirmTip(getResources().getString(R.string.str_org_subject_short), null);
			}  else if (TextUtils.isEmpty(mLogoFile.getFileId()) || !isUploadOK ) {
				showAlertConfirmTip(getResources().getString(R.string.error_tip_input_org_logo), null);
			}else {
				OrganizeEntry entry = new OrganizeEntry();
				entry.setName(strTitle);
				entry.setSubject(strContent);
				entry.setActor(5);
				entry.setLogoId(mLogoFile.getFileId());
				entry.setCreater(ServiceManager.getInstance().getIAuthService().getSelfId());
				entry.setType(0);
				// The progress dialog stays up until the create callback dismisses it.
				showProgress(R.string.pub_wait);
				ServiceManager.getInstance().getIOrganizeService().reqCreateOrganize(entry,mCheck_org_is_private.isChecked(), mCallBack);
			}
		}

    }


	JBusiCallback mCallBack = new JBusiCallback() {
		@Override
		public void callback(Object object, int serviceId, int funcId,
				int errorDesc) {
			// Drops results that arrive once the fragment is no longer valid, so no views or
			// handler messages are touched.
			if(isInvalid()) {
				return;
			}
			// organize service: create result
			if (serviceId == 32) {
				switch (funcId) {
				case 2097178:
					dismissProgress();
					// Zero means success. Any other value travels in arg1 and is turned into text
					// by ResourceUtil.getErrorString.
					if (errorDesc == 0) {
						Message msg = mHandler.obtainMessage();
						msg.what = CREATE_OK;
						msg.sendToTarget();
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = SHOW_CREATE_ERROR;
						msg.arg1 = errorDesc;
						msg.sendToTarget();
					}
					break;
				default:
					break;
				}
			// circle service: file param result
			}else if (serviceId == 34 && funcId == 2228239) {
				handleGetFileParam(object,errorDesc);
			}
		}
	};
	
	

	@Override
	protected void onCropComplete() {
		// Gives the logo a provisional id derived from the crop path and shows it right away. The
		// server file-param request then replaces the id and starts the upload.
		String str = getCropPath();
		mLogoFile.setFileType(1);
		mLogoFile.setFileId(FileUtil.getPhotoNameID(str));
		mLogoFile.setFileName(str);
		mLogoFile.setFileName(str);
		mediaFileHelper.showImgFileRound(mLogoFile.getFileId(), 1, mImg_logo);
		getFileParam(mLogoFile);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super.onActivityResult runs only for RESULT_OK, so PhotoFragment never sees cancelled
		// results.
		if (resultCode == Activity.RESULT_OK){
			if(requestCode == 1000){
				// Request code 1000 carries the chosen member ids, and the label shows their
				// count.
				mInviteMemberIds = data.getIntegerArrayListExtra("KEY_CREATE_ADD");
				txtMax.setText(getString(R.string.str_count_part, mInviteMemberIds.size()));
			}
			super.onActivityResult(requestCode,resultCode,data);
		}
		
	}

	private void getFileParam(final FileParam file) {
		// Clearing the flag first blocks doSend until the upload for this new logo completes.
		isUploadOK = false;
		ServiceManager.getInstance().getICircleService().getFileParam(file, mCallBack);
	}
	
	private void handleGetFileParam(Object object, int errorMsg) {
		LogUtil.d(TAG, "handleGetFileParam errorMsg="+errorMsg);
		// On success, the server's type, id and key are adopted and the cropped file is renamed to
		// the name derived from the new id. The upload then reads the file under the same name the
		// id maps to. The GET_FILE_ID message refreshes the preview for the new id.
		FileParam param = (FileParam)object;
		if (errorMsg == 0) {
			String oldName = param.getFileName();
			String newName = FileUtil.getPhotoName(param.getFileId());
			isUploadOK = false;
			mLogoFile.setFileType(param.getFileType());
			mLogoFile.setFileId(param.getFileId());
			mLogoFile.setFileKey(param.getFileKey());
			mLogoFile.setFileName(newName);
			LogUtil.d(TAG, "oldName = " + oldName + " newName = " + newName);
			FileUtil.renameFile(oldName, newName);
			Message msg = mHandler.obtainMessage();
			msg.what = GET_FILE_ID;
			msg.sendToTarget();
			uploadFile(param,param.getFileType(),newName);
		} else {
			// A failure is only reported when a param came back; it is attached to SHOW_ERROR so
			// the retry dialog can resend it.
			if (param != null) {
				if(isInvalid()) {
					return;
				}
				Message msg = mHandler.obtainMessage();
				msg.what = SHOW_ERROR;
				msg.arg1 = errorMsg;
				msg.obj = param;
				msg.sendToTarget();
			}
		}
	}
	
	private void uploadFile(FileParam param,int fileType,String newName) {
		// The local path is resolved from the file name, and the upload URL combines the server
		// file id, type, own user id and file key.
		String path = FileUtil.getFileByName(newName).getAbsolutePath();
		int myId = ServiceManager.getInstance().getIAuthService().getSelfId();
		String url = FileUpDownUtil.getUploadUrl(param.getFileId(), fileType, myId,
				param.getFileKey(), 2);
		FHttpUtil.getInstance().upload(param.getFileId(), path,url, progressor, uploadCallback);
	}
	
	/**
	 * Without a file id, the whole flow restarts from the file-param request; otherwise only the
	 * HTTP upload is repeated with the folder file name.
	 */
	private void reUpload(FileParam fileParam) {
		if (fileParam != null) {
			if (TextUtils.isEmpty(fileParam.getFileId())) {
				getFileParam(fileParam);
			}else {
				uploadFile(fileParam,fileParam.getFileType(),fileParam.getFolderFileName());
			}
		}
	}
	
	

	FHttpProgressor progressor = new FHttpProgressor() {
		// Forwards upload progress with its task id as UPDATE_PROGRESS messages.
		public void publicProgress(String taskId, int progress) {
			LogUtil.d(TAG, "FHttpProgressor publicProgress progress ="
					+ progress);
			if(isInvalid()) {
				return;
			}
			Message msg = mHandler.obtainMessage();
			msg.what = UPDATE_PROGRESS;
			msg.obj = taskId;
			msg.arg1 = progress;
			msg.sendToTarget();
		}
	};

	FHttpCallback uploadCallback = new FHttpCallback() {
		@Override
		public void callback(boolean upload, String taskId, int errorDesc) {
			LogUtil.d(TAG, "FHttpCallback callback errorDesc ="
					+ errorDesc);
			if (errorDesc == 0) {
				// The flag is set before the validity check so a finished upload still counts. The
				// task id must match the current logo, so a late upload of an earlier logo does
				// not enable creation.
				if (TextUtils.equals(taskId, mLogoFile.getFileId())) isUploadOK = true;
				if(isInvalid()) {
					return;
				}
				Message msg = mHandler.obtainMessage();
				msg.what = UPDATE_PROGRESS;
				msg.obj = taskId;
				msg.arg1 = 100;
				msg.sendToTarget();
			} else {
				if(isInvalid()) {
					return;
				}
				Message msg1 = mHandler.obtainMessage();
				msg1.what = UPDATE_PROGRESS;
				msg1.obj = taskId;
				// Failure is reported as progress -1, followed by an error dialog carrying the
				// upload error code.
				msg1.arg1 = -1;
				msg1.sendToTarget();
				Message msg = mHandler.obtainMessage();
				msg.what = SHOW_CREATE_ERROR;
				msg.arg1 = errorDesc;
				msg.sendToTarget();
			}
		}
	};
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, where
	 * all these messages are handled.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_ERROR:
				final FileParam param = (FileParam) msg.obj;
				// Confirming the error dialog retries with the param that failed.
				showAlertTip(ResourceUtil.getErrorString(msg.arg1),new DialogListener(){
					@Override
					public void onDialogClick(View view) {
						reUpload(param);
					}
				}, null);
				break;
			case CREATE_OK:
				dismissProgress();
				Toast.makeText(getActivity(), R.string.create_org_ok, Toast.LENGTH_SHORT).show();
				// A successful create closes the hosting activity.
				getActivity().finish();
				break;
			case UPLOAD_TXT_FILE_ERROR:
				showAlertConfirmTip(getString(R.string.net_error), null);
				break;
			case SHOW_CREATE_ERROR:
				showAlertConfirmTip(ResourceUtil.getErrorString(msg.arg1), null);
				break;

			case GET_FILE_ID:
				mediaFileHelper.showImgFileRound(mLogoFile.getFileId(), 1, mImg_logo);
				break;

			default:
				break;
			}

		}

	};

    /**
     * Back uses the same discard check as the title bar's left button.
     */
    public void onBackPressed(){
        onTitleLeftClick(null);
    }
	public void onTitleLeftClick(View v) {
		// The screen closes at once only when title, content and logo id are all empty; invited
		// members and the private flag are not considered. Otherwise a confirm dialog appears, and
		// only its sure button finishes the activity.
		if(TextUtils.isEmpty(mTitle.getText()) && TextUtils.isEmpty(mContant.getText())
				&& TextUtils.isEmpty(mLogoFile.getFileId())){
			getActivity().finish();
		}else {
			DialogUtil.showTwoButtonDialog(getActivity(), new DialogUtil.DialogParams(null,
					getString(R.string.exit_create_org),new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(view.getId() == R.id.dialog_sure_btn){
						getActivity().finish();
					}
				}
			}));
		}
	}

}
