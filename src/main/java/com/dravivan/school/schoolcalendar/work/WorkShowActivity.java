/*
 * Lists a user's homework history with pull-to-refresh in both directions. Rows are always filled
 * by loadData through queryHomeworkByUid, while refreshHomeworkJson refreshes the stored records
 * and, when callback reports the matching function id, loadData runs again. onCreate starts both
 * at once, the refresh from the largest stored timestamp, and checkShowEmpty chooses between the
 * list, the empty tip and the wait dialog.
 */
package com.dravivan.school.schoolcalendar.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.school.TBHomeworkTable;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.school.R;
import com.lanmenix.util.LogUtil;

import java.util.List;

public class WorkShowActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, JBusiCallback {

    public static final String USER_ID = "USER_ID";
    private static final String TAG = WorkShowActivity.class.getSimpleName();
    private ListView listView;
    private WorkShowAdapter adatper;

    public static void actionLunch(Context context, int userId) {
        context.startActivity(new Intent(context, WorkShowActivity.class).putExtra(USER_ID, userId));
    }

    private PullToRefreshListView pullToRefreshListView;
    private TextView emptyView;
    /**
     * -1 means the USER_ID extra was missing; then only an error tip is shown and nothing loads.
     */
    private int userId = -1;
    private TitleSecondModule titleModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historynew);
        titleModule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
        titleModule.setActionTitle(getString(R.string.str_title_work_history));
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_list);
        pullToRefreshListView.setShowIndicator(false);
        // BOTH enables pull-down and pull-up, handled by onPullDownToRefresh and
        // onPullUpToRefresh.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(this);
        listView = pullToRefreshListView.getRefreshableView();
        adatper = new WorkShowAdapter(this, listView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adatper);
        emptyView = (TextView) ResourceUtil.findViewById(this, R.id.empty_tip_txt);
        userId = getIntent().getIntExtra(USER_ID, -1);
        LogUtil.printInfo(TAG, "oncreate userId->" + userId);
        if (userId == -1) {
            showTip("userId is " + userId + ",userId is error!");
        } else {
            loadData(true);
            // Mode 1, the same as a pull-down, starting from the largest timestamp in the homework
            // table.
            asyncShareListData(TBHomeworkTable.getInstance().queryMaxHomeworkTimestemp(), true);
        }


    }


    /**
     * isShowWaitDialog is true only for the first load; it shows the wait dialog and is passed to
     * checkShowEmpty as isFromLocal, so an empty first result keeps waiting for the refresh.
     * Reloads from callback pass false.
     */
    private void loadData(final boolean isShowWaitDialog) {
        if (isShowWaitDialog) {
            dismissProgress();
            showProgress(getString(R.string.load_wait));
        }
        ServiceManager.getInstance().getISchoolService().queryHomeworkByUid(userId, new JBusiCallback() {
            @Override
            public void callback(Object object, int serviceId, int funcId, int errorDesc) {
                final List<Homework> works = (List<Homework>) object;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Pull gestures end here, because a pull refresh finishes by callback
                        // calling loadData.
                        if (null != pullToRefreshListView && pullToRefreshListView.isRefreshing()) {
                            pullToRefreshListView.onRefreshComplete();
                        }
                        if (adatper != null) {
                            adatper.setDataSource(works);
                        }
                        checkShowEmpty(isShowWaitDialog);
                    }
                });
            }
        });
    }


    private void checkShowEmpty(boolean isFromLocal) {
        if (!adatper.isEmpty()) {//不为空
            emptyView.setVisibility(View.GONE);
            dismissProgress();
        } else {//为空
            // An empty first load keeps the dialog up and the tip hidden, leaving the answer to
            // the refresh started in onCreate; any later empty result dismisses the dialog and
            // shows the tip.
            if (!isFromLocal) {
                dismissProgress();
                emptyView.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * @param timeStamp 时间戳
     * @param isUp      是否是向上刷新
     */
    private void asyncShareListData(final long timeStamp, final boolean isUp) {
        // isUp true sends mode 1 and false sends mode 2; this activity receives the result in
        // callback.
        ServiceManager.getInstance().getISchoolService().refreshHomeworkJson(userId, timeStamp, isUp ? 1 : 2, this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Takes the row from the adapter passed in, so the position is mapped by the list's own
        // adapter.
        Homework homeWork = (Homework) adapterView.getAdapter().getItem(position);
        Intent intent = new Intent(WorkShowActivity.this, WorkDetailNewActivity.class);
        intent.putExtra("workId", homeWork.getHomeworkId());
        startActivity(intent);
    }

    /**
     * @param upOrDown 1为下拉刷新，2为上拉加载更多
     * @return 作为刷新参考的时间戳，无数据时为0
     */
    private long obtainTimeStamp(int upOrDown) {
        // Example with rows timestamped "500" then "300": mode 1 returns 500 and mode 2 returns
        // 300. A "null" or empty string gives 0, as does an empty list; any other non-numeric
        // value makes parseLong throw.
        String reftime = "0";
        List<Homework> datas = adatper.getData();
        if (datas != null && !datas.isEmpty()) {
            if (1 == upOrDown) {
                LogUtil.d(TAG, "pull-to-refresh");
                reftime = datas.get(0).getPublishTimestamp(); // 下拉刷新时取第一条数据的时间戳
            } else if (2 == upOrDown) {
                LogUtil.d(TAG, "pull-to-load-more");
                reftime = datas.get(datas.size() - 1).getPublishTimestamp(); // 上拉加载时取最后一条数据的时间戳
            }

            if ("null".equals(reftime) || TextUtils.isEmpty(reftime)) {
                LogUtil.printInfo(TAG, "obtainTimeStamp refresh reftime is null");
                reftime = "0";
            }

            return Long.parseLong(reftime);
        } else {
            return 0;
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        asyncShareListData(obtainTimeStamp(1), true);//从后台获取数据
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        asyncShareListData(obtainTimeStamp(2), false);
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, int errorDesc) {
        LogUtil.printInfo(TAG, "callback  serviceId:" + serviceId + "  funcId:" + funcId);
        // UI回调
        if (serviceId == -127) {
            switch (funcId) {
                case -8323070:
                    // Reloads the rows without the wait dialog, which also ends a running pull
                    // gesture.
                    loadData(false);
                    break;
                default:
                    // Any other function id only updates the empty state, which dismisses the
                    // dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkShowEmpty(false);
                        }
                    });
                    break;
            }
        }
    }
}
