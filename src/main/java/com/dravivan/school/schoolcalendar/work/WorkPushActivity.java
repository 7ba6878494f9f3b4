/*
 * Shows one category of school push messages, chosen by the int TYPE extra (6 by default), in a
 * list with pull-to-refresh turned off. onCreate picks the title, marks that category read in its
 * table, then loads rows. Most categories are queried on a pooled thread and returned directly,
 * while homework arrives through a JBusiCallback; either way the adapter is filled on the UI
 * thread. Service notifier ids that match the current type trigger a reload. onDestroy unregisters
 * them, marks the category read again and tells the school service that message status changed,
 * and a clear-chat broadcast from the settings screen closes the activity.
 */
package com.dravivan.school.schoolcalendar.work;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.school.CampusRemindTable;
import com.dravivan.basePro.service.database.school.NoticeTable;
import com.dravivan.basePro.service.database.school.TBAchievementPushTable;
import com.dravivan.basePro.service.database.school.TBActivePushTable;
import com.dravivan.basePro.service.database.school.TBHomeworkPushTable;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleModule;
import com.dravivan.school.schoolcalendar.SchoolMsgAdapter;
import com.dravivan.school.schoolcalendar.achievement.AchievementNotifyAdapter;
import com.dravivan.school.schoolcalendar.notice.ActivePushAdapter;
import com.dravivan.school.schoolcalendar.notice.NoticePushAdapter;
import com.dravivan.school.schoolcalendar.notice.RemindPushAdapter;
import com.lanmenix.school.R;
import com.lanmenix.util.ThreadPoolManager;

import java.util.List;

public class WorkPushActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshBase.OnRefreshListener2,JBusiNotifier {

    /**
     * Category codes passed on to WorkPushSettingActivity through actionLuanch; the code also
     * handles 10 and 11 as literals.
     */
    public static final int TYPE_WORK=6;
    public static final int TYPE_NOTICE=7;
    public static final int TYPE_ACTIVE=8;
    public static final int TYPE_REMIND=9;
    public static final String TYPE="TYPE";

    /**
     * Created once by initAdapter; the refresh in notify and moveToBottom both check it for null.
     */
    private SchoolMsgAdapter adapter;
    protected PullToRefreshListView pullToRefreshListView;
    protected ListView listView;
    private int type; //作业推送,校园活动，通知公告推送

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_pushlist);
        // A missing extra falls back to 6, which is TYPE_WORK.
        type = getIntent().getIntExtra(TYPE, 6);
        initTitle();
        // initView must run before initData, because initAdapter attaches the adapter to listView.
        initView();
        // Marks the category read as soon as the screen opens; onDestroy repeats this for rows
        // that arrive while it is shown.
        updateDataReadStatus();
        initData(true);
        // Registered after the first load; later reloads come through notify calling
        // initData(false).
        registerNotifys();
    }

    private void initTitle() {
        // Starts with the homework title, so TYPE_WORK and any type without a branch below keep
        // it.
        int titltRes = R.string.str_homework_msg;
        if (type == TYPE_ACTIVE) {
            titltRes = R.string.str_active_msg;
        } else if (type == TYPE_NOTICE) {
            titltRes = R.string.str_schoolmsg_notice;
        }
        else if(type ==TYPE_REMIND){
            titltRes = R.string.str_remind_msg;
        }
        else if(type==10){
            titltRes = R.string.str_achievement_msg;
        }
        else if(type==11){
            titltRes=R.string.str_msg_orgpop;
        }
        TitleModule   titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(titltRes));
        titlemodule.setActionLeftIcon(R.drawable.icon_back);
        titlemodule.setActionRightIcon(R.drawable.more);
        // The activity's onClick handles taps on the back and more icons.
        titlemodule.setEvent(this);
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_list);
        pullToRefreshListView.setShowIndicator(false);
        // DISABLED turns off both pull gestures, so neither starts a refresh; the two refresh
        // callbacks below are empty.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setOnRefreshListener(this);
        listView = pullToRefreshListView.getRefreshableView();
    }

    /**
     * Only types 6 to 10 have a table here; any other type marks nothing.
     */
    private void updateDataReadStatus() {
        if(type==TYPE_ACTIVE){
            TBActivePushTable.getInstance().updateStatusRead();
        } else if(type == TYPE_NOTICE){
            NoticeTable.getInstance().updateStatusRead();
        } else if(type==TYPE_REMIND){
            CampusRemindTable.getInstance().updateStatusRead();
        } else if(type==TYPE_WORK){
            TBHomeworkPushTable.getInstance().updateStatusRead();
        } else if(type==10){
            TBAchievementPushTable.getInstance().updateStatusRead();
        }
    }

    /**
     * isInit is true only from onCreate, where the list scrolls to the end after the first fill;
     * reloads from notify keep the scroll position. For homework, loadData returns null and its
     * own callback fills the adapter and always scrolls to the end.
     */
    private void initData(final boolean isInit) {
        // Runs on the calling thread so the adapter exists before the pooled task posts its
        // results.
        initAdapter();
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                final List data = loadData();
                // A null or empty result leaves the rows already shown untouched instead of
                // clearing them.
                if(data!=null && !data.isEmpty()){
                    // The adapter backs the ListView, so its data is replaced on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setDataSource(data);
                            if(isInit) {
                                moveToBottom();
                            }
                        }
                    });
                }
            }
        });
    }



    @Override
    protected void addAction(IntentFilter intentFilter) {
        // Listens for the action WorkPushSetttingFragment broadcasts after it deletes this
        // category's entries.
        intentFilter.addAction("com.dravivan.basePro.module.chat.ACTION_CLEAR_CHAT");
    }

    @Override
    protected void doOtherAction(Intent intent) {
        // The entries were just deleted through delChatByType, so the list closes instead of
        // showing them.
        if("com.dravivan.basePro.module.chat.ACTION_CLEAR_CHAT".equals(intent.getAction())){
            finish();
        }
    }

    private void initAdapter() {
        // Built only once; later calls from initData reuse it and only swap its data.
        if (adapter == null) {
            if (type == TYPE_ACTIVE) {
                adapter = new ActivePushAdapter(this);
            } else if (type == TYPE_NOTICE) {
                adapter = new NoticePushAdapter(this);
            }
            else if(type == TYPE_REMIND) {
                adapter = new RemindPushAdapter(this);
            }
            else if(type == TYPE_WORK) {
                adapter = new WorkPushAdapter(this);
            }
            else if(type == 10){
                adapter= new AchievementNotifyAdapter(this);
            }
            listView.setAdapter(adapter);
        }

    }

    /**
     * Returns rows directly for types 7, 8, 9 and 10. Every other type, TYPE_WORK included, takes
     * the else branch, which starts an asynchronous homework query and returns null so initData
     * does nothing more.
     */
    private List loadData() {
        List data = null;
        if (type == TYPE_ACTIVE) {
           data = ServiceManager.getInstance().getISchoolService().queryPushActives();
        } else if (type ==TYPE_NOTICE) {
            data =  ServiceManager.getInstance().getISchoolService().querySchoolNotices();
        }
        else if(type ==TYPE_REMIND){
            data = ServiceManager.getInstance().getISchoolService().queryPushReminds();
        }
        else if(type ==10){
           data=ServiceManager.getInstance().getISchoolService().queryPushAchievements();
        }
        else{
           // 作业推送通过回调异步返回
           ServiceManager.getInstance().getISchoolService().queryPushHomeworks(new JBusiCallback() {
               @Override
               public void callback(Object object, int serviceId, int funcId, int errorDesc) {
                   // Only a List result with this function id is shown; other callbacks are
                   // ignored.
                   if(funcId== -8322560&&object!=null
                           && (object instanceof List)){
                       final List pushWorks = (List) object;
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               adapter.setDataSource(pushWorks);
                               moveToBottom();
                           }
                       });

                   }
               }
           });
        }
        return data;
    }
    @Override
    public void onClick(View v) {
        // The back icon closes the screen; the more icon opens push settings for the same type.
        if(v.getId()==R.id.left_img_event_layout){
            finish();
        }
        else if(v.getId()==R.id.right_img_event_layout){
            WorkPushSettingActivity.actionLuanch(this,type);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        // This activity registers all five school ids, so each one reloads only when it belongs to
        // the category on screen.
        if((notifyId == -8318972 && type==TYPE_WORK)
                ||(notifyId==-8323044&&type==TYPE_ACTIVE)
                ||(notifyId==-8323020&&type==TYPE_REMIND)
                ||(notifyId==-8323050&&type==TYPE_NOTICE)
                ||(notifyId==-8318911&&type==10)){
            initData(false);
        }
        else if(notifyId== 6488075){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(adapter!=null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });

        }
    }

    /**
     * Registers every id whatever the type, leaving notify to filter; unRegisterNotifys must list
     * the same ids on the same services.
     */
    private void registerNotifys(){
        ServiceManager.getInstance().getISchoolService().registNotifier(-8318972,this);
        ServiceManager.getInstance().getISchoolService().registNotifier(-8323044,this);
        ServiceManager.getInstance().getISchoolService().registNotifier(-8323020,this);
        ServiceManager.getInstance().getISchoolService().registNotifier(-8323050,this);
        ServiceManager.getInstance().getISchoolService().registNotifier(-8318911,this);
        ServiceManager.getInstance().getIFriendService().registNotifier(6488075, this);
    }


    private void unRegisterNotifys(){
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8318972,this);
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8323044,this);
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8323020,this);
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8323050,this);
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8318911,this);
        ServiceManager.getInstance().getIFriendService().unRegistNotifier(6488075, this);
    }
    @Override
    protected void onDestroy() {
        // Unregistering first stops notify from reloading into a closing activity; the read update
        // then covers rows that arrived while the screen was open.
        unRegisterNotifys();
        updateDataReadStatus();
        ServiceManager.getInstance().getISchoolService().notifySchoolMsgStatusChange();
        super.onDestroy();
    }

    /**
     * 滑动到listview的底部
     */
    protected void moveToBottom() {
        // Selecting the position equal to the ListView's count scrolls to the end; with no rows
        // nothing happens.
        if (adapter != null && adapter.getCount() > 0) {
            pullToRefreshListView.getRefreshableView().setSelection(pullToRefreshListView.getRefreshableView().getCount());
        }

    }
}
