/*
 * Shows a contact's profile page and lets the viewer invite, accept, chat with or delete that
 * user. The screen takes its contact from the host activity's intent, fills the header from the
 * local user table, and asks the friend service for base and extra details. Service callbacks
 * merge the answers into the shared mUserEntity and then post UI updates through runOnUiThread.
 * setButton picks the buttons and rows for one of three states: friend, pending invite from this
 * user, or stranger. It runs at creation and again after any friend notification or successful
 * invite reply. Notifiers registered in onCreateView are removed in onDestroyView.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.FriendInviteTable;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.database.circle.ShareTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.orgnaize.NotifyEntry;
import com.dravivan.basePro.service.entity.school.SchoolUserExtrasInfo;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.MediaFileHelper.FileDownLoadCallback;
import com.dravivan.basePro.util.MediaFileHelper.UiParams;
import com.lanmenix.coreBusi.R;
import com.lanmenix.coreBusi.contact.ContactInfoOrgCompoent.OrgCompomentResult;
import com.lanmenix.coreBusi.talk.ChatUI;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes callbacks from the friend and circle services (JBusiCallback), friend-event notifications
 * (JBusiNotifier) and file-transfer results (FHttpCallback). Every UI change from these runs on
 * the activity's UI thread.
 */
public class ContactInfoFragment extends BaseFragment implements OnClickListener, JBusiCallback,JBusiNotifier,FHttpCallback{

	private static final String TAG=ContactInfoFragment.class.getSimpleName();
	
	/**
	 * Shown for an ordinary contact; initComponent hides it when the intent carries an
	 * organization notification.
	 */
	private View contactInfoComponent;
	private ContactInfoOrgCompoent contactInfoOrgCompoent;
	
	/**
	 * The contact being shown. Service callbacks update its fields in place, so the header always
	 * renders the latest merged values.
	 */
	UserEntity mUserEntity;
	private ContactHeaderFragment fragmentHeader;
	private PullToRefreshScrollView scroll;
	private Button btnInvite,btnAgree,btnDel,btnChat,btnRefuse;
	private View other_relative1,other_relative2,other_relative3;
	private View otherLayout4,otherLayout5;
	/**
	 * Up to three thumbnails of the contact's shared circle attachments, filled by
	 * updateShareImgs.
	 */
	private ImageView[] img_circle=new ImageView[3];
	private TextView txtSchool;
	private TextView txtClass;
	/**
	 * Copy of mUserEntity's id, taken once in initData and used for the share-list request.
	 */
	private int userId;
	private MediaFileHelper mediaFileHelper;
	/**
	 * Cached attachments read from ShareTable. The list is cleared and read again whenever the
	 * circle service reports new data.
	 */
	private List<FileParam> attachlist=new ArrayList<FileParam>();
	private Dialog mDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order below matters: initComponent must run before setButton because setButton asks
		// the org component whether it is showing, and initData must set mUserEntity before
		// anything reads it.
		View rootView = inflater.inflate(R.layout.frag_common_contact_information, container,false);
		
		scroll=(PullToRefreshScrollView) rootView.findViewById(R.id.head_scroll);
		
		initComponent(rootView);
		
		initData();
		
		// The header may belong to the activity's layout or be nested in this fragment, so the
		// activity's manager is checked first and the child manager second.
		fragmentHeader= (ContactHeaderFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_contact_header);
		if (fragmentHeader == null) {
			fragmentHeader = (ContactHeaderFragment) getChildFragmentManager()
					.findFragmentById(R.id.fragment_contact_header);
			
		}
		
		// Pull-to-refresh is offered only when the contact already exists in the local user table,
		// which means they are a friend.
		if (UserTable.getInstance().existInUser(mUserEntity.getUserId())) {
			
			//显示下拉刷新
			scroll.setMode(Mode.PULL_FROM_START);
			scroll.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pull_2_refresh_head));
			scroll.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.relese_refresh_head));
			scroll.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refresh_head_ing));
			scroll.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

				@Override
				public void onRefresh(
						PullToRefreshBase<ScrollView> refreshView) {
					//刷新头像
					new RefreshTask().execute();
				}
			});
			
		}else{				
			//隐藏下拉刷新
			scroll.setMode(Mode.DISABLED);
		}
		
		btnInvite=(Button) rootView.findViewById(R.id.btn_add_friend);
		
		btnAgree=(Button) rootView.findViewById(R.id.btn_agree_friend);
		
		btnDel=(Button) rootView.findViewById(R.id.btn_del_friend);
		
		btnChat=(Button) rootView.findViewById(R.id.btn_chat);
		
		btnRefuse=(Button) rootView.findViewById(R.id.btn_refuse_friend);
		
		other_relative1=rootView.findViewById(R.id.other_relative1);
		
		other_relative2=rootView.findViewById(R.id.other_relative2);
		
		other_relative3=rootView.findViewById(R.id.other_relative3);
		other_relative3.setClickable(true);
		other_relative3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//显示圈子信息
				
				try {
					// The circle list screen is looked up by class name at run time. If that class
					// cannot be loaded, the exception is logged and no screen opens.
					startActivity(new Intent(getActivity(), Class.forName("com.dravivan.circle.ShareListActivity")).putExtra("UserId", mUserEntity.getUserId()));
				} catch (ClassNotFoundException e) {
					LogUtil.d(TAG, e);
				}
								
			}
		});
		
		otherLayout4 = rootView.findViewById(R.id.other_layout4);
        otherLayout5 = rootView.findViewById(R.id.other_layout5);
		
		// Only setButton makes other_relative3 visible, and only for friends.
		setButton();
		
		txtSchool=(TextView) rootView.findViewById(R.id.content_school);
		
		txtClass=(TextView) rootView.findViewById(R.id.content_class);
		
		for (int i = 0; i < img_circle.length; i++) {
			// Assumes the three image ids are consecutive: img_circle1, img_circle1 + 1,
			// img_circle1 + 2. They are looked up even while the row is hidden, as a stranger who
			// becomes a friend gets the row later.
			img_circle[i] = (ImageView) rootView.findViewById(R.id.img_circle1 + i);
		}
		
		// Reads the locally stored attachments first. The service is asked for more only when
		// fewer than three are cached, which is the number of thumbnails the row can hold.
		ShareTable.getInstance().queryUserShareAtts(attachlist, mUserEntity.getUserId());
		if (attachlist.isEmpty() || attachlist.size()<3) {
			//去获取一把			
			ServiceManager.getInstance().getICircleService().loadShareListShow(2, userId, this);
			
		}
		
		LogUtil.printInfo(TAG, "onCreate share DataSize is "+attachlist.size());		
		
		// Header first paint from intent or database data. The service replies requested in
		// initData repaint it later.
		updateData(mUserEntity, null, false);
		//注册被邀请事件通知
		addNotifier();
		return rootView;
	}


	/**
	 * Chooses between the organization-notification view and the normal contact view, based on
	 * whether the intent holds an "ORG_NOTIFY" entry.
	 */
	private void initComponent(View rootView){
		NotifyEntry notifyEntry =(NotifyEntry) getActivity().getIntent().getSerializableExtra("ORG_NOTIFY");
		contactInfoComponent=rootView.findViewById(R.id.contact_component);

		contactInfoOrgCompoent=new ContactInfoOrgCompoent(rootView.findViewById(R.id.contact_org_component), notifyEntry, new OrgCompomentResult() {
			// Any result from the org component, whatever funcId or errorDesc it carries, closes
			// the host activity. The activity is null-checked because the fragment may already be
			// detached when the result arrives.
			@Override
			public void onOrgComponentResult(int funcId, int errorDesc) {
				final Activity ack = getActivity();
	    		if(ack != null){
	    			ack.runOnUiThread(new Runnable() {
	    				public void run() {
	    					ack.finish();
	    				}
	    			});
	    		}
			}
		});
		if(notifyEntry!=null){
			contactInfoOrgCompoent.setVisibility(View.VISIBLE);
			contactInfoComponent.setVisibility(View.GONE);
		}else{
			contactInfoOrgCompoent.setVisibility(View.GONE);
			contactInfoComponent.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Subscribes to two friend-service notification ids. Each arrival calls notify, which
	 * recomputes the buttons. removeNotifier must unregister the same ids.
	 */
	private void addNotifier(){
		ServiceManager.getInstance().getIFriendService().registNotifier(6492162, this);
		ServiceManager.getInstance().getIFriendService().registNotifier(6492161, this);
	}

	@Override
	public void onDestroyView() {
		removeNotifier();
		super.onDestroyView();
	}
	/**
	 * Called from onDestroyView so the service stops calling back into a fragment whose views are
	 * gone.
	 */
	private void removeNotifier(){
		ServiceManager.getInstance().getIFriendService().unRegistNotifier(6492162, this);
		ServiceManager.getInstance().getIFriendService().unRegistNotifier(6492161, this);
	}

	/**
	 * Opens a one-item menu whose only entry is delete. Tapping it closes the menu and asks for
	 * confirmation, and only the confirm button calls delFriend.
	 */
	private void showDialogMenu() {
		mDialog = DialogUtil.showMenuDialog(getActivity(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						showAlertTip(getString(R.string.sure_delte_friend),
								new DialogListener() {
									@Override
									public void onDialogClick(View view) {
										delFriend();
									}
								},null);
					}
				}, new String[] { getString(R.string.delete_friend) });
	}
	
	/**
	 * Every controlled view is first made visible and then hidden per state, so repeated calls
	 * always start from the same baseline. Friend: chat and delete, circle row visible, header
	 * right button opens the delete menu. Pending invite from this contact: agree and refuse.
	 * Stranger: invite only, hidden when the contact is the signed-in user.
	 */
	private void setButton(){
		otherLayout4.setVisibility(View.VISIBLE);
        otherLayout5.setVisibility(View.VISIBLE);
		btnInvite.setVisibility(View.VISIBLE);
		btnAgree.setVisibility(View.VISIBLE);
		btnDel.setVisibility(View.VISIBLE);
		btnChat.setVisibility(View.VISIBLE);
		if (UserTable.getInstance().existInUser(mUserEntity.getUserId())) {
			otherLayout5.setVisibility(View.GONE);
			btnInvite.setVisibility(View.GONE);
			btnChat.setOnClickListener(mOnClickListener);
			btnDel.setOnClickListener(mOnClickListener);
			other_relative1.setVisibility(View.GONE);
			other_relative3.setVisibility(View.VISIBLE);
			
			// The cast assumes this fragment is hosted by ContactInfoActivity, which supplies the
			// header's right-side button.
			ContactInfoActivity ac=(ContactInfoActivity) getActivity();
			ac.setRightClick(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDialogMenu();
				}
			});

		} else if (FriendInviteTable.getInstance().haveUnAgree(
				mUserEntity.getUserId())) {
			otherLayout4.setVisibility(View.GONE);
			btnDel.setVisibility(View.GONE);
			btnAgree.setOnClickListener(mOnClickListener);
			btnRefuse.setOnClickListener(mOnClickListener);
			//屏幕底部状态条
			if(!contactInfoOrgCompoent.isCurrentOrgShow()){
				other_relative1.setVisibility(View.VISIBLE);
			}else{
				other_relative1.setVisibility(View.GONE);
			}
			other_relative2.setVisibility(View.GONE);
			other_relative3.setVisibility(View.GONE);
		} else {
			otherLayout5.setVisibility(View.GONE);
			btnInvite.setOnClickListener(mOnClickListener);
			// Looking at one's own profile gives the stranger state, but inviting yourself is
			// suppressed.
			if (mUserEntity.getUserId() == ServiceManager.getInstance()
					.getIAuthService().getSelfId()) {
				btnInvite.setVisibility(View.GONE);
			}
			btnChat.setVisibility(View.GONE);
			//屏幕底部状态条
			if(!contactInfoOrgCompoent.isCurrentOrgShow()){
				other_relative1.setVisibility(View.VISIBLE);
			}else{
				other_relative1.setVisibility(View.GONE);
			}
			other_relative2.setVisibility(View.GONE);
			other_relative3.setVisibility(View.GONE);
		}
	}
	/**
	 * Shared handler for the five action buttons, told apart by view id. setButton attaches it
	 * only to the buttons that make sense in the current state.
	 */
	OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.btn_add_friend) {
				sendInvite();
			}else if(v.getId() ==R.id.btn_chat){
				
				// Opens the chat and closes this profile, so pressing back returns past it.
				ChatUI.actionLuanch(getActivity(), mUserEntity.getUserId(), mUserEntity.getUserName());
				getActivity().finish();
			}else if(v.getId()==R.id.btn_agree_friend){
				agreeInvite();
			}else if(v.getId()==R.id.btn_del_friend){
				delFriend();
			}else if(v.getId()==R.id.btn_refuse_friend){
				// 只是Pop掉本界面
				getActivity().finish();
			}
		}
	};

	/**
	 * Accepts the pending invite. The result comes back through callback and handleReplyFriendRsp,
	 * which refreshes the buttons on success.
	 */
	private void agreeInvite() {
		ServiceManager
				.getInstance()
				.getIFriendService()
				.replyFriendInvite(true, mUserEntity.getUserId(),
						mUserEntity.getUserName(),
						ServiceManager.getInstance().getIAuthService().getSelfName(),
						this);
	}
	private void sendInvite() {
		
		ServiceManager
				.getInstance()
				.getIFriendService()
				.addFriend(mUserEntity.getUserId(),ServiceManager.getInstance().getIAuthService().getSelfName(),this);
	}

	/**
	 * Used both by the delete button and by the confirmed menu entry. The result is handled in
	 * handleDelFriendRsp.
	 */
	protected void delFriend() {

		ServiceManager.getInstance().getIFriendService()
				.delFriend(mUserEntity.getUserId(), this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		return false;
	}
	
	/**
	 * An "INVITE_ID" of -1, the default when the extra is absent, means the screen was opened with
	 * a full "USER" entity. That entity is replaced by the database copy when one exists.
	 * Otherwise a minimal entity is built from the invite id and name. Either way, base and extra
	 * details are then requested.
	 */
	private void initData(){
		String name=getActivity().getIntent().getStringExtra("INVITE_NAME");
		int id=getActivity().getIntent().getIntExtra("INVITE_ID", -1);
		
		if(-1==id){
			mUserEntity =(UserEntity) getActivity().getIntent().getSerializableExtra("USER");
			UserEntity tmpUser=UserTable.getInstance().queryUserDetail(mUserEntity.getUserId());
			if (tmpUser!=null) {
				mUserEntity=tmpUser;
			}
		}else{
			mUserEntity=new UserEntity();
			mUserEntity.setUserId(id);
			mUserEntity.setUserName(name);
		}
		userId=mUserEntity.getUserId();
		ServiceManager.getInstance().getIFriendService().getBaseMaterial(mUserEntity.getUserId(), this);
		
		ServiceManager.getInstance().getIFriendService().getExtraMaterial(mUserEntity.getUserId(), this);
	}

	/**
	 * The circle service is told apart by serviceId. All other replies are routed by funcId, and
	 * errorDesc 0 counts as success.
	 */
	@Override
	public void callback(Object object, int serviceId, int funcId,
			int errorDesc) {
		// 34: share list loaded by the circle service
		if(serviceId!=34){
			switch (funcId) {
			// add friend
			case 6488065:
				handleAddFriendRsp(errorDesc == 0);
				break;
			// delete friend
			case 6488066:
				handleDelFriendRsp(errorDesc == 0);
				break;
			// reply friend invite
			case 6488071:
				handleReplyFriendRsp(errorDesc == 0,(String)object);
				break;
			// base material
			case 6488075:
				handleBaseRsp((UserEntity)object);
				break;
			// extra material
			case 6488076:
				handleExtraRsp((UserEntity)object);
				break;
			// school extras
			case -8323056:
				handleSchoolExtraRsp((SchoolUserExtrasInfo)object);
				break;
			// school base info
			case -8323024:
				handleSchoolBaseInfoRsp((UserEntity)object);
				break;
			default:
				break;
			}
		}else{
			// The service reply is not read. Instead the attachments are read back from
			// ShareTable, which this code assumes the circle service has already filled.
			attachlist.clear();
			ShareTable.getInstance().queryUserShareAtts(attachlist, mUserEntity.getUserId());
			final Activity ak=getActivity();
			if(ak!=null){
				ak.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						updateShareImgs();
					}
				});
			}
		}
		
	}
	
	/**
	 * Hides the progress indicator and toasts the outcome. The buttons are not changed here,
	 * because becoming friends arrives later as a notification.
	 */
	private void handleAddFriendRsp(final boolean success) {
		if (!isInvalid()) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					dismissProgress();
					
					if (!success) {
						Toast.makeText(getActivity().getBaseContext(), R.string.add_friend_error, Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(getActivity().getBaseContext(), R.string.add_friend_success, Toast.LENGTH_LONG).show();
					}
					
				}
			});
			
		}
		
	}

	/**
	 * A successful delete closes the screen. Any open menu dialog is dismissed first so it does
	 * not outlive the activity.
	 */
	private void handleDelFriendRsp(final boolean success) {
		if (!isInvalid()) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					DialogUtil.dismiss(mDialog);
					dismissProgress();
					
					if (!success) {
						Toast.makeText(getActivity().getBaseContext(), R.string.del_friend_error, Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(getActivity().getBaseContext(), R.string.del_friend_success, Toast.LENGTH_LONG).show();
						getActivity().finish();
					}
					
				}
			});
			
		}
	}

	/**
	 * On success setButton recomputes the state, so a contact who is now a friend gets the chat
	 * and delete buttons.
	 */
	private void handleReplyFriendRsp(final boolean success,String userId) {
		if (!isInvalid()) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					dismissProgress();
					
					if (!success) {
						Toast.makeText(getActivity().getBaseContext(), R.string.reply_friend_invite_error, Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(getActivity().getBaseContext(), R.string.reply_friend_success, Toast.LENGTH_LONG).show();
						setButton();
					}
					
				}
			});
			
		}
	}
	
	/**
	 * Only head flag, name and phone are copied. The other fields of mUserEntity keep their
	 * earlier values.
	 */
	private void handleBaseRsp(final UserEntity user) {
		if(user!=null){
			if (!isInvalid()) {
				mUserEntity.setHeadFlag(user.getHeadFlag());
				mUserEntity.setUserName(user.getUserName());
				mUserEntity.setCellPhone(user.getCellPhone());
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateData(mUserEntity, null, true);
					}
				});
			}
		}
	}
	
	/**
	 * Copies sex, signature, phone and birthday into the shared entity before the header is
	 * repainted.
	 */
	private void handleExtraRsp(final UserEntity user) {
		if(user!=null){
			if (!isInvalid()) {
				mUserEntity.setSexFlag(user.getSexFlag());
				mUserEntity.setSignature(user.getSignature());
				mUserEntity.setCellPhone(user.getCellPhone());
				mUserEntity.setBirthday(user.getBirthday());
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateData(mUserEntity, null, false);
					}
				});
			}
		}
	}
	

	/**
	 * School data is passed alone and the user argument is null, so the header is left untouched
	 * while the school and class lines change.
	 */
	private void handleSchoolExtraRsp(final SchoolUserExtrasInfo info) {
		if (info != null) {

			if (!isInvalid()) {
				getActivity().runOnUiThread(new Runnable() {

					public void run() {
						updateData(null, info, false);
					}
				});
			}
		}
	}


	/**
	 * Merges the school service's version of the profile, covering name, sex, signature, phone and
	 * head flag, into mUserEntity.
	 */
	private void handleSchoolBaseInfoRsp(final UserEntity info) {
		if (info != null) {

			if (!isInvalid()) {
				mUserEntity.setUserName(info.getUserName());
				mUserEntity.setSexFlag(info.getSexFlag());
				mUserEntity.setSignature(info.getSignature());
				mUserEntity.setCellPhone(info.getCellPhone());
				mUserEntity.setHeadFlag(info.getHeadFlag());
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateData(mUserEntity, null, true);
					}
				});
			}
		}
	}


	/**
	 * Either argument may be null to skip that part. The thumbnails are always refreshed. A parent
	 * hides both school lines. Otherwise each line shows only when its text is non-empty.
	 */
	private void updateData(UserEntity us,SchoolUserExtrasInfo school,boolean downloadHead){
		if (us!=null) {
			fragmentHeader.updateHeaderView(us);
		}
		if (school != null) {
			if (school.getSelf().isParent()) {
				txtSchool.setVisibility(View.GONE);
				txtClass.setVisibility(View.GONE);
			} else {
				String s = school.getSchoolName();
				if (TextUtils.isEmpty(s)) {
					txtSchool.setVisibility(View.GONE);
				} else {
					txtSchool.setVisibility(View.VISIBLE);
					txtSchool.setText(school.getSchoolName());
				}

				String c = school.getAllClassName();
				if (TextUtils.isEmpty(c)) {
					txtClass.setVisibility(View.GONE);
				} else {
					txtClass.setVisibility(View.VISIBLE);
					txtClass.setText(school.getAllClassName());
				}

			}
		}
		updateShareImgs();
	}
	private void updateShareImgs() {
		// Thumbnails are drawn only while the circle row is visible, which happens only for
		// friends. For example, five attachments fill all three slots, while two fill slots 0 and
		// 1 and leave slot 2 as it was.
		if (attachlist != null && !attachlist.isEmpty() && other_relative3.getVisibility()==View.VISIBLE) {
			int size=Math.min(img_circle.length, attachlist.size());
			for (int i = 0; i < size; i++) {
				img_circle[i].setVisibility(View.VISIBLE);
				FileParam attach = attachlist.get(i);
				showShareImg(attach, img_circle[i], i);
			}
		}
	}

	private void showShareImg(FileParam param,ImageView iv,int pos) {

		// The helper is created on first use. Its download callback calls updateShareImgs again,
		// so each finished download redraws every visible slot from attachlist.
		if (mediaFileHelper == null) {

			mediaFileHelper = new MediaFileHelper(getActivity());

			mediaFileHelper
					.setFileDownLoadCallback(new FileDownLoadCallback() {

						@Override
						public void onFileDownload(UiParams obj) {
							updateShareImgs();
						}
					});

		}
		mediaFileHelper.showFileParamDownload(param, iv, pos,  R.color.white, true);

	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Ignores the payload and ids: any registered friend event simply triggers a fresh setButton.
	 */
	@Override
	public void notify(Object object, int serviceId, int notifyId) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setButton();
			}
		});
	}
	
	/**
	 * File-transfer result. Only a success with errorDesc 0 repaints the header from the current
	 * entity.
	 */
	@Override
	public void callback(boolean upload, String fileId, final int errorDesc) {
		if(!isInvalid()){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (errorDesc==0) {
						updateData(mUserEntity, null, false);
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

	/**
	 * Has no background work. Its only use is to run the head refresh on the UI thread after the
	 * pull gesture.
	 */
	class RefreshTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			//刷新头像
			fragmentHeader.refreshHead(mUserEntity);
			
			//停止刷新
			scroll.onRefreshComplete();
			// Pull-to-refresh is switched off after one refresh, so a second pull is not possible
			// until the screen is created again.
			scroll.setMode(Mode.DISABLED);
			super.onPostExecute(result);
		}
		
		
	}
}
