/*
 * Hosts the phonebook tab: a contact list fragment and an org list fragment, swapped by hiding and
 * showing them, plus a menu button. The two child fragments are looked up in the activity's
 * fragment manager, or in this fragment's child manager if they aren't found there, and
 * isGetFromChild records which manager later transactions must use. ProductConfig.isKCB() picks
 * one of two setups. With it true, onCreateView opens the subscribe tab, the menu opens a popup,
 * and a friend-invite notifier shows a tip. Otherwise the switch bar is hidden, the friend list is
 * shown, and the menu opens the search screen.
 */
package com.dravivan.mainPro.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.HandlerUtil;
import com.dravivan.mainPro.R;
import com.dravivan.org.CreateOrgActivity;
import com.dravivan.org.OrgListFragment;
import com.dravivan.org.SearchMainActivity;
import com.dravivan.org.SearchOrgActivity;
import com.lanmenix.coreBusi.contact.AddContactFrontPageActivity;
import com.lanmenix.coreBusi.contact.ContactListFragment;
import com.lanmenix.coreBusi.talk.CreateGroupActivity;

import java.util.List;

/**
 * ClassName:TabFragmentPhoneBook
 * Function: 通讯录整体模块Fragment,分为订阅/部门/好友三个子Fragment
 */

public class TabFragmentPhonebook extends BaseFragment implements
		OnClickListener {

	/** 默认当前取字index */
	private static int INDEX_SUBSCRIBE = 0; // 订阅
	private static int INDEX_DEPARTMENT = 1;// 部门
	private static int INDEX_FRIEND = 2;// 好友
	/** 当前index标识 */
	private int curIndex = INDEX_SUBSCRIBE;
	/** 顶部 button */
	private Button btnSubscribe, btnDepartment, btnFriend;
	/** 好友分组Fragment */
	private ContactListFragment fragmentFriend;
	/**
	 * Org list fragment; switch2Subscribe shows it. It comes from the same fragment manager as
	 * fragmentFriend.
	 */
	private OrgListFragment mFragOrgList;
	LinearLayout switchTab;
	
	/**
	 * Tip shown by friendInviteNotify when an invite arrives while the friend tab isn't current.
	 * Tapping it opens the friend tab, which hides it again.
	 */
	private TextView friendInviteTip;

	/**
	 * Set only in onCreateView, when the friend fragment isn't in the activity's manager. getTrans
	 * and getFragments then use the child manager.
	 */
	private boolean isGetFromChild;//显示模块处于子fragment中

	/**
	 * Null whenever the popup isn't showing: showMenu and the dismiss listener both clear it, so
	 * each open builds a new window.
	 */
	private PopupWindow mPopupWindow;

	/**
	 * Binds views, finds the sub-fragments and opens the first tab for the product setup. The
	 * fragments must be found before a switch method runs, because showFragment shows them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_common_tab_phonebook,
				container, false);
		
		friendInviteTip = (TextView) view.findViewById(R.id.friend_invite_tip);
		friendInviteTip.setOnClickListener(this);
		
		btnSubscribe = (Button) view.findViewById(R.id.btn_subscribe);
		btnSubscribe.setOnClickListener(this);
		btnDepartment = (Button) view.findViewById(R.id.btn_department);
		btnDepartment.setOnClickListener(this);
		btnFriend = (Button) view.findViewById(R.id.btn_friend);
		btnFriend.setOnClickListener(this);
		switchTab = (LinearLayout) view.findViewById(R.id.contact_switch_tab);
        TextView mTvTitle = (TextView) view.findViewById(R.id.txt_title);
		// The activity's manager is tried first. The org list is taken from the same manager, so
		// both fragments come from one place.
		fragmentFriend = (ContactListFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_friend_phonebook);
        mFragOrgList = (OrgListFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.id_common_sub_orglist);
		if(fragmentFriend == null) {
			isGetFromChild = true;
			fragmentFriend = (ContactListFragment)getChildFragmentManager()
					.findFragmentById(R.id.fragment_friend_phonebook);
            mFragOrgList = (OrgListFragment) getChildFragmentManager().findFragmentById(R.id.id_common_sub_orglist);
		}
		menu = (ImageButton) view.findViewById(R.id.ibtn_menu);
		menu.setOnClickListener(this);
		// curIndex is first set to a tab other than the target. The switch methods skip work when
		// the target is already current, so this makes the switch run. On a recreated view,
		// curIndex may still hold the old tab.
		if (ProductConfig.isKCB()) {
			curIndex = INDEX_FRIEND;
			switch2Subscribe();
		}else{
			menu.setImageResource(R.drawable.ic_search_menu);
			curIndex = INDEX_SUBSCRIBE;
			mTvTitle.setVisibility(View.VISIBLE);
			switchTab.setVisibility(View.GONE);
			switch2Friend();
		}
		return view;
	}

	/**
	 * Reacts only to the invite id it is registered for in onCreate. The tip is changed through
	 * the main handler, so the view is only touched on the main thread, whatever thread calls
	 * notify.
	 */
	private JBusiNotifier friendInviteNotify = new JBusiNotifier() {
		@Override
		public void notify(Object object, int serviceId, int notifyId) {
			switch (notifyId) {
			case 6492162: // 好友邀请通知
				// No tip while the friend tab is current, since the list is already on screen.
				if (curIndex != INDEX_FRIEND) {
					HandlerUtil.getMainHandler().post(new Runnable() {
						
						@Override
						public void run() {
							if (friendInviteTip != null) {
								friendInviteTip.setVisibility(View.VISIBLE);
							}
							
						}
					});
					
				}
				break;

			default:
				break;
			}
		}
	};

	/** 恢复button背景颜色 */
	private void resetButton() {
		// Puts all three buttons in their unselected look. A set*Button call then marks the one
		// selected button, so exactly one looks pressed.
		btnSubscribe.setBackgroundResource(R.drawable.left_button_default);
		btnSubscribe.setTextColor(getResources().getColor(
				android.R.color.white));
		btnDepartment.setBackgroundResource(R.drawable.middle_button_default);
		btnDepartment
				.setTextColor(getResources().getColor(android.R.color.white));
		btnFriend.setBackgroundResource(R.drawable.right_button_default);
		btnFriend.setTextColor(getResources().getColor(android.R.color.white));
	}

	/**
	 * The result is passed on to every non-null child fragment, so nested fragments that started a
	 * request also receive it. A null list or null entries are skipped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<Fragment> frags = getChildFragmentManager()
				.getFragments();
		if (frags != null) {
			for (Fragment f : frags) {
				if (f != null)
					f.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/** 设置订阅button的Drawable */
	private void setSubscribeButton() {
		btnSubscribe.setBackgroundResource(R.drawable.left_button_pressed);
		btnSubscribe.setTextColor(getResources().getColor(
				R.color.contact_switch_text_color));
	}

	/** 设置部门button的Drawable */
	private void setDepartmentButton() {
		btnDepartment.setBackgroundResource(R.drawable.middle_button_pressed);
		btnDepartment.setTextColor(getResources().getColor(
				R.color.contact_switch_text_color));
	}

	/** 设置好友button的Drawable */
	private void setFriendButton() {
		btnFriend.setBackgroundResource(R.drawable.right_button_pressed);
		btnFriend.setTextColor(getResources().getColor(
				R.color.contact_switch_text_color));
	}

	/** 切换至订阅页面 */
	private void switch2Subscribe() {
		// Repeated taps on the current tab do nothing. In particular, no new transaction is
		// committed.
		if (curIndex != INDEX_SUBSCRIBE) {
			curIndex = INDEX_SUBSCRIBE;
			resetButton();
			setSubscribeButton();
			showFragment(mFragOrgList);
		}
	}

	/** 切换至部门页面 */
	private void switch2Department() {
		// Changes only curIndex and the button looks; unlike the other two switch methods, it
		// calls no showFragment.
		if (curIndex != INDEX_DEPARTMENT) {
			curIndex = INDEX_DEPARTMENT;
			resetButton();
			setDepartmentButton();
		}
	}

	/** 切换至好友页面 */
	private void switch2Friend() {
		if (curIndex != INDEX_FRIEND) {
			
			// Opening the friend list counts as having seen the pending invite, so the tip is
			// hidden.
			friendInviteTip.setVisibility(View.GONE);
			
			curIndex = INDEX_FRIEND;
			resetButton();
			setFriendButton();
			showFragment(fragmentFriend);
		}
	}

	/** 切换fragment */
	private void showFragment(Fragment fragment) {
		// Hides every fragment in the chosen manager whose container id is one of the three
		// phonebook ids, then shows the target in the same transaction. Only one of them ends up
		// visible. Fragments with other ids are left alone.
		FragmentTransaction fragmentTransaction = getTrans();
		List<Fragment> list = getFragments();
		for (int i = 0; i < list.size(); i++) {
			Fragment frag = list.get(i);
			if (R.id.fragment_department_phonebook == frag.getId() || R.id.id_common_sub_orglist == frag.getId()
					|| frag.getId() == R.id.fragment_friend_phonebook) {
				fragmentTransaction.hide(frag);
			}
		}
		fragmentTransaction.show(fragment).commit();
	}
	/** 获取FragmentTransaction */
	private FragmentTransaction getTrans() {
		// Must match the manager the fragments came from in onCreateView; a transaction on the
		// other manager would not reach them.
		return isGetFromChild?getChildFragmentManager().beginTransaction():
			getActivity().getSupportFragmentManager().beginTransaction();
	}
	/** 获取Fragment列表 */
	private List<Fragment> getFragments() {
		return isGetFromChild?getChildFragmentManager().getFragments():
			getActivity().getSupportFragmentManager().getFragments();
	}

	private void showMenu() {
		// Acts as a toggle: a tap while the popup is open closes it, and a tap while it is closed
		// builds and shows a new one.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		} else {
			if (mPopupWindow == null) {
				initPopuptWindow();
			}
			mPopupWindow.showAsDropDown(menu);
			
			// Clears the field on any dismissal, whether by an item click or an outside touch, so
			// the next tap opens a fresh popup.
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mPopupWindow = null;
				}
			});
		}
	}

	/**
	 * Inflates the shared search/add layout and adjusts it per product. With ProductConfig.isKCB()
	 * true, the create entry becomes "create org". relayout3, textView3 and textView4 are always
	 * hidden, and the other setup also hides relayout4 and textView1.
	 */
	@SuppressLint("InflateParams")
	private void initPopuptWindow() {
		View popupWindow_view = LayoutInflater.from(getActivity()).inflate(
				R.layout.search_add_windown_layout, null, false);
		if (ProductConfig.isKCB()) {
			TextView createOrgView = (TextView) popupWindow_view
					.findViewById(R.id.create_group);
			ImageView imageView = (ImageView)popupWindow_view
					.findViewById(R.id.imageView2);
			imageView.setImageResource(R.drawable.icon_pop_org_create);
			createOrgView.setText(getString(R.string.create_org_title));
		}
		popupWindow_view.findViewById(R.id.relayout3).setVisibility(View.GONE);
		popupWindow_view.findViewById(R.id.textView3).setVisibility(View.GONE);
		popupWindow_view.findViewById(R.id.textView4).setVisibility(View.GONE);
		if (!ProductConfig.isKCB()){
			popupWindow_view.findViewById(R.id.relayout4).setVisibility(View.GONE);
            popupWindow_view.findViewById(R.id.textView1).setVisibility(View.GONE);
		}

		if (ProductConfig.isKCB()) {
			// Each item launches its screen and then dismisses the popup. The dismiss listener
			// then resets mPopupWindow to null.
			popupWindow_view.findViewById(R.id.add_friend).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							AddContactFrontPageActivity
									.actionLuanch(getActivity());
							mPopupWindow.dismiss();

						}
					});
			popupWindow_view.findViewById(R.id.create_group).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							CreateOrgActivity.actionLuanch(getActivity());
							mPopupWindow.dismiss();
						}
					});
			popupWindow_view.findViewById(R.id.create_search_org)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							SearchOrgActivity.actionLuanch(getActivity());
							mPopupWindow.dismiss();

						}
					});
		} else {
			popupWindow_view.findViewById(R.id.relayout2).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							CreateGroupActivity.actionLuanch(getActivity(),
									null, null);
							mPopupWindow.dismiss();
						}
					});

			popupWindow_view.findViewById(R.id.relayout4).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							SearchOrgActivity.actionLuanch(getActivity());
							mPopupWindow.dismiss();

						}
					});

			popupWindow_view.findViewById(R.id.relayout1).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							AddContactFrontPageActivity
									.actionLuanch(getActivity());
							mPopupWindow.dismiss();

						}
					});
		}

		// A background drawable is set together with outside-touchable, so a touch outside the
		// window can dismiss it. The window isn't focusable, so it doesn't take focus from the
		// rest of the screen.
		mPopupWindow = new PopupWindow(popupWindow_view);
		mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(false);
	}

	/**
	 * Menu button, bound in onCreateView. Its icon and tap behaviour depend on
	 * ProductConfig.isKCB().
	 */
	private ImageButton menu;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_department:
			switch2Department();
			break;
		case R.id.btn_subscribe:
			switch2Subscribe();
			break;
		// With ProductConfig.isKCB() true, the tap opens the popup; otherwise it goes straight to
		// the search screen.
		case R.id.ibtn_menu:
			if (ProductConfig.isKCB()) {
				showMenu();
			} else {
				SearchMainActivity.actionLuanch(getActivity());
			}
			break;
		case R.id.btn_friend:
			switch2Friend();
			break;
		// Tapping the invite tip does the same as the friend button.
		case R.id.friend_invite_tip:
			switch2Friend();
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The notifier is registered only when ProductConfig.isKCB() is true, so the tip can
		// appear only in that setup.
		if (ProductConfig.isKCB())
			ServiceManager.getInstance().getIFriendService()
					.registNotifier(6492162,
							friendInviteNotify);
	}

	@Override
	public void onDestroy() {
		// Unregisters with the same id and listener used in onCreate. This runs whether or not the
		// listener was registered.
		ServiceManager.getInstance().getIFriendService()
				.unRegistNotifier(6492162,
						friendInviteNotify);
		super.onDestroy();
	}

}
