/*
 * Shows the stored list of organization push contents in a pull-to-refresh list and keeps it
 * current. Contents come from one of two tables, chosen once in onCreate from the launching
 * intent's isPopPush flag. They are read on a pool thread and handed back to the UI thread for the
 * adapter and the empty tip. The fragment registers as a notifier for id 2097158 in onCreate and
 * unregisters in onDestroy; that notification, and every resume after the first, trigger a reload.
 * Taps open the content list, long presses offer deletion, and pull-down runs an offline data
 * refresh when connected.
 */
package com.dravivan.org;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.org.OrganizeContentTable;
import com.dravivan.basePro.service.database.org.OrganizePopContentTable;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.impl.BaseDataService;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.ThreadPoolManager;

import java.util.List;

public class OrganizationFragment extends BaseFragment implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>,JBusiNotifier {

	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private OrganizationAdatper adapter;

	protected static final int MSG_REFRESH_DONE = 1;

	protected static final int REQ_CODE_CONLIST = 995;

	private TextView emptyView;

	/**
	 * Stays false until the first onResume, so the resume right after onCreateView does not repeat
	 * the load that onCreateView already started.
	 */
	private boolean isNeedUpdate = false;

	/**
	 * Read once in onCreate; it makes loadData query OrganizePopContentTable instead of
	 * OrganizeContentTable, and it is passed on to OrgContentListActivity when an item is tapped.
	 */
	private boolean mIsPopPush = false; //是否弹出界面启动

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mIsPopPush = getActivity().getIntent().getBooleanExtra("isPopPush",false);

		// This registration is matched by unRegistNotifier with the same id in onDestroy; between
		// the two, notify may be called on this fragment.
		ServiceManager.getInstance().getIOrganizeService().registNotifier(2097158,this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_orgnization,
				container, false);

		initView(rootView);

		loadData(false);

		return rootView;
	}

	private void initView(View rootView) {
		emptyView = (TextView) ResourceUtil.findViewById(rootView, R.id.empty_tip_txt);
		pullToRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.act_list);
		pullToRefreshListView.setShowIndicator(false);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullToRefreshListView.setOnRefreshListener(this);
		listView = pullToRefreshListView.getRefreshableView();
		adapter = new OrganizationAdatper(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh list puts a header row before the adapter rows, so list
				// position 1 is adapter item 0; taps for which getItem returns null are ignored.
				OrganizeContent data = adapter.getItem(position - 1);
				if (data != null) {
					OrgContentListActivity.actionLuanch(getActivity(),
							data.getOrgnizeId(), false ,mIsPopPush);
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final OrganizeContent data = adapter.getItem(position - 1);
				if (data != null) {
					// The menu has a single delete entry; its click removes the item from the
					// adapter and then deletes it through the organize service by content id.
					DialogUtil.showMenuDialog(getActivity(), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							adapter.deletePushContent(data.getContentId());
							ServiceManager.getInstance().getIOrganizeService().deletePushContent(data.getContentId());
						}
					},true,new String[]{getString(R.string.delete)});
				}
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});
		rootView.findViewById(R.id.search_view).setOnClickListener(this);
	}

	/**
	 * With isShowWaitDialog, any open progress dialog is dismissed before a new one is shown, so
	 * dialogs do not stack; the matching dismiss runs when the data arrives.
	 */
	private void loadData(boolean isShowWaitDialog) {
		if (isShowWaitDialog) {
			dismissProgress();
			showProgress(getString(R.string.load_wait));
		}

		ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
			@Override
			public void run() {
				final List<OrganizeContent> contents;
				if(mIsPopPush){//! 弹框进入
					contents = OrganizePopContentTable.getInstance().queryPushContents();
				}else {
					contents = OrganizeContentTable.getInstance().queryPushContents();
				}

				// If the fragment has been detached by the time the query finishes, getActivity is
				// null and the result is dropped.
				Activity ack = getActivity();
				if (ack != null) {
					ack.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The empty tip is shown exactly when the adapter has no rows after
							// the new data is set, and hidden otherwise.
							dismissProgress();
							if (adapter != null)
								adapter.setDataSource(contents);
							if(adapter.isEmpty()){
								emptyView.setVisibility(View.VISIBLE);
							}else {
								emptyView.setVisibility(View.GONE);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Reloads without a wait dialog; notify calls it when notification 2097158 arrives.
	 */
	public void refreshSubscribe() {
		loadData(false);
	}

	@Override
	public void onClick(View v) {
		// Inside this fragment only search_view is given this listener, in initView.
		if (v.getId() == R.id.right_txt_event_layout) {
			// 创建组织
			createOrganization();

		} else if (v.getId() == R.id.left_img_event_layout) {
			// 跳转到组织通知列表
			toOrganizationNotifyList();
		}else if(v.getId() == R.id.search_view){
			SearchRssActivity.actionLuanch(getActivity());
		}
	}

	private void createOrganization() {
		CreateOrgActivity.actionLuanch(getActivity());
	}

	private void toOrganizationNotifyList() {
		com.lanmenix.coreBusi.contact.NotifyActivity.actionLuanch(getActivity());
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Without a connection the refresh is ended at once, so the list leaves its refreshing
		// state.
		if (ServiceManager.getInstance().isConnected()) {
			new RefreshTask().execute();
		} else {
			pullToRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	/**
	 * Ends a running refresh when it gets MSG_REFRESH_DONE; the isRefreshing check keeps it from
	 * completing a list that is not refreshing.
	 */
	private Handler UIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH_DONE) {
				if (pullToRefreshListView != null
						&& pullToRefreshListView.isRefreshing()) {
					pullToRefreshListView.onRefreshComplete();
				}
			}
		};
	};

	/**
	 * Runs refreshOfflineData on a background thread, with listener for status updates, then ends
	 * the pull-to-refresh state on the UI thread in onPostExecute.
	 */
	class RefreshTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			BaseDataService.getInstance().refreshOfflineData(listener);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Each status change is posted to the UI thread, and only while isInvalid reports that the
	 * fragment is still usable.
	 */
	BaseDataService.StatusListener listener = new BaseDataService.StatusListener() {
		@Override
		public void onStatusChanged(final int curStatus) {
			if (!isInvalid()) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setStatusTitle(curStatus);
					}
				});
			}
		}
	};

	private static final String TAG = OrganizationFragment.class
			.getSimpleName();

	@Override
	public void notify(final Object object, final int serviceId,
					   final int notifyId) {

		LogUtil.printInfo(TAG, "notify  serviceId:" + serviceId + "  notifyId:" + notifyId);

		// Only service 32 is handled. notifyId 2097158 is the same id registered in onCreate and
		// reloads the list.
		if (32 != serviceId) {
			return;
		}

		switch (notifyId) {
			case 2097158:

				refreshSubscribe();
				break;

			case 2097163:
			case 2097166:
			case 2097168:
			case 2097169:
			case 2097177:
			case 2097180:
			case 2097181:
				Activity ack = getActivity();
				if (ack != null) {
					ack.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}

				break;

			default:
				break;
		}
	}



	@Override
	public void onDestroy() {
		//!取消监听
		ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(2097158,this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume only sets isNeedUpdate; every later resume, such as returning from an
		// opened activity, reloads the list.
		if (isNeedUpdate) {
			loadData(false);
		}
		if (!isNeedUpdate) {
			isNeedUpdate = true;
		}
	}
	private void setStatusTitle(final int curStatus) {

		if (ServiceManager.getInstance().isConnected()) {
		}
	}
}
