/*
 * Lists the signed-in user's footprints from the local FootTable, and requests newer or older
 * entries from the school service on pull-down and pull-up. Fetched entries arrive through notify,
 * are inserted into FootTable, and the adapter is then refilled from the table. The adapter
 * therefore shows only table contents. callback handles errors, stops the refresh indicator and
 * reloads when the service reports a count of zero. Every view update goes through uiHandler, and
 * the two notifier registrations made in onCreate are removed in onDestroy.
 */
package com.dravivan.school.schoolcalendar.foot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.school.FootTable;
import com.dravivan.basePro.service.entity.school.FootEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.school.R;
import com.lanmenix.util.LogUtil;

import java.util.List;

/**
 * @ Description:足迹
 * @ PackageName:com.dravivan.school.schoolcalendar.foot
 * @ NOTE:FootListActivity
 */
public class FootListActivity extends SecondaryActivity implements JBusiCallback,JBusiNotifier,PullToRefreshBase.OnRefreshListener2 {
    private static final String TAG = FootListActivity.class.getSimpleName();

    private static final int MSG_REFRESH_DATA = 2;
    private static final int MSG_REFRESH_END = 3;

    private static final int MSG_SHOW_TIP = 1;

    /**
     * Request code for the publish screen, matched again in onActivityResult.
     */
    private static final int MSG_REQ_PUBLISH = 9008;

    private TitleSecondModule titleModule;
    private PullToRefreshListView listView;
    private FootListAdapter adapter;
    private View emptyView;
    /**
     * Read once in onCreate and reused by every list request.
     */
    private int mUserId;

    /**
     * True until the first list notification; that batch clears the table first, so the cached
     * rows shown by loadData are replaced by it rather than merged.
     */
    private boolean isFirstReq = true;

    public static void actionLuanch(Activity activity) {
        activity.startActivity(new Intent(activity.getBaseContext(), FootListActivity.class));
    }





    /**
     * Tips and reloads both recheck the empty view afterwards; MSG_REFRESH_END only stops the pull
     * indicator.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_TIP) {
                showTip(msg.obj.toString());
                checkEmptyTip();
            } else if (msg.what == MSG_REFRESH_DATA) {
                refreshListData();
                checkEmptyTip();
            } else if (msg.what == MSG_REFRESH_END) {
                listView.onRefreshComplete();
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mUserId = ServiceManager.getInstance().getISchoolService().getSelfInfo().getUserId();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foot_list_layout);

        titleModule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
        titleModule.setActionTitle(this.getString(R.string.str_foot));
        titleModule.setRightLabel(this.getString(R.string.app_write));

        listView = (PullToRefreshListView) findViewById(R.id.list);
        // BOTH enables pulling down and pulling up, which reach onPullDownToRefresh and
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        adapter = new FootListAdapter(this, listView.getRefreshableView());
        this.emptyView = findViewById(R.id.empty_tip);

        // Cached rows appear at once; the request that follows uses direction 1 with reference
        // time 0.
        loadData();
        ServiceManager.getInstance().getISchoolService().reqFootListJson(mUserId,1,0L,this);
        // foot list / foot delete notifications
        ServiceManager.getInstance().getISchoolService().registNotifier(-8323033,this);
        ServiceManager.getInstance().getISchoolService().registNotifier(-8323032,this);
    }


    @Override
    protected void onDestroy() {
        if(adapter!=null){
            // Drops any map broadcast receiver the adapter registered, so it is not left
            // registered after the activity is gone.
            adapter.unregistMapCallBackBroadCast();
        }
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8323033,this);
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8323032,this);
        super.onDestroy();
    }

    private void loadData(){
        // The adapter's own list is cleared and refilled in place, then attached to the view.
        this.adapter.getData().clear();
        FootTable.getInstance().queryActive(this.adapter.getData());
        listView.setAdapter(this.adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * Direction 1 takes the first item's disposeTime and direction 2 the last item's; with an
     * empty list both send 0. For example, with items at times 500, 400 and 300, a pull down sends
     * 500 and a pull up sends 300.
     */
    private void requestFootList(int upOrDown){
        long refTime = 0;
        if (1 == upOrDown) {
            LogUtil.d(TAG, "pull-to-refresh");
            if (adapter.getData().size() > 0) {
                refTime = adapter.getData().get(0).getDisposeTime();
            }
        } else if (2 == upOrDown) {
            LogUtil.d(TAG, "pull-to-load-more");
            if (adapter.getData().size() > 0) {
                refTime = adapter.getData().get(adapter.getData().size()-1).getDisposeTime();
            }
        }
        ServiceManager.getInstance().getISchoolService().reqFootListJson(mUserId,upOrDown,refTime,this);
    }

    /**
     * 顶部右侧点击方法回调
     *
     * @param v
     */
    public void onTitleRightClick(View v) {
        try {
            // Loading the class by name means a missing class surfaces as ClassNotFoundException,
            // which is logged and leaves the screen unchanged.
            Intent intent = new Intent(this, Class.forName("com.dravivan.mainPro.ui.pub.PublishActivity"));
            intent.putExtra("PUB_TYPE", 30);

            startActivityForResult(intent, MSG_REQ_PUBLISH);
        } catch (ClassNotFoundException e) {
            LogUtil.d(TAG, e);
        }

    }


    /**
     * Refills from the table and invalidates the adapter, so each row is rebuilt from the new
     * contents.
     */
    private void refreshListData(){
        LogUtil.d(TAG,"refreshListData");
        adapter.getData().clear();
        FootTable.getInstance().queryActive(adapter.getData());
        adapter.notifyDataSetInvalidated();
    }

    private void checkEmptyTip() {
        // Toggles the empty tip on the adapter's current count, so it must run after the data has
        // been reloaded.
        if (this.adapter.isEmpty()) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, int errorDesc) {
        LogUtil.d(TAG,"callback");
        // school service
        if(serviceId == -127){
            if(errorDesc != 0){
                String str = ResourceUtil.getErrorString(errorDesc);
                uiHandler.obtainMessage(MSG_SHOW_TIP, str).sendToTarget();
            }else{
                // Assumes a successful result carries an Integer. A nonzero count causes no reload
                // here; the rows then come from the list notification.
                int count = (Integer)object;
                if(count == 0){
                    uiHandler.obtainMessage(MSG_REFRESH_DATA).sendToTarget();
                }
            }
            // Sent after both errors and successes, so the pull indicator always stops once the
            // school service answers.
            uiHandler.obtainMessage(MSG_REFRESH_END).sendToTarget();
        }
    }


    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        if(serviceId == -127){
            // A list notification stores its batch in FootTable before the reload message, so the
            // reload reads the new rows.
            if(notifyId == -8323033){
                if(isFirstReq){
                    FootTable.getInstance().clear();
                    isFirstReq = false;
                }
                FootTable.getInstance().insertAtive((List<FootEntity>) object);
                uiHandler.obtainMessage(MSG_REFRESH_DATA).sendToTarget();
            }else if(notifyId == -8323032){
                uiHandler.obtainMessage(MSG_REFRESH_DATA).sendToTarget();
            }

        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        requestFootList(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        requestFootList(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is reloaded from the table after the publish screen returns, whatever its
        // resultCode.
        if (requestCode == MSG_REQ_PUBLISH) {
            refreshListData();
            checkEmptyTip();
        }
    }
}
