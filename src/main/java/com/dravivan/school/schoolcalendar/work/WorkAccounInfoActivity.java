/*
 * Shows completion statistics for one homework: a header with the average, fastest and slowest
 * time and the number of finishers, above a list of per-person time entries. onCreate reads the
 * homework id from the intent, asks the school service for fresh figures and at once renders
 * whatever the local time-log table already holds. When the service reports success, callback
 * posts to uiHandler, which re-reads the table on the main thread and redraws both header and
 * list. A friend-service notifier, registered in onCreate and removed in onDestroy, only redraws
 * the existing rows.
 */
package com.dravivan.school.schoolcalendar.work;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.school.HomeWorkTimeLogTable;
import com.dravivan.basePro.service.entity.school.WorkTimeUseEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.school.R;
import com.lanmenix.util.LogUtil;

import java.util.List;

/**
 * 作业完成情况统计
 */
public class WorkAccounInfoActivity extends BaseActivity implements JBusiCallback,JBusiNotifier{

    private static final String TAG = WorkAccounInfoActivity.class.getSimpleName();

    //作业ID
    public static final String WORK_ID="workid";

    private TitleSecondModule titleModule;

    private ListView listView;

    private WorkAccountingInfoAdatper adatper;

    private String homeWorkId;

    private TextView averTimeView;

    private TextView fastTimeView;

    private TextView slowTimeView;

    private TextView countTimeView;

    private static final int MSG_SHOW_TIP = 1;

    private static final int MSG_REFRESH_DATA = 2;

    /**
     * Created with no looper argument, so it binds to the thread that constructs the activity, the
     * main thread; callback posts here so that view updates never run on the service's thread.
     */
    private Handler uiHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            int msgCode = msg.what;
            if(msgCode== MSG_SHOW_TIP){
                WorkAccounInfoActivity.this.showTip((msg.obj.toString()));
            }else if(msgCode==MSG_REFRESH_DATA){
                loadAccountingData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_accountinginfo);
        titleModule = new TitleSecondModule(findViewById(R.id.title_container),this,null);
        titleModule.setActionTitle(getString(R.string.str_title_accounting_detail));
        listView = (ListView)findViewById(R.id.list);
        View head = LayoutInflater.from(this).inflate(R.layout.header_accounting_info,null);
        averTimeView = (TextView)head.findViewById(R.id.item2);
        fastTimeView = (TextView)head.findViewById(R.id.item3);
        slowTimeView = (TextView)head.findViewById(R.id.item4);
        countTimeView = (TextView)head.findViewById(R.id.item5);
        adatper = new WorkAccountingInfoAdatper(this);
        listView.addHeaderView(head);
        listView.setAdapter(adatper);
        ServiceManager.getInstance().getIFriendService().
                registNotifier(6488075, this);
        // This must run first because it stores homeWorkId, which loadAccountingData uses for its
        // table query.
        sendWorkAccounintRequest();
        // Shows cached rows immediately; the table is read again once the request succeeds.
        loadAccountingData();
    }

    private void sendWorkAccounintRequest() {
        homeWorkId = getIntent().getStringExtra(WORK_ID);
        ServiceManager.getInstance().getISchoolService().reqWokeAccountingDetailJson(homeWorkId,this);
    }

    private void loadAccountingData(){
        List<WorkTimeUseEntity> results = HomeWorkTimeLogTable.getInstance().queryHomeWorkUseTimeLog(homeWorkId);
        refreAccountingHeadInfo(results);
        adatper.setDataSource(results);
    }

    /**
     * 刷新headinfo
     * @param results
     */
    private void refreAccountingHeadInfo(List<WorkTimeUseEntity> results) {

        // All four figures stay 0 for a null or empty list. The fastest time comes from the last
        // entry and the slowest from the first, so the query must return entries ordered slowest
        // first. The average uses integer division and truncates: times 10, 8 and 5 sum to 23,
        // giving 23 / 3 = 7.
        int personCount = 0;
        int averTime = 0;
        int fastTime = 0;
        int slowTime = 0;
        if(results!=null&&!results.isEmpty()){
            personCount = results.size();
            int allTime = 0;
            for(WorkTimeUseEntity item:results){
                allTime=allTime+item.getUseTime();
            }
            averTime = allTime/personCount;
            fastTime = results.get(personCount-1).getUseTime();
            slowTime = results.get(0).getUseTime();
        }

        averTimeView.setText(getString(R.string.str_accounting_av,String.valueOf(averTime)));
        fastTimeView.setText(getString(R.string.str_accounting_fast,String.valueOf(fastTime)));
        slowTimeView.setText(getString(R.string.str_accounting_slow,String.valueOf(slowTime)));
        // The count is passed as an int while the others are passed as strings, so this format
        // string must take an integer argument.
        countTimeView.setText(getString(R.string.str_accounting_finish,personCount));
    }

    /**
     * Only responses from service -127 are handled. Any error becomes a tip whatever the funcId;
     * only success for funcId -8323058 triggers a reload from the table, since the response object
     * itself is not read.
     */
    @Override
    public void callback(Object object, int serviceId, int funcId, int errorDesc) {
        LogUtil.printInfo(TAG, "callback  serviceId:" + serviceId + "  funcId:" + funcId + "  errorDesc:" + errorDesc + " object:" + object);
        if (serviceId == -127) {
            if (errorDesc != 0) {
                String errorString = ResourceUtil.getErrorString(errorDesc);
                uiHandler.obtainMessage(MSG_SHOW_TIP, errorString).sendToTarget();
            } else if (funcId == -8323058) {
                uiHandler.obtainMessage(MSG_REFRESH_DATA).sendToTarget();
            }
        }
    }

    /**
     * The rows are not queried again, only re-bound, and runOnUiThread keeps the adapter access on
     * the main thread.
     */
    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        if (serviceId == 99
                && notifyId == 6488075) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (adatper != null) {
                        adatper.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Uses the same id as the registration in onCreate, so the friend service stops calling
        // this activity once it is destroyed.
        ServiceManager.getInstance().getIFriendService().
                unRegistNotifier(6488075, this);
        super.onDestroy();
    }
}
