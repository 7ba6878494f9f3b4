/*
 * Publishes a comment on a share using PublishBaseFragment. It hides the title, class and media
 * pickers, then reads the share id, the reply target and the startDetail flag from the host
 * activity's intent. Typing is capped at 140 characters. doSend splits the text into title and
 * body before calling reqComment. The result comes back in callBackInUiImpl for function 2228241,
 * and only service 34 is treated as this fragment's own.
 */
package com.dravivan.circle;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.StringCommonUtil;

public class CircleCommnetPubFragment extends PublishBaseFragment {
	
	/**
	 * Texts of up to 50 characters go out whole as the title; longer ones are split at 40.
	 */
	public static final int SHARE_TITLE_MAX=50;
	public static final int SHARE_TITLE_LENGTH=40;

	private String mShareId;

	/**
	 * 0 when the intent has no toUser extra, which marks a comment that is not a reply.
	 */
	private int mToUser;

	private boolean startDetail;

	@Override
	protected void setViewVisiable() {
		mTitle.setVisibility(View.GONE);
		mChooseClass.setVisibility(View.GONE);
		Intent intent=getActivity().getIntent();
		mShareId=intent.getStringExtra("shareId");
		mToUser=intent.getIntExtra("toUser", 0);
		startDetail=intent.getBooleanExtra("startDetail", false);
		mMediaChoose.setVisibility(View.GONE);
		mContant.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// comments are limited to 140 characters
				if (s.length() > 140) {
					String editstr = s.toString();

					editstr = editstr.substring(0, 140);
					mContant.setText(editstr);
					mContant.setSelection(mContant.getText().length());
				}
			}
		});
	}

	@Override
	protected boolean isContentValidate() {
        boolean res=true;
        if(StringCommonUtil.isTextEmpte(mContant)){
        	showAlertConfirmTip(getResources().getString(R.string.no_comment_content_share),null);
        	res=false;
        }
		return res;
	}

	@Override
	public boolean isCurrentService(int serviceId) {
		return serviceId==34;
	}

	@Override
	public void doSend() {
		String strContent=mContant.getText().toString();
		String title=null;
		// A 45-character text is sent whole as the title with null content. A 60-character text
		// becomes a 40-character title and a 20-character body. Empty text sends null for both.
		if(!TextUtils.isEmpty(strContent)){
			if(strContent.length()<=SHARE_TITLE_MAX){
				title=strContent;
				strContent=null;
			}else{
				title=strContent.substring(0, SHARE_TITLE_LENGTH);
				strContent=strContent.substring(SHARE_TITLE_LENGTH);
			}
		}
		ServiceManager.getInstance().getICircleService().
		reqComment(mShareId,title, strContent, mToUser,mCallBack);
	}

	@Override
	protected String obtainFileContent(String content) {
		// Drops the first 40 characters; the content must be at least that long, or substring
		// throws.
		return content.substring(SHARE_TITLE_LENGTH, content.length());
	}


	@Override
	protected void callBackInUiImpl(final Object object, final int serviceId,
			final int funcId,final int errorDesc) {
		switch (funcId) {
		case 2228241:
				if(errorDesc==0){
					Toast.makeText(getActivity(), R.string.share_comment_ok, Toast.LENGTH_SHORT).show();
					getActivity().finish();
					// finish() only schedules the close, so getActivity() still works here for
					// opening the share detail.
					if(startDetail){
						ShareDetailActivity.actionLuanch(getActivity(), mShareId);
					}
				}else if(51==errorDesc){
					// For error 51 the activity returns result code 9999 with its own intent and
					// shows a one-button dialog whose button closes it.
					getActivity().setResult(9999,getActivity().getIntent());
					DialogUtil.showOneButtonDialog(getActivity(),new DialogUtil.DialogParams(null, ResourceUtil.getErrorString(errorDesc), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getActivity().finish();
						}
					}));
				}else{
					showAlertConfirmTip(ResourceUtil.getErrorString(errorDesc), null);
				}
			break;
		default:
			break;
		}		
	}


}
