/*
 * Hosts a two-tab message screen: a chat list fragment and an organization subscribe list
 * fragment. Two buttons swap which fragment is shown and restyle themselves, and curIndex records
 * the current tab. A menu button either opens a popup of actions or starts a search screen,
 * depending on ProductConfig.isKCB(). A scan result that comes back to onActivityResult is tried
 * in turn as a friend id, an organization id, a URL and plain text. Seven organization
 * notifications are registered in onCreate and removed in onDestroy; each lights the notice tip,
 * and clicking the notice button clears it.
 */
package com.dravivan.mainPro.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.HandlerUtil;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.mainPro.R;
import com.dravivan.org.OrgDetailActivity;
import com.lanmenix.coreBusi.contact.NotifyActivity;
import com.dravivan.org.OrganizationFragment;
import com.dravivan.org.SearchMainActivity;
import com.dravivan.org.SearchOrgActivity;
import com.lanmenix.coreBusi.contact.AddContactFrontPageActivity;
import com.lanmenix.coreBusi.contact.ContactInfoActivity;
import com.lanmenix.coreBusi.talk.CreateGroupActivity;
import com.lanmenix.coreBusi.talk.MessageListFragment;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.StringCommonUtil;
import com.rm.zbar.scan.ZBarCaptureActivity;

public class TabFragmentMessage extends BaseFragment implements
		OnClickListener, JBusiCallback ,JBusiNotifier {

	private final static String TAG = TabFragmentMessage.class.getSimpleName();

	/**
	 * The two values curIndex can hold. Each switch method compares against them, so a click on
	 * the tab that is already current does nothing.
	 */
	private static int INDEX_SUBSCRIBE = 0;
	private static int INDEX_CHAT = 1;

	private Button btnSubscribe;
	private Button btnChat;
	private ImageButton menu;
	private MessageListFragment messageFragment;
	private OrganizationFragment orgMsglistFragment;

	/**
	 * Red-dot view. notify shows it and a click on the notice button hides it.
	 */
	private View msgNotifyTip;

	/**
	 * Built lazily by showMenu. Dismissing it from showMenu nulls it so the next open rebuilds it,
	 * while the item listeners dismiss it but keep the instance.
	 */
	private PopupWindow mPopupWindow;

	private int curIndex = INDEX_SUBSCRIBE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_common_tab_message,
				container, false);
		// The chat list is looked up in the activity's fragment manager first and as a child
		// fragment only when it is absent there. Only the child case passes the title view to
		// setStatusView.
		messageFragment = (MessageListFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(
						R.id.fragment_chat_message);
		if (messageFragment == null) {
			messageFragment = (MessageListFragment) getChildFragmentManager()
					.findFragmentById(R.id.fragment_chat_message);
			TextView t = getViewInstance(view, R.id.txt_title);
			messageFragment.setStatusView(t);
		}
		orgMsglistFragment = (OrganizationFragment) getChildFragmentManager().findFragmentById(R.id.fragment_org_message);
		btnSubscribe = (Button) view.findViewById(R.id.btn_subscribe);
		btnSubscribe.setOnClickListener(this);
		btnChat = (Button) view.findViewById(R.id.btn_chat);
		this.msgNotifyTip = view.findViewById(R.id.msg_tip);
		btnChat.setOnClickListener(this);
		view.findViewById(R.id.ibtn__common_notice).setOnClickListener(this);
		menu = ((ImageButton) view.findViewById(R.id.ibtn_menu));
		// Both branches set the click listener. Only the else branch changes the icon and hides
		// notify_tip; onClick then routes the click to either the popup or the search screen.
		if (ProductConfig.isKCB()) {
			menu.setOnClickListener(this);
		} else {
			menu.setOnClickListener(this);
			// 1.设置图标
			menu.setImageResource( R.drawable.ic_search_menu);
			// 2.隐藏小红点
			view.findViewById(R.id.notify_tip).setVisibility(View.GONE);
		}
		// curIndex is forced to subscribe so that switch2Chat's guard passes. The chat styling and
		// fragment visibility are then applied on every view creation.
		curIndex = INDEX_SUBSCRIBE;
		switch2Chat();
		return view;
	}

	private void switch2Subscribe() {
		if (curIndex != INDEX_SUBSCRIBE) {
			curIndex = INDEX_SUBSCRIBE;
			// messageFragment is hidden through its own fragment manager, which may be the
			// activity's, while orgMsglistFragment uses the child manager, so these are two
			// separate transactions.
			messageFragment.getFragmentManager().beginTransaction()
					.hide(messageFragment).commit();
			btnSubscribe.setBackgroundResource(R.drawable.left_button_pressed);
			btnSubscribe.setTextColor(getResources().getColor(R.color.contact_switch_text_color));
			btnChat.setBackgroundResource(R.drawable.right_button_default);
			btnChat.setTextColor(getResources().getColor(R.color.white));
			getChildFragmentManager().beginTransaction()
					.show(orgMsglistFragment).commit();
			// The subscribe list is refreshed each time its tab becomes visible.
			orgMsglistFragment.refreshSubscribe();
		}
	}

	private void switch2Chat() {
		LogUtil.d(TAG, "switch2Chat");
		if (curIndex != INDEX_CHAT) {
			curIndex = INDEX_CHAT;
			btnChat.setBackgroundResource(R.drawable.right_button_pressed);
			btnChat.setTextColor(getResources().getColor(R.color.contact_switch_text_color));
			btnSubscribe.setBackgroundResource(R.drawable.left_button_default);
			btnSubscribe.setTextColor(getResources().getColor(R.color.white));
			messageFragment.getFragmentManager().beginTransaction()
					.show(messageFragment).commit();
			getChildFragmentManager().beginTransaction()
					.hide(orgMsglistFragment).commit();
		}
	}

	private void jumpNotice(){
		NotifyActivity.actionLuanch(getActivity());
	}

	/**
	 * Toggle: a click while the popup is showing dismisses and discards it; otherwise the popup is
	 * built if needed and anchored below the menu button.
	 */
	private void showMenu() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		} else {
			if (mPopupWindow == null) {
				this.initPopuptWindow();
			}
			mPopupWindow.showAsDropDown(menu);
		}
	}
	@SuppressLint("InflateParams")
    private void initPopuptWindow() {
		// 获取自定义布局文件的视图
		View popupWindow_view = LayoutInflater.from(getActivity()).inflate(
				R.layout.search_add_windown_layout, null, false);
		// Rows 1 and 4 and their texts start hidden, and the branches below decide the final set.
		popupWindow_view.findViewById(R.id.relayout1).setVisibility(View.GONE);
		popupWindow_view.findViewById(R.id.textView1).setVisibility(View.GONE);
		popupWindow_view.findViewById(R.id.relayout4).setVisibility(View.GONE);
		popupWindow_view.findViewById(R.id.textView4).setVisibility(View.GONE);

		// Taken with the block below, a non-KCB config ends with relayout1 visible and textView1,
		// textView3, textView4, relayout3 and relayout4 hidden. A KCB config hides relayout1,
		// relayout4 and text views 1, 3 and 4, and leaves relayout3 as it is.
		if (!ProductConfig.isKCB()) {
			popupWindow_view.findViewById(R.id.relayout1).setVisibility(
					View.VISIBLE);
			popupWindow_view.findViewById(R.id.textView1).setVisibility(
					View.VISIBLE);
			popupWindow_view.findViewById(R.id.relayout4).setVisibility(
					View.VISIBLE);
			popupWindow_view.findViewById(R.id.textView4).setVisibility(
					View.GONE);

			popupWindow_view.findViewById(R.id.relayout3).setVisibility(
					View.GONE);
			popupWindow_view.findViewById(R.id.textView3).setVisibility(
					View.GONE);
		} else {
			popupWindow_view.findViewById(R.id.textView3).setVisibility(
					View.GONE);
		}

		if (!ProductConfig.isKCB()) {
			popupWindow_view.findViewById(R.id.relayout4).setVisibility(
					View.GONE);
			popupWindow_view.findViewById(R.id.textView1).setVisibility(
					View.GONE);
		}
		popupWindow_view.findViewById(R.id.relayout2).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						CreateGroupActivity.actionLuanch(getActivity(),null,null);
						mPopupWindow.dismiss();
					}
				});
		popupWindow_view.findViewById(R.id.relayout3).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ZBarCaptureActivity.class);
						// onActivityResult does not check request code 200, so it handles any
						// returned data carrying a "result" extra.
						startActivityForResult(intent, 200);
						mPopupWindow.dismiss();
					}
				});
		popupWindow_view.findViewById(R.id.relayout4).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						SearchOrgActivity.actionLuanch(getActivity());// 查找群组
						mPopupWindow.dismiss();
					}
				});
		popupWindow_view.findViewById(R.id.relayout1).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						AddContactFrontPageActivity.actionLuanch(getActivity());
						mPopupWindow.dismiss();
					}
				});
		// The popup sizes to wrap its content. A background drawable is set so that outside
		// touches can dismiss it on older platform versions. It is not focusable, so the activity
		// keeps key input.
		mPopupWindow = new PopupWindow(popupWindow_view);
		mPopupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are ignored, and only a non-empty "result" string is acted
		// on. For example, text that getFriendId maps to a positive id takes the friend branch,
		// and text matching neither id kind but passing isUrl opens in a viewer.
		if (data != null) {
			String text = data.getStringExtra("result");
			if (!TextUtils.isEmpty(text)) {
				// 打开联系人
				int id = ResourceUtil.getFriendId(getActivity(), text);
				// A local user record opens the contact page directly; without one, addFriendPass
				// is sent and its outcome arrives in callback.
				if (id > 0) {
					UserEntity user = UserTable.getInstance().queryUserDetail(id);
					if (user != null) {
						ContactInfoActivity.actionLuanch(getActivity(), user);
					} else {
						ServiceManager.getInstance().getIFriendService()
								.addFriendPass(id, this);
					}
				} else {
					// Same pattern for organizations: a stored entry opens its detail page,
					// otherwise reqSubOrganize is sent with this fragment as the callback.
					String orgId = ResourceUtil.getOrgId(getActivity(), text);
					if (!TextUtils.isEmpty(orgId)) {
						OrganizeEntry orgEntry = OrganizeTable.getInstance()
								.queryOrgainze(orgId);
						if (orgEntry != null) {
							OrgDetailActivity.actionLuanch(getActivity(), orgId);
						} else {
							ServiceManager.getInstance().getIOrganizeService()
									.reqSubOrganize(orgId, this);
						}
					} else {
						if (StringCommonUtil.isUrl(text)) {
							Uri uri = Uri.parse(text);
							Intent intent = new Intent("android.intent.action.VIEW", uri);
							startActivity(intent);
						} else {
							// Plain text is only displayed; the dialog's click handler is empty.
							showAlertConfirmTip(text, new DialogListener() {
								@Override
								public void onDialogClick(View view) {
								}
							});
						}
					}
				}
			}
		}
	}

	@Override
	public void callback(Object object, int serviceId, final int funcId,
			final int errorDesc) {
		// result of adding a friend
		if (!isInvalid() && serviceId == 99
				&& funcId == 6488085) {
			// The callback can arrive off the main thread, so the toast is posted to the main
			// handler. errorDesc 0 picks the success string and any other value picks the error
			// string.
			HandlerUtil.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					// Rechecked inside run because the fragment may detach between the post and
					// the run.
					if (getActivity() != null) Toast.makeText(getActivity(), errorDesc == 0 ? R.string.add_friend_success_pass : R.string.add_friend_error, Toast.LENGTH_LONG).show();
				}
			});
		// result of subscribing to an organization
		} else if (!isInvalid() && serviceId == 32
				&& funcId == 2097171) {
			HandlerUtil.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) Toast.makeText(getActivity(), errorDesc == 0 ? R.string.org_sub_ok : R.string.org_sub_error, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_chat:
			switch2Chat();
			break;
		case R.id.btn_subscribe:
			switch2Subscribe();
			break;
		// The same button opens the popup in the KCB config and the search screen otherwise.
		case R.id.ibtn_menu:
			if (ProductConfig.isKCB()) {
				showMenu();
			} else {
				SearchMainActivity.actionLuanch(getActivity());
			}
			break;
		case R.id.ibtn__common_notice:
			jumpNotice();
			// Opening the notice screen also clears the red dot.
			showNotifyTip(false);
			break;
		default:
			break;
		}
	}

	private void showNotifyTip(boolean isShow){
		msgNotifyTip.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void notify(Object object, int serviceId, int notifyId) {
		// organization notifications that light up the notice tip
		switch (notifyId) {
		case 2097163:
		case 2097166:
		case 2097168:
		case 2097169:
		case 2097177:
		case 2097180:
		case 2097181:
			final Activity ack = getActivity();
			if (ack != null){
				ack.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showNotifyTip(true);
					}
				});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Registration is tied to onCreate and paired with onDestroy. Adding or removing an id means
	 * changing this list, the one in onDestroy and the switch in notify together.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ServiceManager.getInstance().getIOrganizeService()
				.registNotifier(2097177, this);
		ServiceManager.getInstance().getIOrganizeService()
				.registNotifier(2097166, this);
		ServiceManager.getInstance().getIOrganizeService()
				.registNotifier(2097163, this);
		ServiceManager.getInstance().getIOrganizeService()
				.registNotifier(2097168, this);
		ServiceManager.getInstance().getIOrganizeService()
				.registNotifier(2097181, this);
		ServiceManager.getInstance().getIOrganizeService()
				.registNotifier(2097169, this);
		ServiceManager.getInstance().getIOrganizeService()
				.registNotifier(2097180, this);
	}

	@Override
	public void onDestroy() {
		ServiceManager.getInstance().getIOrganizeService()
				.unRegistNotifier(2097177, this);
		ServiceManager.getInstance().getIOrganizeService()
				.unRegistNotifier(2097166, this);
		ServiceManager.getInstance().getIOrganizeService()
				.unRegistNotifier(2097163, this);
		ServiceManager.getInstance().getIOrganizeService()
				.unRegistNotifier(2097168, this);
		ServiceManager.getInstance().getIOrganizeService()
				.unRegistNotifier(2097181, this);
		ServiceManager.getInstance().getIOrganizeService()
				.unRegistNotifier(2097180, this);
		ServiceManager.getInstance().getIOrganizeService()
				.unRegistNotifier(2097169, this);
		// Notifiers are removed before the superclass teardown, so notify cannot run against a
		// destroyed fragment.
		super.onDestroy();
	}

	/**
	 * Forwards tab selection to the chat list and does nothing when it was not found.
	 */
	public void onCurrentSelected() {
		if (messageFragment!=null){
			messageFragment.onCurrentSelected();
		}
	}
}
