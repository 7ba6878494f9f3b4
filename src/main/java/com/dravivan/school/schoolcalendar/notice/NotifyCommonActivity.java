/*
 * Lists the homework push records for one day and opens a homework's detail on tap. The day starts
 * at the "starttime" extra, or at the current time if absent, and runs 24 hours. loadData queries
 * the push table on a single-thread pool, then hands the list to the adapter on the UI thread, and
 * also tells UIHandler to end any pull-to-refresh in progress. The list reloads on pull in either
 * direction, on later resumes, and on the school service's homework notifications. The
 * notifications are registered in onCreate and removed in onDestroy.
 */
package com.dravivan.school.schoolcalendar.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.school.TBHomeworkPushTable;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleModule;
import com.dravivan.school.schoolcalendar.work.WorkDetailNewActivity;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class NotifyCommonActivity extends BaseActivity implements AdapterView.OnItemClickListener, JBusiNotifier, PullToRefreshBase.OnRefreshListener2<ListView> {

    private static final String TAG = NotifyCommonActivity.class.getSimpleName();

    public static final String TYPE = "TYPE";

    private TitleModule titleModule;
    private ListView listView;

    private PullToRefreshListView pullToRefreshListView;

    protected static final int MSG_REFRESH_DONE = 1;

    private boolean isNeedReload = false;

    /**
     * The field default of 2 is overwritten in onCreate by the "type" extra, which defaults to 1.
     * loadData does its work only for type 2.
     */
    private int type = 2;

    private NotifyCommonAdapter adatper;

    private long startTime;

    private long endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifycommon);
        titleModule = new TitleModule(findViewById(R.id.title_container));

        type = getIntent().getIntExtra("type", 1);
        startTime = getIntent().getLongExtra("starttime", DateUtil.currentTime());
        // The window is one day in milliseconds. For example, a start of 0 gives an end of
        // 86,400,000.
        endTime = startTime + 86400 * 1000;
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_list);
        pullToRefreshListView.setShowIndicator(false);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(this);
        listView = pullToRefreshListView.getRefreshableView();
        // isToday is fixed when the adapter is built, so the today/past style does not change
        // while the screen stays open.
        adatper = new NotifyCommonAdapter(this, isToday(), listView);
        listView.setAdapter(adatper);
        listView.setOnItemClickListener(this);

        initTitleParams();
        loadData(true);

        // homework list / homework comment notifications
        ServiceManager.getInstance().getISchoolService().registNotifier(-8318968, this);
        ServiceManager.getInstance().getISchoolService().registNotifier(-8318972, this);
    }


    private void initTitleParams() {
        titleModule.setActionTitle(getString(R.string.str_school_homework));
        titleModule.setActionLeftIcon(R.drawable.icon_back);
        titleModule.setLeftEvent(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }


    /**
     * The flag only controls the progress dialog. The data query runs regardless, as long as type
     * is 2.
     */
    private void loadData(boolean isShowDialog) {

        if (isShowDialog) {
            // Any dialog already showing is dismissed before a new one is shown, so repeated loads
            // do not stack dialogs.
            dismissProgress();
            showProgress(getString(R.string.load_wait));
        }

        if (type == 2) {
            ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
                @Override
                public void run() {

                    // This runs off the UI thread. The adapter is touched only inside
                    // runOnUiThread below.
                    final List<Homework> data = TBHomeworkPushTable.getInstance().queryPushHomeworks(startTime, endTime);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            UIHandler.obtainMessage(MSG_REFRESH_DONE).sendToTarget();
                            adatper.setDataSource(data);
                        }
                    });

                }
            });

        }

    }

    private boolean isToday() {
        long curTimes = DateUtil.currentTime();
        LogUtil.printInfo(TAG, "isToday cur:" + curTimes + "  start:" + startTime + "  end:" + endTime);
        // The window is half-open. A current time equal to endTime counts as not today, so the
        // start of the next day is excluded.
        if (curTimes >= startTime && curTimes < endTime) {
            return true;
        } else {
            return false;
        }
    }

    private Handler UIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_DONE: {
                    // The message is also sent after plain loads. It only completes the
                    // pull-to-refresh when one is actually running.
                    if (pullToRefreshListView != null && pullToRefreshListView.isRefreshing()) {
                        pullToRefreshListView.onRefreshComplete();
                    }
                }
                break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, WorkDetailNewActivity.class);
        // The item is read through the parent's adapter, so the position maps to the clicked row.
        // Its homework id is sent as the "workId" extra.
        intent.putExtra("workId", ((Homework) parent.getAdapter().getItem(position)).getHomeworkId());
        startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8318968, this);
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8318972, this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows the load already started in onCreate, so it is skipped. Every
        // later resume, such as returning from the detail screen, reloads without a dialog.
        if (isNeedReload) {
            loadData(false);
        }
        isNeedReload = true;
    }

    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        LogUtil.printInfo(TAG, "notify  serviceId:" + serviceId + "  notifyId:" + notifyId + " object:" + object);
        // -127: school service id
        if (serviceId == -127 && (notifyId == -8318968 || notifyId == -8318972)) {
            loadData(false);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Both pull directions rerun the same query for the whole day, without paging.
        loadData(false);
    }


    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(false);
    }
}
