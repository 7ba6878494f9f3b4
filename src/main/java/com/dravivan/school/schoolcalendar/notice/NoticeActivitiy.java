/*
 * Shows either one day's notices or a list of class activities in a pull-to-refresh list, chosen
 * by the "type" extra. Loading reads local tables on a single-thread pool and hands the result to
 * the UI thread, where one NoticeAdapter is created on the first load and then only given new
 * lists. For activities, startup and pulls also ask the school service for entries around the
 * first or last loaded publish time, and its callback reloads from the local table. Coming back
 * from a detail or publish screen triggers a delayed reload.
 */
package com.dravivan.school.schoolcalendar.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.school.NoticeTable;
import com.dravivan.basePro.service.database.school.TBActivePushTable;
import com.dravivan.basePro.service.database.school.TBActiveTable;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.service.entity.school.NoticeEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleModule;
import com.dravivan.school.schoolcalendar.act.ClassActDetailActivitiy;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivitiy extends SecondaryActivity implements
		JBusiCallback,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	protected static final String TAG = NoticeActivitiy.class.getSimpleName();
	protected static final int MSG_REFRESH_DONE = 1;

	private NoticeAdapter adatper;

	protected static final int MSG_CHOOSE_CHILD = 998;
	protected static final int MSG_ACKBACK_REFRESH = 999;
	private PullToRefreshListView pullToRefreshListView;

	/**
	 * Only 1 takes the notice path in loading and pulling; every other value takes the activity
	 * path. Only 5 adds user selection, the publish button and the initial server request.
	 */
	private int type = 1;

	/**
	 * Set only when type is 5: the signed-in user's id, or the child's id for a parent with
	 * exactly one child. Otherwise it stays 0.
	 */
	private int userId;
	
	private ListView listView;
	private TitleModule titleModule;

	/**
	 * Together with endTime this bounds the one-day window given to the notice and push queries.
	 * endTime is startTime plus 86,400,000 ms.
	 */
	private long startTime;
	private long endTime;
	private TextView emptyView;

	private static final long ONE_DAY = 24 * 60 * 60 * 1000;
	
	public static final String IS_SHOW_ALL_ACTIVE = "IS_SHOW_ALL_ACTIVE";

	/**
	 * When true, activities come from the per-user activity table and rows show a full date. When
	 * false, only pushes inside the day window are listed.
	 */
	private boolean isShowAllActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_list);

		type = getIntent().getIntExtra("type", 1);
		isShowAllActive = getIntent().getBooleanExtra(IS_SHOW_ALL_ACTIVE, false);

		titleModule = new TitleModule(findViewById(R.id.title_container));
		titleModule.showActionLeftIcon(true);
		titleModule.setLeftEvent(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		emptyView = (TextView) ResourceUtil.findViewById(this, R.id.empty_tip_txt);
		
		// With no "starttime" extra the window starts at the current time.
		startTime = getIntent().getLongExtra("starttime", DateUtil.currentTime());
		endTime = startTime + ONE_DAY;

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_list);
		pullToRefreshListView.setShowIndicator(false);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(this);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(onItemClickListener);

		initTitleParams();
		if (type == 5) {
			SchoolUser schoolUser = ServiceManager.getInstance()
					.getISchoolService().getSelfInfo();
			userId = schoolUser.getUserId();
			if (schoolUser.isParent()) {
				List<Integer> children = schoolUser.getChildren();
				if (children == null || children.isEmpty()) {
					LogUtil.printInfo(TAG, "userId :" + userId
							+ " is Parent,but childerns is null!!!");
					return;
				} else if (children.size() > 1) {
					return;
				} else {
					userId = children.get(0);
				}
			}
		}
		LogUtil.printInfo(TAG, " onCreate userId :" + userId);
		loadData(true);
		if (type == 5) {
			// Asks the server for activities beyond the newest timestamp already stored. The
			// answer arrives in callback, which reloads the local table.
			asyncShareListData(TBActiveTable.getInstance().queryMaxHomeworkTimestemp(), true);
		}
	}

	private void initTitleParams() {
		if (type == 2) {
			titleModule.setActionTitle(getString(R.string.str_school_homework));
			titleModule.setActionRightText(getString(R.string.str_title_work_history));
		} else if (type == 1) {
			titleModule.setActionTitle(getString(R.string.str_school_notice));
		} else if (type == 3) {
			titleModule.setActionTitle(getString(R.string.str_school_pay));
		} else if (type == 4) {
			titleModule.setActionTitle(getString(R.string.str_school_schedule));
		} else if (type == 5) {
			titleModule.setActionTitle(getString(R.string.str_school_active));
			if(ServiceManager.getInstance().getISchoolService().getSelfInfo().isTeacher()){
				titleModule.setActionRightText(getString(R.string.act_pub));
			} else {
				titleModule.showActionRightText(false);
			}
			titleModule.setRightEvent(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The publish screen is looked up by class name at run time. If that class
						// is absent, the click only logs the exception.
						Intent intent = new Intent(NoticeActivitiy.this,
								Class.forName(PUB_CLASS_PATH));
						intent.putExtra("PUB_TYPE", 40);
						startActivityForResult(intent, MSG_ACKBACK_REFRESH);
					} catch (ClassNotFoundException e) {
						LogUtil.d(TAG, e);
					}
				}
			
			});
		}
	}

	private static final String PUB_CLASS_PATH = "com.dravivan.mainPro.ui.pub.PublishActivity";

	/**
	 * isShowDialog is true only for loads that should show the progress dialog. For activities the
	 * same flag also tells checkShowEmpty that the data came only from the local store.
	 */
	private void loadData(final boolean isShowDialog) {
		if (isShowDialog) {
			// Dismissing first means a second call replaces the dialog instead of stacking another
			// one.
			dismissProgress();
			showProgress(getString(R.string.load_wait));
		}
		ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {

			@Override
			public void run() {
				if (type == 1) {
					final List<NoticeEntity> mData = new ArrayList<NoticeEntity>();
					// The window is marked read before the query, so the list that is fetched
					// already carries the updated read state.
					NoticeTable.getInstance().updateNoticeRead(startTime, endTime);
					NoticeTable.getInstance().queryNoticeByDay(mData,
							startTime, endTime);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dismissProgress();
							// Ends any pull gesture that is still spinning, through UIHandler.
							UIHandler.obtainMessage(MSG_REFRESH_DONE)
									.sendToTarget();

							// The adapter is built once in notice mode. Later loads only pass it a
							// new list.
							if (adatper == null) {
								adatper = new NoticeAdapter(NoticeActivitiy.this, listView, 1);
								listView.setAdapter(adatper);
							}
							adatper.setNoticeDataSource(mData);
						}
					});
				} else {
					final List<ActiveEntity> mData = new ArrayList<ActiveEntity>();
					if(isShowAllActive){
						LogUtil.printInfo(TAG, "*************loaddata:all");
						TBActiveTable.getInstance().queryActives(mData, userId);
					} else {

						LogUtil.printInfo(TAG, "*************loaddata:today");
						mData.addAll(TBActivePushTable.getInstance().queryPushActives(startTime, endTime));
					}

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							UIHandler.obtainMessage(MSG_REFRESH_DONE)
									.sendToTarget();
							if (adatper == null) {
								// The all-activities flag is set only when the adapter is created,
								// so it keeps the value from onCreate.
								adatper = new NoticeAdapter(NoticeActivitiy.this, listView, 5);
								adatper.setShowAllActs(isShowAllActive);
								listView.setAdapter(adatper);
							}
							adatper.setActiveDataSource(mData);
							// On the first load an empty local result keeps the dialog up and the
							// empty tip hidden while the server request is pending.
							checkShowEmpty(isShowDialog);
						}
					});
				}

			}
		});
	}
	
	/**
	 * A non-empty list hides the tip and the dialog. An empty list shows the tip only when
	 * isFromLocal is false, meaning the server has answered. For an empty local-only load nothing
	 * changes.
	 */
	private void checkShowEmpty(boolean isFromLocal) {
		 if(!adatper.isEmpty()){
			 emptyView.setVisibility(View.GONE);
			 dismissProgress();
		 } else if(!isFromLocal) {
			 dismissProgress();
			 emptyView.setVisibility(View.VISIBLE);
		 }
	}
	
	@Override
	public void callback(Object object, int serviceId, int funcId, int errorDesc) {
		LogUtil.printInfo(TAG, "callback  serviceId:" + serviceId + "  funcId:"
				+ funcId);
		// Only this service id is handled. The one matching function id reloads from the local
		// table; any other answer only settles the empty state and the dialog.
		if (serviceId == -127) {
			if (funcId == -8323047) {
				loadData(false);
			} else {
				checkShowEmpty(false);
			}
		}

	}

	/**
	 * Maps isUp to request code 1 for pull-down and 2 for pull-up. The local variable hides the
	 * type field, so the field is not changed.
	 */
	private void asyncShareListData(long timeStamp, boolean isUp) {
		int type = isUp ? 1 : 2;
		ServiceManager
				.getInstance()
				.getISchoolService()
				.reqClassActivesListJson(userId, type, timeStamp,
						this);

	}
	
	/**
	 * Gives the publish time of the first row for 1 and of the last row for 2, or 0 when there is
	 * no adapter or it is empty. For example, rows in list order with times 500, 300 and 100 give
	 * 500 for a pull-down and 100 for a pull-up.
	 */
	private long obtainTimeStamp(int upOrDown) {
		long refTime = 0;
		if (null != adatper && !adatper.isEmpty()) {
			if (1 == upOrDown) {
				LogUtil.d(TAG, "pull-to-refresh");
				if (adatper.getActiveData().size() > 0){
					refTime = adatper.getActiveData().get(0).getPubTime();
				}
			} else if (2 == upOrDown) {
				LogUtil.d(TAG, "pull-to-load-more");
				if (adatper.getActiveData().size() > 0){
					refTime = adatper.getActiveData().get(adatper.getActiveData().size() - 1).getPubTime();
				}
			}
		}
		return refTime;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Notices have no server request here. Both pull directions re-read the local day window.
		if (type == 1) {
			loadData(false);
		} else {
			asyncShareListData(obtainTimeStamp(1), true);
		}

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The same local reload is used for both pull directions in notice mode.
		if (type == 1) {
			loadData(false);
		} else {
			asyncShareListData(obtainTimeStamp(2), false);
		}

	}

	/**
	 * Runs on the main thread and only stops the refresh indicator when a pull is in progress.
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
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The header or footer added by the pull-to-refresh list can shift positions, so the
			// item is read from the parent's adapter and not from adatper.
			Object obj = parent.getAdapter().getItem(position);
			if (obj instanceof NoticeEntity) {
				NoticeEntity entry = (NoticeEntity) obj;
				startActivityForResult(
						new Intent(NoticeActivitiy.this,
								NoticeDetailActivitiy.class).putExtra(
								"notice_Id", entry.getNoticeId()),
						MSG_ACKBACK_REFRESH);
			} else {
				// Anything that is not a notice is treated as an activity, which matches the two
				// lists the adapter can hold.
				ActiveEntity entry = (ActiveEntity) obj;
				startActivityForResult(
						new Intent(NoticeActivitiy.this,
								ClassActDetailActivitiy.class).putExtra(
								"ACT_ID", entry.getActiveId()),
						MSG_ACKBACK_REFRESH);
			}
		}
	};

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// The reload runs whatever the result code is, after 1000 ms.
		if (arg0 == MSG_ACKBACK_REFRESH) {
			UIHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadData(false);
				}
			}, 1000);
		} else if (arg0 == 998 && type == 5) {
			LogUtil.printInfo(TAG, " onActivityResult userId :" + userId);
			loadData(true);
			asyncShareListData(0, true);
		}
	}

}
