/*
 * Shows one of three campus notice lists, chosen by the int type extra, in a pull-to-refresh list.
 * Cached entries read on a pool thread and each service callback both end in setData, which merges
 * them into one adapter that checkEmptyViewShow creates on first use. Service results reach the
 * main thread through msgHandler, and pulls request entries newer or older than the loaded publish
 * times.
 */
package com.dravivan.school.schoolcalendar.campus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.school.CampusEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleModule;
import com.lanmenix.school.R;
import com.lanmenix.util.ThreadPoolManager;

import java.util.List;

/**
 * 动态/公告
 * 
 */
public class CampusSubDynamicActivity extends BaseActivity implements
		View.OnClickListener, JBusiCallback {

	/**
	 * handleMessage branches only on the first two codes; any other, including
	 * MSG_DISMISS_LOADING, just ends the refresh and calls setData with null.
	 */
	private static int MSG_REFRESH_DONE = 1;
	private static int MSG_REFRESH_ERROR = 2;
	private static int MSG_DISMISS_LOADING = 3;

	private PullToRefreshListView listView;
	private CampusSubDynamicAdapter adapter;
	private TextView viewEmptyTip;

	private int type;//1:校园动态 2:校园公告 3:师生互动

	Handler msgHandler = new Handler() {

		public void handleMessage(Message msg) {
			listView.onRefreshComplete();
			List<CampusEntity> results = null;
			if (MSG_REFRESH_DONE == msg.what) {
				results = (List<CampusEntity>) msg.obj;
			} else if (MSG_REFRESH_ERROR == msg.what) {
				String errDesc = msg.obj.toString();
				showTip(errDesc);
			}

			// On error or dismiss, results is null, so setData stops the progress and keeps the
			// items already loaded.
			setData(results, false);
		};
	};

	public static void actionLunch(Context context,int type) {
		Intent intent = new Intent(context, CampusSubDynamicActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campussubdynamic_layout);
		// Read before initView because the title and the adapter class depend on it; a missing
		// extra gives 1.
		type = getIntent().getIntExtra("type",1);
		showProgress(R.string.load_wait);
		initView();
		// The cached read and the service load run concurrently, so their results can reach
		// setData in either order.
		initData();
		ServiceManager.getInstance().getISchoolService()
				.loadSchoolNoticeList(type, this);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		TitleModule titleModule = new TitleModule(
				findViewById(R.id.title_container));
		titleModule.initActionMode(true, false, true, false, false);
		titleModule.setActionLeftIcon(R.drawable.icon_back);
		if (type == 1) {
			titleModule.setActionTitle(getString(R.string.str_schoolmsg_dynamic));
		} else if (type == 2) {
			titleModule.setActionTitle(getString(R.string.str_schoolmsg_notice));
		} else if (type == 3){
			titleModule.setActionTitle(getString(R.string.str_schoolmsg_teacherstudent));
		}
		titleModule.setEvent(this);

		listView = (PullToRefreshListView) ResourceUtil
				.findViewById(this, R.id.act_list);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setShowIndicator(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The empty tip is a list header, so header rows are subtracted; a tap on the tip
				// gives a negative index and is ignored.
				int index = position
						- ((ListView) listView.getRefreshableView())
								.getHeaderViewsCount();
				if (index < 0) {
					return;
				}
				CampusEntity entiry = adapter.getItem(index);
				if (entiry != null && !TextUtils.isEmpty(entiry.getUrl())) {
					if (entiry.getType() != 3) { //师生互动活动不跳详情
						CampusDetailActivity.actionLunch(CampusSubDynamicActivity.this,
								entiry.getUrl(),type);
					}
					
				}
			}
		});

		// Pull down asks for direction 1 from the newest loaded time, pull up for direction 2 from
		// the oldest; results arrive through callback.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				ServiceManager.getInstance().getISchoolService()
						.refreshSchoolNoticeList(type, 1, obtainTimeStamp(1), CampusSubDynamicActivity.this);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				ServiceManager.getInstance().getISchoolService()
						.refreshSchoolNoticeList(type, 2, obtainTimeStamp(2), CampusSubDynamicActivity.this);
			}

		});
	}

	/**
	 * 初始化DB数据
	 */
	private void initData() {
		// Reads stored entries off the main thread and returns them with runOnUiThread, because
		// setData touches views.
		ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {

			@Override
			public void run() {
				final List<CampusEntity> results = ServiceManager
						.getInstance().getISchoolService()
						.queryCampusEntrys(type);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setData(results, true);
					}
				});
			}
		});
	}

	/**
	 * An empty cached list changes nothing, so the progress stays up until the service answers. A
	 * service result stops the progress, and the empty tip appears only if no items are loaded, so
	 * an empty page from a pull keeps earlier rows. Because setDataSource merges, null results
	 * leave the list as it was.
	 */
	private void setData(List<CampusEntity> results, boolean isDataFromLocal) {
		if (results == null || results.isEmpty()) {
			if (!isDataFromLocal) {
				dismissProgress();
				if ((adapter != null && adapter.isEmpty()) || adapter == null) {
					checkEmptyViewShow(true);
				}
			}
		} else {
			dismissProgress();
			checkEmptyViewShow(false);
		}
		if (adapter != null) {
			adapter.setDataSource(results);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Adds or removes the empty tip as a list header, inflating it once, and on the first call
	 * creates the adapter: three entries per row for type 3, one per row otherwise.
	 */
	private void checkEmptyViewShow(boolean isShow) {
		if (isShow) {
			if (viewEmptyTip == null) {
				viewEmptyTip = (TextView) LayoutInflater.from(this).inflate(
						R.layout.item_empty_tip, listView.getRefreshableView(),
						false);
				viewEmptyTip.setText(getString(R.string.str_examlist_empty));
				listView.getRefreshableView().addHeaderView(viewEmptyTip);
			}
		} else {
			if (viewEmptyTip != null) {
				listView.getRefreshableView().removeHeaderView(viewEmptyTip);
			}
		}

		if (adapter == null) {
			if (type == 3) {
				adapter = new CampusSubTeacStuAdapter(this);
			}else {
				adapter = new CampusSubDynamicAdapter(this);
			}
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img_event_layout:
			finish();
			break;
		}

	}

	/**
	 * Returns 0 while setData has not yet created the adapter. Items are sorted newest first, so 1
	 * (pull down) returns the newest time and 2 returns the oldest. getRealCount is used because
	 * the type 3 adapter's getCount counts rows: 7 items give 3 rows but a last index of 6. With
	 * no items it returns 0.
	 */
	private long obtainTimeStamp(int upOrDown) {
		if (adapter == null || adapter.getCount() == 0)
			return 0L;
		if (1 == upOrDown) {
			return adapter.getItem(0).getPubTime();
		} else if (2 == upOrDown) {
			return adapter.getItem(adapter.getRealCount() - 1).getPubTime();
		}

		return 0L;
	}

	/**
	 * Handles both the first load and refreshes. A done message carries the list and an error
	 * message carries the ResourceUtil.getErrorString text. A dismiss message always follows, so a
	 * successful load reaches setData twice, first with the list and then with null.
	 */
	@Override
	public void callback(Object object, int serviceId, int funcId, int errorDesc) {
		// 校园通知列表的加载/刷新结果
		if (funcId == -8323053) {
			if (errorDesc == 0) {
				if (object != null) {
					msgHandler.obtainMessage(MSG_REFRESH_DONE, object)
							.sendToTarget();
				}
			} else {
				msgHandler.obtainMessage(MSG_REFRESH_ERROR,
						ResourceUtil.getErrorString(errorDesc)).sendToTarget();
			}
			msgHandler.obtainMessage(MSG_DISMISS_LOADING).sendToTarget();
		}
	}
}
