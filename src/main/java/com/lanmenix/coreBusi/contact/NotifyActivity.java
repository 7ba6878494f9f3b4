/*
 * Shows one list that merges organization notifications and friend invites, marks both kinds read
 * when the screen opens, and keeps the list current. onCreate builds the title and list, starts a
 * background load, and registers for eight notify ids with the organize and friend services;
 * onDestroy unregisters the same ids. Each load reads both tables on a worker thread, sorts the
 * merged list and hands it to NotifyAdapter on the UI thread. Service notifications, results of
 * the accept requests sent from the adapter's row buttons, and returning from the contact detail
 * screen all trigger a reload without the wait dialog.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.FriendInviteTable;
import com.dravivan.basePro.service.database.org.OrganizeNotifyTable;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.entity.FriendInvite;
import com.dravivan.basePro.service.entity.Interface.INotifyEntry;
import com.dravivan.basePro.service.entity.orgnaize.ApplyEntry;
import com.dravivan.basePro.service.entity.orgnaize.NotifyEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.DeviceHelper;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通知消息
 * 
 */
public class NotifyActivity extends SecondaryActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,JBusiNotifier,JBusiCallback {

	private static final String TAG = NotifyActivity.class.getSimpleName();
	/**
	 * Request code for the contact detail screen opened from a join-request row; onActivityResult
	 * reloads the list when that screen returns.
	 */
	protected static final int REQ_CODE_CONDETAIL = 0x3E2;
	/** ui thread handle message */
	protected static final int MSG_REFRESH_DONE = 0x01;
	
	/** 标题栏布局 */
	private TitleSecondModule titleModule;
	
	/** listview */
	private ListView listView;
	private PullToRefreshListView pullToRefreshListView;
	
	/** adapter */
	private NotifyAdapter adapter;
	
	 /**
	  * Starts this screen from any activity, building the intent on the caller's base context.
	  */
	 public static void actionLuanch(Activity act){
		 act.startActivity(new Intent(act.getBaseContext(), NotifyActivity.class));
	 }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_layout);
		
		initTitle();
		initView();
		
		// Only the first load shows the wait dialog; reloads triggered by service events pass
		// false so the list refreshes silently.
		loadData(true);
		
		//把通知消息表中的消息全部设成已读
		OrganizeNotifyTable.getInstance().updateStatus(1);
		
		// Each id registered here has a matching case in notify and a matching unRegistNotifier
		// call in onDestroy, so adding or removing an id means changing all three places.
		ServiceManager.getInstance().getIOrganizeService().registNotifier(2097177, this);
		ServiceManager.getInstance().getIOrganizeService().registNotifier(2097166, this);
		ServiceManager.getInstance().getIOrganizeService().registNotifier(2097163, this);
		ServiceManager.getInstance().getIOrganizeService().registNotifier(2097168, this);
		ServiceManager.getInstance().getIOrganizeService().registNotifier(2097181, this);
		ServiceManager.getInstance().getIOrganizeService().registNotifier(2097180, this);
		ServiceManager.getInstance().getIOrganizeService().registNotifier(2097169, this);
		ServiceManager.getInstance().getIFriendService().registNotifier(6492162, this);
		updateMessageRead();
	}
	
	private void updateMessageRead() {
		//进入消息界面后，组织通知和好友邀请都设成已读
		OrganizeNotifyTable.getInstance().updateStatus(1);
		// Friend invites live in their own table, so they are marked read separately from
		// organization notifications.
		FriendInviteTable.getInstance().updateInviteReadStatus(1);
	}

	/**
	 * 初始化title
	 */
	private void initTitle(){
		titleModule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
		titleModule.setActionTitle(getString(R.string.str_orgnotify_title));
	}

	private void initView(){
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_list);
		pullToRefreshListView.setShowIndicator(false);
		// With pull gestures disabled, the empty onPullDownToRefresh and onPullUpToRefresh
		// callbacks are not reached from the list, and the rows change only through loadData.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullToRefreshListView.setOnRefreshListener(this);

		listView = pullToRefreshListView.getRefreshableView();
		// The activity is passed as the adapter's callback, so accept requests fired from row
		// buttons report their results to callback below.
		adapter = new NotifyAdapter(NotifyActivity.this, this);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh list adds a header row to the ListView, so a click position
				// is one more than the adapter index: clicked row 1 maps to item 0.
				INotifyEntry entry = adapter.getItem(position - 1);
				if(entry instanceof NotifyEntry){
					onOrgNotifyClick((NotifyEntry)entry);
				}else{
					// Any entry that is not a NotifyEntry is cast to FriendInvite; invites with
					// status 1, which the adapter labels as agreed, do not open the contact
					// screen.
					FriendInvite invite = (FriendInvite) entry;
					if(invite.getStatus() != 1)
						ContactInfoActivity.actionLuanch(NotifyActivity.this, invite.getUserId(), invite.getUserName());
				}
			}
		});
	}
	
	
	private void onOrgNotifyClick(NotifyEntry item){
		ApplyEntry data = item.getApplyEntry();
		// Only entries that carry an ApplyEntry with ack 0 react to clicks; a null ApplyEntry or
		// any other ack value is ignored.
		if (data == null || (data.getAck() != 0))
			return;

		if (data.getType() == 11) {
			// Type 11 opens the contact detail screen with the applicant's id, nickname and the
			// NotifyEntry itself; any exception while resolving the class or starting the screen
			// is only logged.
			try {
				Intent intent = new Intent(NotifyActivity.this,
						Class
								.forName("com.lanmenix.coreBusi.contact.ContactInfoActivity"));
				intent.putExtra("INVITE_ID", data.getUserId())
						.putExtra("INVITE_NAME", data.getNickName())
						.putExtra("ORG_NOTIFY", item);
				startActivityForResult(intent, REQ_CODE_CONDETAIL);
			} catch (Exception e) {
				LogUtil.e(TAG, "to personInfoActivity error:", e);
			}
		} else if (data.getType() == 20) {
			if (!OrganizeTable.getInstance().exist(data.getOrgId())) {
				if (!DeviceHelper.isNetConnect(getApplicationContext())) {
					showTip(getString(R.string.system_error));
				}

			}

		}
	}
	
	private void loadData(boolean isShowWaitDialog){
		if (isShowWaitDialog) {
			// Any progress dialog already showing is dismissed first, so the new one replaces it.
			dismissProgress();
			showProgress(getString(R.string.load_wait));
		}
		
		// Both tables are queried off the UI thread, and the merged list is handed to the adapter
		// only back on the UI thread.
		ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
			@Override
			public void run() {
				final List<INotifyEntry> contents = new ArrayList<INotifyEntry>();
				
				OrganizeNotifyTable.getInstance().queryNotifysAll(contents);
				List<INotifyEntry> friendInvite = new ArrayList<INotifyEntry>();
				FriendInviteTable.getInstance().queryInvitesNotify(friendInvite);
				contents.addAll(friendInvite);
				// Sorting uses the natural ordering of INotifyEntry, so notifications and invites
				// are interleaved by that ordering rather than grouped by source.
				Collections.sort(contents);
				 
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// dismissProgress also runs after silent reloads, where no dialog was
						// shown.
						dismissProgress();
						if (adapter != null) {
							adapter.setDataSource(contents);
						}
					}
				});
			}
		});
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void notify(Object object, int serviceId, int notifyId) {
		LogUtil.d(TAG, "notify  serviceId:" + serviceId + "  notifyId:" + notifyId);
		// Only events from service ids 32 and 99 are handled; the eight notify ids below are the
		// same ones registered in onCreate, and each marks both tables read again and then reloads
		// silently.
		if (serviceId == 32 || serviceId == 99) {
			switch (notifyId) {
			case 2097177:
			case 2097163:
			case 2097168:
			case 2097166:
			case 2097169:
			case 6492162:
			case 2097181:
			case 2097180:
				updateMessageRead();
				loadData(false);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void callback(Object object, int serviceId, int funcId, int errorDesc) {
		LogUtil.d(TAG, "callback  serviceId:" + serviceId + "  funcId:" + funcId);
		// Results of requests started with this activity as callback: funcIds 2097164 and 2097167
		// reload unconditionally, while 6488071 reloads only when errorDesc is 0 and otherwise
		// shows the error text mapped from errorDesc.
		if (serviceId == 32 || serviceId == 99) {
			switch (funcId) {
			case 2097164:
			case 2097167:
				loadData(false);
				break;
			case 6488071:
				if (errorDesc == 0) {
					loadData(false);
				}else{
					showTip(ResourceUtil.getErrorString(errorDesc));
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the same eight ids as onCreate before the base teardown, so the services
		// stop calling back into this destroyed activity.
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(2097177, this);
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(2097166, this);
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(2097163, this);
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(2097168, this);
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(2097181, this);
        ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(2097180, this);
        ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(2097169, this);
        ServiceManager.getInstance().getIFriendService().unRegistNotifier(6492162, this);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored; any return from the contact detail screen reloads the list.
		if (requestCode == REQ_CODE_CONDETAIL) {
			loadData(false);
		}
	}

	/** UI线程handle */
	private android.os.Handler UIHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only MSG_REFRESH_DONE is handled; it ends the refresh animation if the list is still
			// refreshing and does nothing before initView has run.
			switch (msg.what) {
			case MSG_REFRESH_DONE:
				if (pullToRefreshListView != null) {
					if (pullToRefreshListView.isRefreshing()) {
						pullToRefreshListView.onRefreshComplete();
					}
				}
				break;
			}
		};
	};

}
