/*
 * Shows one organization's detail screen and lets the current user act on it: subscribe,
 * unsubscribe, apply, quit, delete, publish, sign in by location, or answer an invitation or
 * application. onCreateView reads the org id from the activity intent, fills mEntry and mUsers
 * from the local tables, draws them if present, then asks the organize service for fresh detail.
 * Replies to requests made with mCallBack are turned into mHandler messages, and the handler
 * updates mEntry's actor bits and redraws through viewData and updateMenus. mNotify receives
 * pushed changes between onCreateView and onDestroy, and location fixes feed rmLocation between
 * onResume and onPause.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.module.photo.PhotoDisplayActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.org.OrganizeNotifyTable;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.database.org.OrganizeUserTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.orgnaize.ApplyEntry;
import com.dravivan.basePro.service.entity.orgnaize.NotifyEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeMemberEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.HandlerUtil;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.ExpandableText;
import com.dravivan.component.HeadView;
import com.dravivan.component.TitleModule;
import com.dravivan.org.fileshare.ShareFileListActiviity;
import com.dravivan.org.publishedit.PublishEditActivity;
import com.lanmenix.bdmap.RMLocation;
import com.lanmenix.bdmap.RMLocationListener;
import com.lanmenix.bdmap.RMLocationManager;
import com.lanmenix.coreBusi.contact.MyQRCodeActivity;
import com.lanmenix.coreBusi.talk.ChatUI;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the location listener so sign-in can use the latest fix, and View.OnClickListener for
 * the three extend-panel layouts; most other views use the mOnClickListener field instead.
 */
public class OrgDetailFragment extends BaseFragment implements RMLocationListener, View.OnClickListener{

	/**
	 * Intent extra keys passed by publishContent: the org id goes under WORK_ID and the fixed type
	 * 81 under PUB_TYPE.
	 */
	public static final String WORK_ID = "strWorkId";
	public static final String PUB_TYPE = "PUB_TYPE";
	private static final String TAG = OrgDetailFragment.class
			.getSimpleName();

	/**
	 * Message codes for mHandler; each request has a success code and an error code, and mCallBack
	 * puts the server error value in arg1 for the error codes.
	 */
	protected static final int UPDATE_INFO = 10;
	protected static final int UPDATE_INFO_ERROR = 11;
	protected static final int UPDATE_SUBSCRIPTION = 20;
	protected static final int UPDATE_SUBSCRIPTION_ERROR = 21;
	protected static final int UPDATE_UN_SUBSCRIPTION = 22;
	protected static final int UPDATE_UN_SUBSCRIPTION_ERROR = 23;
	protected static final int UPDATE_APPLY = 30;
	protected static final int UPDATE_APPLY_ERROR = 31;
	protected static final int UPDATE_QUIT = 32;
	protected static final int UPDATE_QUIT_ERROR = 33;
	protected static final int UPDATE_DEL_ORG = 40;
	protected static final int UPDATE_DEL_ORG_ERROR = 41;
	protected static final int NOTIFY_USER_IOCN = 50;
	protected static final int UPDATE_ORG_ACTOR = 60;
	protected static final int ANSER_ORG_OK = 70;
	protected static final int ANSER_ORG_ERROR = 71;
	protected static final int SIGN_OK=90;
	protected static final int SIGN_ERROR=91;
	protected static final int GET_ORG_MEMBER_OK = 80;

	/**
	 * Last known location, seeded in onResume and replaced on every fix; sign-in reads it, and a
	 * null value or an empty address blocks the request.
	 */
	protected RMLocation rmLocation;
	private Button mButAdd;
	private ImageView mImg_logo;
	private TextView mTitle;
	private TextView mAuth;
	private ExpandableText mContant;
	private GridView mGridView;
	private LinearLayout mLinOrgMember;
	private UserImgAdapter mUserImgAdapter;
	private View mRootView;
	/**
	 * Local copy of the org, null until loadUserFromDB finds it or the server detail arrives; its
	 * actor value is a bit set where isSubed tests bit 1 and isUser tests bit 4, and 0 means not
	 * yet known.
	 */
	private OrganizeEntry mEntry;
	private String mOrgId;
	/**
	 * Set from the IS_AGREE intent extra; when true, the subscribe button and menu icon are hidden
	 * and the accept/reject bar is shown.
	 */
	private boolean isAgree = false;
	/**
	 * Full member list for the member section; the adapter copies only the first three entries for
	 * display.
	 */
	private ArrayList<OrganizeMemberEntry> mUsers = new ArrayList<OrganizeMemberEntry>();
	private MediaFileHelper mediaFileHelper;
	/**
	 * Notification passed in as ORG_NOTIFY; when present it hides the subscribe button, supplies
	 * the ids processOrgAgree answers with, and is acked with 50 when the detail request fails
	 * with error 52.
	 */
	private NotifyEntry milepostEntity;
	private View orgAgreelayout;
	private RelativeLayout mRelOrgShowHistory;

	private View orgShareLayout, orgContactsLayout, orgSignLayout;

	/**
	 * Redraws the member grid on each finished download so head images can refresh.
	 */
	private MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback=new MediaFileHelper.FileDownLoadCallback()
	{

		@Override
		public void onFileDownload(MediaFileHelper.UiParams obj)
		{
			mUserImgAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Handles pushed changes; every branch drops the push once the fragment is invalid, and UI and
	 * mEntry updates are moved onto the main thread because Android views may only be touched
	 * there.
	 */
	private JBusiNotifier mNotify = new JBusiNotifier() {

		@Override
		public void notify(Object object, int serviceId, int notifyId) {
			if (isInvalid()) {
				return;
			}
			// This push carries a subject string, which is shown trimmed and also stored in
			// mEntry, so the creator's edit screen starts from the new text.
			if (serviceId == 32
					&& notifyId == 2097183) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String subject = (String) object;
						mContant.setText(obtainSubject(subject));
						if (mEntry != null) {
							mEntry.setSubject(subject);
						}
					}
				});
			} else if (serviceId == 32
					&& notifyId == 2097169) {
				// This push carries a Pair of org id and new actor bits; only pushes for this org
				// apply, and updateMenus(false) redraws without asking the server for the actor
				// again.
				@SuppressWarnings("unchecked")
				Pair<String, Integer> p = (Pair<String, Integer>) object;
				if (mOrgId.equals(p.first)) {
					HandlerUtil.getMainHandler().post(new Runnable() {

						@Override
						public void run() {
							if (mEntry != null) {
								mEntry.setActor(p.second);
							}
							updateMenus(false);
						}
					});
				}
			} else if (serviceId == 32
					&& (notifyId == 2097168 || notifyId == 2097181)) {
				// These two pushes carry an ApplyEntry; for this org the whole entry is reloaded
				// from the local table instead of patching fields, and mEntry may become null if
				// the row is gone.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ApplyEntry org = (ApplyEntry) object;
						if (!mOrgId.equals(org.getOrgId())) {
							return;
						}
						mEntry = OrganizeTable.getInstance().queryOrgainze(
								org.getOrgId());
						updateMenus(false);
					}
				});
			} else if (serviceId == 99
					&& notifyId == 6488075) {
				// The friend-service push payload is not read; the grid is redrawn so getView
				// fetches nicknames again.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mUserImgAdapter.notifyDataSetChanged();
					}
				});
			}

		}
	};

	/**
	 * Creator menu: the which index follows the order of the org_detail_menu_creater array (0 edit
	 * introduction, 1 delete after confirmation, 2 publish, 3 sign dates), so reordering the array
	 * requires matching changes here.
	 */
	DialogInterface.OnClickListener mCreaterListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				// mEntry is non-null here because showMemu offers this menu only when it is.
				OrgIntroduceEditActivity.actionLuanch(getActivity(), mOrgId,
						mEntry.getSubject());
				break;
			case 1:
				showAlertTip(getString(R.string.del_org_tip),
						new DialogListener() {

							@Override
							public void onDialogClick(View view) {
								delOrg();
							}

						}, null);
				break;

			case 2:
				publishContent();
				break;

			case 3:
                showSign();
                break;

			default:
				break;
			}
		}
	};
	/**
	 * Menus for the other roles map item ids to actions in the order of the string array chosen in
	 * showMemu; this one, for a user who is neither member nor subscriber, offers apply then
	 * subscribe.
	 */
	View.OnClickListener mInitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item1) {
				applyOrg();
			} else if (v.getId() == R.id.item2) {
				subOrg();
			}
		}
	};
	/**
	 * Member and subscriber: quit, unsubscribe, publish, sign dates.
	 */
	View.OnClickListener mSubUserListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item1) {
				quitOrg();
			} else if (v.getId() == R.id.item2) {
				unSubOrg();
			} else if (v.getId() == R.id.item3) {
				publishContent();
			} else if (v.getId() == R.id.item4) {
                showSign();
            }
		}
	};
	/**
	 * Subscriber who is not a member: apply, unsubscribe, sign dates.
	 */
	View.OnClickListener mSubListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item1) {
				applyOrg();
			} else if (v.getId() == R.id.item2) {
				unSubOrg();
			} else if (v.getId() == R.id.item3) {
                showSign();
            }
		}
	};
	/**
	 * Member who is not subscribed: quit, publish, subscribe, sign dates.
	 */
	View.OnClickListener mUserListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item1) {
				quitOrg();
			} else if (v.getId() == R.id.item2) {
				publishContent();
			} else if (v.getId() == R.id.item3) {
				subOrg();
			} else if (v.getId() == R.id.item4) {
                showSign();
            }
		}
	};

	View.OnClickListener mOfficeSubListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item1) {
				unSubOrg();
			} else if (v.getId() == R.id.item2) {
                showSign();
            }
		}
	};

	View.OnClickListener mOfficeInitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item1) {
				subOrg();
			}
		}
	};

	/**
	 * Shared handler for the header, panel, member and accept/reject views; any id not matched in
	 * the chain falls to processOrgAgree.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// This check stands apart from the chain below, so a QR tap also reaches the final
			// else, where processOrgAgree returns at once because the id is neither button.
			if (v.getId() == R.id.img_org_code) {
				if(mEntry==null)
				{
					return;
				}
				// The QR payload is the org_sub prefix string followed directly by the org id.
				MyQRCodeActivity.actionLuanch(getActivity(),
						mEntry.getLogoId(),
						mEntry.getName(), getString(R.string.str_qrcode_org_sub)
								+ mOrgId);
			}
			if (v.getId() == R.id.tv_org_share_file) {
				// 共享文件
				if (mEntry == null) {
					return;
				}
				boolean isCreate = false;
				// The file list receives creator status, from comparing the logged-in id with the
				// creator id, plus the raw actor bits.
				if(ServiceManager.getInstance().getIAuthService().getSelfId() == mEntry
						.getCreater())
				{
					isCreate = true;
				}
				ShareFileListActiviity.actionlunch(getActivity(), mOrgId,
						isCreate, mEntry.getActor());
			} else if (v.getId() == R.id.tv_org_refer) {
				// 组织服务号
				UserEntity user = ServiceManager.getInstance()
						.getIOrganizeService().getServiceUser(mOrgId);
				// With a cached service user the chat opens directly; otherwise the service
				// account is requested with a null callback, except when isKCB, and nothing opens
				// on this tap.
				if (user != null) {
					ChatUI.actionLuanch(getActivity(), user.getUserId(),
							user.getUserName());
				} else if (!ProductConfig.isKCB()) {
					ServiceManager.getInstance().getIOrganizeService()
							.reqOrgService(mOrgId, null);
				}
			} else if (v.getId() == R.id.tv_org_sign) {
				// 定位签到
				if (!isCreater() && !isUser()) {
					// Only the creator or a member with actor bit 4 may sign in.
					showAlertConfirmTip(getString(R.string.no_right_sign), null);
					return;
				}
				// The fix is sent as a "latitude,longitude" string plus the address; a fix without
				// an address is treated the same as no fix.
				if(rmLocation!=null&&!TextUtils.isEmpty(rmLocation.getAddress())){
					ServiceManager.getInstance().getIOrganizeService()
					.reqSign(mOrgId,
							rmLocation.getLatitude()+","+rmLocation.getLongitude(),
							rmLocation.getAddress(), mCallBack);
				}else{
					showAlertConfirmTip(getString(R.string.no_location), null);
				}
			} else if (v.getId() == R.id.but_org_sub) {
				// The one button toggles on the subscribed bit.
				if (isSubed()) {
					unSubOrg();
				} else {
					subOrg();
				}
			} else if (v.getId() == R.id.rel_org_show_history) {

				// Type 0 and an empty name are passed while mEntry is still null.
				int orgType = mEntry == null ? 0 : mEntry.getType();
				String name = mEntry == null ? "" : mEntry.getName();
				OrgContentListActivity.actionLuanch(getActivity(), mOrgId,
						orgType, name, true);
			} else if (v.getId() == R.id.lin_org_member) {
				// Opens the member screen in mode 3 with no id list, unlike inviteMber, which
				// passes mode 2 and the current member ids.
				InviteOrgMemberUI.actionLaunch(OrgDetailFragment.this, mOrgId,null,3,mEntry == null ? 0 : mEntry.getCreater());
			} else if (v.getId() == R.id.iv_org_mber_picture) {

				inviteMber();
			} else if(v.getId()==R.id.img_org_logo){
				if(mEntry != null){
					ArrayList<String> files=new ArrayList<String>();
					files.add(mEntry.getLogoId());
					// Shows the logo full screen as a one-item list starting at index 0.
					PhotoDisplayActivity.actionLuanch(getActivity(), 0, files,
							String.valueOf(2));
				}
			} else {
				processOrgAgree(v);
				return;
			}
		}
	};

	/**
	 * The right icon opens the role menu through showMemu and the left icon finishes the host
	 * activity; isAgree and updateMenus later toggle the right icon's visibility.
	 */
	private void initTitle(View rootView) {

		titlemodule = new TitleModule(rootView.findViewById(R.id.title_cont));

		titlemodule.setActionTitle(getString(R.string.org_label_title));

		titlemodule.setActionLeftIcon(R.drawable.icon_back);
		titlemodule.setActionRightIcon(R.drawable.more);
        titlemodule.setEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getId() == R.id.right_img_event_layout) {
                    showMemu();
                } else if (v.getId() == R.id.left_img_event_layout) {
                    getActivity().finish();
                }
            }
        });
    }

	/**
	 * Does no UI work; it packs each result into an mHandler message, with the payload in obj on
	 * success and the error code in arg1 on failure. Replies from services other than 32, or
	 * arriving after the fragment is invalid, are dropped.
	 */
	JBusiCallback mCallBack = new JBusiCallback() {

		@Override
		public void callback(Object object, int serviceId, int funcId,
				int errorDesc) {
			if (serviceId != 32) {
				return;
			}
			if (isInvalid()) {
				return;
			}
			switch (funcId) {
			case 2097155:
				if (0 == errorDesc) {
					Message message = mHandler.obtainMessage();
					message.what = UPDATE_INFO;
					message.obj = object;
					message.sendToTarget();
				} else {
					Message message = mHandler.obtainMessage();
					message.what = UPDATE_INFO_ERROR;
					message.arg1 = errorDesc;
					message.sendToTarget();
				}
				break;
			case 2097171:
				if (0 == errorDesc) {
					Message message = mHandler.obtainMessage();
					message.what = UPDATE_SUBSCRIPTION;
					message.sendToTarget();
				} else {
					Message message = mHandler.obtainMessage();
					message.what = UPDATE_SUBSCRIPTION_ERROR;
					message.arg1 = errorDesc;
					message.sendToTarget();
				}
				break;

			case 2097165:
				if (0 == errorDesc) {
					Message message = mHandler.obtainMessage();
					message.what = UPDATE_APPLY;
					message.sendToTarget();
				} else {
					Message message = mHandler.obtainMessage();
					message.what = UPDATE_APPLY_ERROR;
					message.arg1 = errorDesc;
					message.sendToTarget();
				}
				break;
			case 2102274:
				if (0 == errorDesc) {
					Message message = mHandler.obtainMessage();
					message.what = UPDATE_QUIT;
					message.obj = object;
					message.sendToTarget();
				} else {
					Message message = mHandler.obtainMessage();
					message.what = UPDATE_QUIT_ERROR;
					message.arg1 = errorDesc;
					message.sendToTarget();
				}
				break;
			case 2102273:
				if (0 == errorDesc) {
					Message message = mHandler.obtainMessage();
					message.what = UPDATE_UN_SUBSCRIPTION;
					message.sendToTarget();
				} else {
					Message message = mHandler.obtainMessage();
					message.what = UPDATE_UN_SUBSCRIPTION_ERROR;
					message.arg1 = errorDesc;
					message.sendToTarget();
				}
				break;
			case 2097179:
				if (0 == errorDesc) {
					Message message = mHandler.obtainMessage();
					message.what = UPDATE_DEL_ORG;
					message.sendToTarget();
				} else {
					Message message = mHandler.obtainMessage();
					message.what = UPDATE_DEL_ORG_ERROR;
					message.arg1 = errorDesc;
					message.sendToTarget();
				}
				break;
			// The actor reply is sent only on success, with the Integer both unboxed into arg1 and
			// kept in obj; failures send no message.
			case 2097156:
				if (0 == errorDesc) {
					Message message = mHandler.obtainMessage();
					message.what = UPDATE_ORG_ACTOR;
					message.arg1 = (Integer) object;
					message.obj = object;
					message.sendToTarget();
				}
				break;
			// Two function ids share one result pair.
			case 2097164:
			case 2097167:
				if (0 == errorDesc) {
					Message message = mHandler.obtainMessage();
					message.what = ANSER_ORG_OK;
					message.sendToTarget();
				} else {
					Message message = mHandler.obtainMessage();
					message.what = ANSER_ORG_ERROR;
					message.arg1 = errorDesc;
					message.sendToTarget();
				}
				break;
			case 2097196:
				if (0 == errorDesc) {
					Message message = mHandler.obtainMessage();
					message.what = SIGN_OK;
					message.obj=object;
					message.sendToTarget();
				} else {
					Message message = mHandler.obtainMessage();
					message.what =SIGN_ERROR;
					message.arg1 = errorDesc;
					message.sendToTarget();
				}
				break;

			default:
				break;
			}

		}
	};
	/**
	 * Handler() binds to the looper of the thread that creates the fragment, so the cases run
	 * there. Each message first dismisses any progress dialog, so a request that shows progress
	 * must end with a message here to clear it.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			dismissProgress();

			switch (msg.what) {
			case UPDATE_INFO:
				// The server entry replaces mEntry, but the previous actor bits are written back
				// into it; with no earlier entry the actor becomes 0, so isUnKnow is true and
				// updateMenus(true) asks the server for it.
				int actor=0;
				if(null!=mEntry){
				actor=mEntry.getActor();
				}
				mEntry = (OrganizeEntry) msg.obj;
				mUsers.clear();
				mUsers.addAll(mEntry.getUserEntrys());
				mUserImgAdapter.setData(mUsers);
				mEntry.setActor(actor);

				// 更新UI
				viewData(mEntry);
				updateMenus(true);
				break;
			case UPDATE_INFO_ERROR:
				// The notify row is acked with 50 before the dialog is shown, and the activity
				// finishes only when the dialog is dismissed, with a null check because the
				// fragment may be detached by then.
				if (msg.arg1 == 52) {//组织已经不存在的错误,结束自己
					if(null!=milepostEntity){
						OrganizeNotifyTable.getInstance().updateAck(
								milepostEntity.getId(),50);
					}
					DialogUtil.showOneButtonDialog(getActivity(),
							new DialogUtil.DialogParams(null,
							getString(R.string.errcode_org_not_exist), null,
							new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									Activity ack = getActivity();
									if (ack != null) {
										ack.finish();
									}
								}
							}));
					return;
				}
				// 服务器拒绝再次申请
				if (msg.arg1 == 11001) {
					// Error 11001 is logged only, with no tip shown to the user.
					LogUtil.d(TAG,  getString(R.string.not_need_req));
				} else {
					showTip(ResourceUtil.getErrorString(msg.arg1));
				}
				break;

			case UPDATE_SUBSCRIPTION:
				// Sets bit 1: actor 4 becomes 5.
				mEntry.setActor((mEntry.getActor() | (1)));
				updateMenus(false);
				break;

			case UPDATE_SUBSCRIPTION_ERROR:
				showAlertConfirmTip(ResourceUtil.getErrorString(msg.arg1), null);
				break;

			case UPDATE_UN_SUBSCRIPTION:
				// Clears bit 1: actor 5 becomes 4.
				mEntry.setActor((mEntry.getActor() & (~(1))));
				updateMenus(false);
				break;

			case UPDATE_UN_SUBSCRIPTION_ERROR:
				showAlertConfirmTip(ResourceUtil.getErrorString(msg.arg1), null);
				break;

			case UPDATE_APPLY:
				showAlertConfirmTip(getString(R.string.org_apply_ok), null);
				break;
			case UPDATE_APPLY_ERROR:
				showAlertConfirmTip(ResourceUtil.getErrorString(msg.arg1), null);
				break;

			// 退出组织
			case UPDATE_QUIT:
				// Clears the member bit 4 (1 << 2): actor 5 becomes 1, so the subscription stays.
				mEntry.setActor((mEntry.getActor() & (~(1 << 2))));
				updateMenus(false);

				@SuppressWarnings("unchecked")
				Pair<String, Integer> p = (Pair<String, Integer>) msg.obj;
				// The second value of the quit reply's Pair is the user id removed from both
				// member lists.
				reMoveMeber(p.second);

				showTip(getString(R.string.org_quit_ok));

				break;
			case UPDATE_QUIT_ERROR:
				showAlertConfirmTip(ResourceUtil.getErrorString(msg.arg1), null);
				break;

			case UPDATE_DEL_ORG:
				getActivity().finish();
				showTip(getString(R.string.org_del_ok));
				break;
			case UPDATE_DEL_ORG_ERROR:
				showAlertConfirmTip(ResourceUtil.getErrorString(msg.arg1), null);
				break;
			case UPDATE_ORG_ACTOR:
				if (msg.obj != null) {
					
					// Replaces the whole actor value instead of combining bits, then redraws the
					// details.
					mEntry.setActor((Integer) msg.obj);
					viewData(mEntry);
				}
				break;
			case ANSER_ORG_OK:
				DialogUtil.showOneButtonDialog(getActivity(),
						new DialogUtil.DialogParams(null,
						getString(R.string.org_anser_ok), null,
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								Activity ack = getActivity();
								if (ack != null) {
									ack.finish();
								}
							}
						}));
				break;
			case ANSER_ORG_ERROR:

				// Error 52 also closes the screen after the dialog, but without the notification
				// ack done for detail errors.
				if (msg.arg1 == 52) {
					DialogUtil.showOneButtonDialog(getActivity(),
							new DialogUtil.DialogParams(null,
							ResourceUtil.getErrorString(msg.arg1), null,
							new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									Activity ack = getActivity();
									if (ack != null) {
										ack.finish();
									}
								}
							}));
					return;
				}
				showAlertConfirmTip(ResourceUtil.getErrorString(msg.arg1), null);
				break;

			case SIGN_OK:
				// On success, the server's reply string is shown as a long toast.
				Toast.makeText(getActivity(), (String)msg.obj, Toast.LENGTH_LONG).show();
				break;
			case SIGN_ERROR:
				Toast.makeText(getActivity(), ResourceUtil.getErrorString(msg.arg1), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}

		}
	};
	private TitleModule titlemodule;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable
	ViewGroup container, @Nullable
	Bundle savedInstanceState) {

		// Intent extras are read before inflating so loadUserFromDB can fill mEntry and mUsers
		// first; cached data is drawn at once below and then refreshed by getOrgDetail.
		mOrgId = getActivity().getIntent().getStringExtra(
				"ORG_ID");
		isAgree = getActivity().getIntent().getBooleanExtra(
				"IS_AGREE", false);
		milepostEntity = (NotifyEntry) getActivity().getIntent()
				.getSerializableExtra("ORG_NOTIFY");
		loadUserFromDB(mOrgId);

		mRootView = inflater.inflate(R.layout.org_detail, container, false);

		initTitle(mRootView);

		mediaFileHelper=new MediaFileHelper(getActivity());
		LogUtil.d(getClass().getSimpleName(), "onCreateView..");

		mRootView.findViewById(R.id.img_org_code).setOnClickListener(
				mOnClickListener);
		mImg_logo = (ImageView) mRootView.findViewById(R.id.img_org_logo);
		mImg_logo.setOnClickListener(mOnClickListener);
		mTitle = (TextView) mRootView.findViewById(R.id.txt_org_title);
		mAuth = (TextView) mRootView.findViewById(R.id.txt_org_auth);
		mContant = (ExpandableText) mRootView
				.findViewById(R.id.txt_org_subject);
		mGridView = (GridView) mRootView.findViewById(R.id.img_org_users);
		mLinOrgMember = (LinearLayout) mRootView
				.findViewById(R.id.lin_org_member);

		mButAdd = (Button) mRootView.findViewById(R.id.but_org_sub);
		
		orgAgreelayout = mRootView.findViewById(R.id.org_layout);
		orgAgreelayout.findViewById(R.id.btn_argee).setOnClickListener(
				mOnClickListener);
		orgAgreelayout.findViewById(R.id.btn_reject).setOnClickListener(
				mOnClickListener);
		mRelOrgShowHistory = (RelativeLayout) mRootView
				.findViewById(R.id.rel_org_show_history);

		mUserImgAdapter = new UserImgAdapter(getActivity());
		mLinOrgMember.setOnClickListener(mOnClickListener);

		mRelOrgShowHistory.setOnClickListener(mOnClickListener);

		// When isKCB, the extend panel and VIP history are hidden; otherwise the alternate panel
		// is shown.
		if (ProductConfig.isKCB()) {
			mRootView.findViewById(R.id.extend_panel).setVisibility(View.GONE);
			mRootView.findViewById(R.id.rel_org_show_vip_history)
					.setVisibility(View.GONE);
		} else {
			mRootView.findViewById(R.id.extend_panel_yueyun).setVisibility(
					View.VISIBLE);
		}

		orgShareLayout = mRootView.findViewById(R.id.org_share_layout);
		orgContactsLayout = mRootView.findViewById(R.id.org_contact_layout);
		orgSignLayout = mRootView.findViewById(R.id.org_sign_layout);

		// These three layouts go to the fragment's own onClick, while the text views in the panel
		// use mOnClickListener for the same three actions.
		orgShareLayout.setOnClickListener(this);
		orgContactsLayout.setOnClickListener(this);
		orgSignLayout.setOnClickListener(this);

		mRootView.findViewById(R.id.tv_org_share_file).setOnClickListener(
				mOnClickListener);
		mRootView.findViewById(R.id.tv_org_refer).setOnClickListener(
				mOnClickListener);
		mRootView.findViewById(R.id.tv_org_sign).setOnClickListener(
				mOnClickListener);

		mButAdd.setOnClickListener(mOnClickListener);

		// Answer mode replaces the subscribe button and the menu icon with the accept/reject bar.
		if (isAgree) {
			mButAdd.setVisibility(View.GONE);
			orgAgreelayout.setVisibility(View.VISIBLE);
			titlemodule.showActionRightIcon(false);
		}

		if (mEntry != null) {
			viewData(mEntry);
			updateMenus(true);
		}

		getOrgDetail();

		// Four organize notifications and one friend notification are registered here; onDestroy
		// must unregister each with the same id.
		ServiceManager.getInstance().getIOrganizeService()
				.registNotifier(2097169,
						mNotify);
		ServiceManager.getInstance()
				.getIOrganizeService()
				.registNotifier(2097183,
						mNotify);
		ServiceManager.getInstance()
				.getIOrganizeService()
				.registNotifier(2097168,
						mNotify);
		ServiceManager.getInstance()
				.getIOrganizeService()
				.registNotifier(2097181,
						mNotify);
		ServiceManager
				.getInstance()
				.getIFriendService()
				.registNotifier(6488075,
						mNotify);
		mediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);

		return mRootView;
	}

	@Override
	public void onDestroy() {
		ServiceManager.getInstance().getIOrganizeService()
				.unRegistNotifier(2097169,
						mNotify);
		ServiceManager.getInstance().getIOrganizeService()
				.unRegistNotifier(2097183,
						mNotify);
		ServiceManager.getInstance().getIOrganizeService()
				.unRegistNotifier(2097168,
						mNotify);
		ServiceManager.getInstance().getIOrganizeService()
				.unRegistNotifier(2097181,
						mNotify);
		ServiceManager
				.getInstance()
				.getIFriendService()
				.unRegistNotifier(6488075,
						mNotify);
		super.onDestroy();
	}

	/**
	 * On return from another screen, the local tables are reread only if no entry has loaded yet;
	 * a loaded entry keeps its current member list.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mEntry == null) {
			loadUserFromDB(mOrgId);
			mUserImgAdapter.setData(mUsers);
		}
	}

	/**
	 * Trims non-empty text; null or empty input is returned unchanged.
	 */
	private String obtainSubject(String subject) {
		return !TextUtils.isEmpty(subject) ? subject.trim() : subject;
	}

	/**
	 * Passes 0 when the org is already in the local table and -1 when it is not; the reply arrives
	 * as UPDATE_INFO or UPDATE_INFO_ERROR, and either one dismisses the progress shown here.
	 */
	private void getOrgDetail() {
		ServiceManager
				.getInstance()
				.getIOrganizeService()
				.reqGetOrganizeDetail(mOrgId,
						OrganizeTable.getInstance().exist(mOrgId) ? 0 : -1,
						mCallBack);
		showProgress(getString(R.string.org_detail_wait));
	}

	private void viewData(final OrganizeEntry entry) {

		// The callback keeps this entry and redraws its logo whenever the helper reports download
		// status 10; the direct call below draws it now, with the default logo as fallback.
		mediaFileHelper.setFileDownLoadCallback(new MediaFileHelper.FileDownLoadCallback()
		{

			@Override
			public void onFileDownload(MediaFileHelper.UiParams obj)
			{
				if(obj.downloadStatus==10)
				{
					mediaFileHelper.showImgRoundDownload(entry.getLogoId(), mImg_logo,0,R.drawable.org_default_logo);

				}
			}
		});
		mediaFileHelper.showImgRoundDownload(entry.getLogoId(), mImg_logo,0,R.drawable.org_default_logo);
		mTitle.setText(entry.getName());
		// An empty auth value hides the label.
		if (TextUtils.isEmpty(entry.getAuth())) {
			mAuth.setText(R.string.org_un_auth);
			mAuth.setVisibility(View.GONE);
		} else {
			mAuth.setText(R.string.org_auth);
		}
		mContant.setText(obtainSubject(TextUtils.isEmpty(entry.getSubject()) ? ""
				: entry.getSubject()));
		// The member section is shown only when mUsers has entries; the adapter is reattached to
		// the grid on every call.
		if (mUsers.isEmpty()) {
			mLinOrgMember.setVisibility(View.GONE);
		} else {
			mLinOrgMember.setVisibility(View.VISIBLE);
			mUserImgAdapter.setData(mUsers);
		}

		mGridView.setAdapter(mUserImgAdapter);

	}

	/**
	 * Sets the subscribe button and menu icon case by case: a notification hides the button; type
	 * 5 always shows the menu and shows the button only when unsubscribed; type 4 shows the menu
	 * only when subscribed; other types hide the button for the creator or a subscriber. Only this
	 * last branch, with reqRight and actor 0, requests the actor bits, which return as
	 * UPDATE_ORG_ACTOR.
	 */
	private void updateMenus(boolean reqRight) {
		if(milepostEntity != null){
			mButAdd.setVisibility(View.GONE);
		}else if(null != mEntry && 5 == mEntry.getType()){
			titlemodule.showActionRightIcon(true);
			if (isSubed()) {
				mButAdd.setText(R.string.org_but_unsub);
				mButAdd.setVisibility(View.GONE);
			} else {
				mButAdd.setText(R.string.org_but_sub);
				mButAdd.setVisibility(View.VISIBLE);
			}
		}else if(null != mEntry && 4 == mEntry.getType()){
			if (isSubed()) {
				titlemodule.showActionRightIcon(true);
				mButAdd.setText(R.string.org_but_unsub);
				mButAdd.setVisibility(View.GONE);
			} else {
				titlemodule.showActionRightIcon(false);
				mButAdd.setText(R.string.org_but_sub);
				mButAdd.setVisibility(View.VISIBLE);
			}
		} else {
			if (isCreater()) {
				mButAdd.setVisibility(View.GONE);
			} else if (isSubed()) {
				mButAdd.setText(R.string.org_but_unsub);
				mButAdd.setVisibility(View.GONE);
			} else {
				mButAdd.setText(R.string.org_but_sub);
				mButAdd.setVisibility(View.VISIBLE);
			}
			if (reqRight && isUnKnow()) {
				ServiceManager
						.getInstance()
						.getIOrganizeService()
						.reqGetActor(mOrgId,
								0,
								mCallBack);
			}
		}
	}

	/**
	 * Picks one menu by testing in order: creator of an org whose type is not 5, member and
	 * subscriber, subscriber, member, then the initial menu. For example, a non-creator with actor
	 * 5 gets the sub_user menu.
	 */
	public void showMemu() {
			LogUtil.d(TAG, "showMemu "+ (mEntry != null ? mEntry.getActor() : -1));
			if (null != mEntry
					&& 5 != mEntry.getType() && isCreater()) {
				super.showMemu(R.array.org_detail_menu_creater, mCreaterListener);
			} else if (isUser() && isSubed()) {
				DialogUtil.showMenuDialog(getActivity(),
						new DialogUtil.DialogParams(mSubUserListener,
								getResources().getStringArray(
										R.array.org_detail_menu_sub_user)),true);
			} else if (isSubed()) {
				DialogUtil.showMenuDialog(getActivity(),
						new DialogUtil.DialogParams(mSubListener,
								getResources().getStringArray(
										R.array.org_detail_menu_sub)),true);
			} else if (isUser()) {
				DialogUtil.showMenuDialog(getActivity(),
						new DialogUtil.DialogParams(mUserListener, getResources()
								.getStringArray(R.array.org_detail_menu_user)),true);
			} else {
				DialogUtil.showMenuDialog(getActivity(), new DialogUtil.DialogParams(
						mInitListener, getResources().getStringArray(
								R.array.org_detail_menu_init)),true);
			}
	}

	private void showSign() {
		OrgSignDateChooseActivity.actionLuanch(getActivity(), mOrgId);
	}

	/**
	 * When isKCB, the publish screen is looked up by class name at run time and a missing class is
	 * only logged; otherwise the local edit screen opens. Both receive type 81 and the org id.
	 */
	private void publishContent() {
		if(ProductConfig.isKCB())
		{
			try {
				startActivity(new Intent(getActivity(),Class.forName("com.dravivan.mainPro.ui.pub.PublishActivity")).putExtra(PUB_TYPE, 81).putExtra(WORK_ID, mOrgId));
			} catch (ClassNotFoundException e) {
				LogUtil.e(TAG,e);
			}
		}else
		{
			startActivity(new Intent(getActivity(), PublishEditActivity.class)
			.putExtra(PUB_TYPE, 81)
			.putExtra(WORK_ID, mOrgId));
		}
	}

	private void subOrg() {
		ServiceManager.getInstance().getIOrganizeService()
				.reqSubOrganize(mOrgId, mCallBack);
		showProgress(getString(R.string.org_sub_wait));
	}

	private void unSubOrg() {
		ServiceManager.getInstance()
				.getIOrganizeService()
				.reqUnsubscribeOrganize(mOrgId, mCallBack);
		showProgress(getString(R.string.org_un_sub_wait));
	}

	/**
	 * Falls back to the name held by the organize service when no entry is loaded, and sends the
	 * fixed value 3 with the request.
	 */
	private void applyOrg() {
		String orgName = null;
		if (mEntry != null) {
			orgName = mEntry.getName();
		} else {
			orgName = ServiceManager.getInstance().getIOrganizeService()
					.queryOrgainzeName(mOrgId);
		}

		ServiceManager
				.getInstance()
				.getIOrganizeService()
				.reqApplyOrganize(mOrgId, orgName,
						3, mCallBack);
		showProgress(getString(R.string.org_apply_wait));
	}

	private void quitOrg() {
		ServiceManager.getInstance().getIOrganizeService()
				.reqQuitOrganize(mOrgId, mCallBack);
		showProgress(getString(R.string.org_quit_wait));
	}

	/**
	 * Reads mEntry's name; it is reached from the creator menu, which is offered only when mEntry
	 * is set.
	 */
	private void delOrg() {
		ServiceManager
				.getInstance()
				.getIOrganizeService()
				.reqDelOrg(
						mOrgId,
						mEntry.getName(),
						ServiceManager.getInstance().getIOrganizeService()
								.getSelfNick(), mCallBack);
		showProgress(getString(R.string.org_del_wait));
	}

	/**
	 * Replaces mEntry with the local row (null if none) and refills mUsers in place, so the list
	 * object given to the adapter stays the same.
	 */
	private void loadUserFromDB(String mOrgId2) {
		mEntry = OrganizeTable.getInstance().queryOrgainze(mOrgId2);

		mUsers.clear();
		OrganizeUserTable.getInstance().queryOrgainzeMembers(mOrgId2, mUsers);
		
		if(mUsers.isEmpty())
		{
			if(!isCreater())
			{
				if(isUser())
				{
					
				}
			}
		}

	}

	/**
	 * Backs the member grid with at most MAX_USER_SHOW members copied from the list given to
	 * setData.
	 */
	public class UserImgAdapter extends BaseAdapter {
		private class ViewHolder {
			HeadView head;
			TextView name;
			TextView sub;
			View line;
		}

		private AdapterView.OnItemClickListener mOnItemClickListener;
		private int MAX_USER_SHOW = 3;
		private ArrayList<OrganizeMemberEntry> mList = new ArrayList<OrganizeMemberEntry>();
		private Context mContext;

		public UserImgAdapter(Context context) {
			mContext = context;
		}

		/**
		 * Copies only the leading entries; for example, five members give three items, and the
		 * caller's list itself is not kept.
		 */
		private void setData(List<OrganizeMemberEntry> list) {
			mList.clear();
			for (int i = 0; i < list.size(); i++) {
				if (i < MAX_USER_SHOW)
					mList.add(list.get(i));
			}

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public OrganizeMemberEntry getItem(int location) {
			return mList.get(location);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int location, View contentView, ViewGroup arg2) {
			ViewHolder holder;
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = LayoutInflater.from(mContext).inflate(
						R.layout.org_user_item_layout, null);
				holder.head = (HeadView) contentView
						.findViewById(R.id.iv_org_mber_picture);
				holder.name = (TextView) contentView
						.findViewById(R.id.txt_org_meber_title);
				holder.sub = (TextView) contentView
						.findViewById(R.id.txt_org_mber_subject);
				holder.line = (View) contentView
						.findViewById(R.id.iv_org_mber_line);

				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			// Cleared first so a recycled view does not keep a listener from an earlier bind.
			holder.head.setOnClickListener(null);
			LogUtil.d("mList.size=" + mList.size() + " location=" + location);
			// Rows after the first show a divider line.
			if (location > 0) {
				holder.line.setVisibility(View.VISIBLE);
			}
			if (location < mList.size()) {
				OrganizeMemberEntry netry = getItem(location);
				holder.head
						.updateHead(
								netry.getUserId(),
								ServiceManager.getInstance().getIFriendService()
										.getUserNick(netry.getUserId()), false,
								false);

				// The head always uses the friend-service nickname, while the caption prefers the
				// member's own name.
				if (meberDataReady(netry)) {
					holder.name.setText(netry.getName());
				} else {
					holder.name
							.setText(ServiceManager
									.getInstance()
									.getIFriendService()
									.getUserNick(
											netry.getUserId()));
				}
				holder.sub.setText(netry.getTitle());
			} else {
				holder.head.setImageHeadRes(R.drawable.org_add_meber);
				holder.head.setOnClickListener(mOnClickListener);
			}

			return contentView;
		}

		public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
			this.mOnItemClickListener = onItemClickListener;
		}
	}

	/**
	 * False for a null entry, an empty name, or a name equal to the one literal rejected here; in
	 * those cases getView shows the nickname instead.
	 */
	private boolean meberDataReady(OrganizeMemberEntry entry) {
		return entry != null && !TextUtils.isEmpty(entry.getName())
				&& !"委员".equals(entry.getName());
	}

	/**
	 * Removes the first match from mUsers and from mEntry's own list, breaking right after the
	 * removal so the iterator is not advanced over a changed list. It then rebinds the grid and
	 * hides the section when no members remain.
	 */
	private void reMoveMeber(Integer userId) {
		Iterator<OrganizeMemberEntry> iterator = mUsers.iterator();
		while (iterator.hasNext()) {
			OrganizeMemberEntry entry = iterator.next();
			if (userId == entry.getUserId()) {
				mUsers.remove(entry);
				break;
			}
		}

		List<OrganizeMemberEntry> list = mEntry.getUserEntrys();
		if (list != null) {
			iterator = list.iterator();
			while (iterator.hasNext()) {
				OrganizeMemberEntry entry = iterator.next();
				if (userId == entry.getUserId()) {
					list.remove(entry);
					break;
				}
			}
		}

		mUserImgAdapter.setData(mUsers);
		if (mUsers == null || mUsers.isEmpty()) {
			mLinOrgMember.setVisibility(View.GONE);
		}
	}

	/**
	 * Passes every current member id, not just the three shown, together with mode 2 and the
	 * creator id, or 0 when unknown.
	 */
	private void inviteMber() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < mUsers.size(); i++) {
			list.add(mUsers.get(i).getUserId());
		}

		InviteOrgMemberUI.actionLaunch(this, mOrgId,
				list, 2, mEntry == null ? 0 : mEntry.getCreater());
	}

	/**
	 * Returns for any view other than the two buttons; otherwise it answers through the
	 * notification's ApplyEntry, using the invite answer request for type 20 and the application
	 * answer request for type 11, and sends nothing for other types.
	 */
	private void processOrgAgree(View v) {

		// 2: accept, 3: refuse
		int proc = 2;

		if (v.getId() == R.id.btn_reject) {
			proc = 3;
		} else if (v.getId() == R.id.btn_argee) {
			proc = 2;
		} else {
			return;
		}

		ApplyEntry itemEntity = (ApplyEntry) milepostEntity
				.getApplyEntry();
		int type = itemEntity.getType();

		if (type == 20) {
			ServiceManager
					.getInstance()
					.getIOrganizeService()
					.reqAnsInviteOrganize(milepostEntity.getId(),
							itemEntity.getOrgId(), itemEntity.getUserId(),
							proc, 3,
							mCallBack);
		} else if (type == 11) {
			ServiceManager
					.getInstance()
					.getIOrganizeService()
					.reqProcOrganize(milepostEntity.getId(),
							itemEntity.getOrgId(), itemEntity.getUserId(),
							proc, 3,
							mCallBack);
		}
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		// Each fix replaces rmLocation entirely.
		rmLocation = new RMLocation(bdLocation);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Seeds rmLocation with the manager's current fix so sign-in can work before the first
		// callback, then listens until onPause.
		rmLocation = RMLocationManager.getInstance().getCurrentLocation();
		RMLocationManager.getInstance().addListener(this);
		RMLocationManager.getInstance().start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The listener added in onResume; the updates themselves stay on for the app's service.
		RMLocationManager.getInstance().removeListener(this);
	}

	/**
	 * Compares the logged-in id with the creator id; false when no entry is loaded.
	 */
	private boolean isCreater() {
		return mEntry != null
				&& ServiceManager.getInstance().getIAuthService().getSelfId() == mEntry.getCreater();
	}

	/**
	 * True when bit 4 is set: actor 4 or 5 qualifies, 1 does not.
	 */
	private boolean isUser() {
		return mEntry != null
				&& 4 == (mEntry.getActor() & 4);
	}

	/**
	 * True when bit 1 is set: actor 1 or 5 qualifies, 4 does not.
	 */
	private boolean isSubed() {
		return mEntry != null ? 1 == (mEntry
				.getActor() & 1) : false;
	}

	/**
	 * True only for an actor of exactly 0, which makes updateMenus(true) request the actor from
	 * the server.
	 */
	private boolean isUnKnow() {
		return mEntry != null && mEntry.getActor() == 0;
	}

	/**
	 * Handles the three extend-panel layouts with the same actions as the matching text-view cases
	 * in mOnClickListener: share files, contact the service account, and sign in with the same
	 * role and location checks.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.org_share_layout) {
			// 共享文件
			ShareFileListActiviity.actionlunch(getActivity(), mOrgId,
					ServiceManager.getInstance().getIAuthService()
							.getSelfId() == mEntry.getCreater(), mEntry
							.getActor());
		} else if (v.getId() == R.id.org_contact_layout) {
			UserEntity user = ServiceManager.getInstance()
					.getIOrganizeService().getServiceUser(mOrgId);
			if (user != null) {
				ChatUI.actionLuanch(getActivity(), user.getUserId(),
						user.getUserName());
			} else if (!ProductConfig.isKCB()) {
				ServiceManager.getInstance().getIOrganizeService()
						.reqOrgService(mOrgId, null);
			}
		} else if (v.getId() == R.id.org_sign_layout) {
			if (!isCreater() && !isUser()) {
				showAlertConfirmTip(getString(R.string.no_right_sign),
						null);
				return;
			}
			if (rmLocation != null
					&& !TextUtils.isEmpty(rmLocation.getAddress())) {
				ServiceManager
						.getInstance()
						.getIOrganizeService()
						.reqSign(mOrgId,
								rmLocation.getLatitude() + ","
										+ rmLocation.getLongitude(),
								rmLocation.getAddress(), mCallBack);
			} else {
				showAlertConfirmTip(getString(R.string.no_location),
						null);
			}
		}
	}
}
