/*
 * Shows one homework with its comment thread in a pull-to-refresh list that loads newer comments
 * when pulled down and older ones when pulled up. initData looks the homework up by the intent's
 * "workId", builds the adapter and sends a time-accounting request and a first comment request.
 * Comment responses arrive in callback, which re-reads the comments from the school service into
 * the adapter and stops the refresh indicator. The action button branches on role: teachers open
 * the publish screen to comment, others open the timer screen, and both results come back through
 * onActivityResult.
 */
package com.dravivan.school.schoolcalendar.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.entity.school.HomeworkComment;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.school.R;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业详细界面
 */
public class WorkDetailNewActivity extends BaseActivity implements View.OnClickListener,
        JBusiCallback, JBusiNotifier,
        PullToRefreshBase.OnRefreshListener2 {

    private static final String TAG = WorkDetailNewActivity.class.getSimpleName();

    /**
     * Request codes for startActivityForResult, told apart in onActivityResult.
     */
    public static final int MSG_MY_TIME = 10000;
    public static final int MSG_COMMENT = 10001;

    /**
     * Horizontal margin in dp taken off the screen width when sizing pictures.
     */
    private static final int PADDLEFT = 60;
    /**
     * 头部title
     */
    private TitleSecondModule titleModule;

    private PullToRefreshListView refreshView;
    private ListView listView;

    private WorkDetailNewAdapter adatper;

    private Homework homeWork;

    /**
     * Usable picture width in pixels, handed to the adapter.
     */
    private int width;

    /**
     * 是否为老师角色
     */
    private boolean isTeacher = false;

    private MediaFileHelper mediaFileHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ServiceManager.getInstance().init(this);
        // Converts the dp margin to pixels: on a 1080 px wide screen with density 3 this gives
        // 1080 - 60 * 3 = 900.
        width = getResources().getDisplayMetrics().widthPixels
                - (int) (PADDLEFT * (getResources().getDisplayMetrics().density));
        LogUtil.printInfo(TAG, "onCreate init pic width:" + width);

        setContentView(R.layout.activity_workdetail_layout);
        titleModule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
        titleModule.setActionTitle(getString(R.string.str_title_work_detail));

        refreshView = (PullToRefreshListView) findViewById(R.id.list);
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshView.setShowIndicator(false);
        refreshView.setOnRefreshListener(this);
        listView = refreshView.getRefreshableView();

        findViewById(R.id.next_item).setOnClickListener(this);
        ImageView button = (ImageView) findViewById(R.id.img_btn);
        // The role is read once; it picks the button icon here and the action in onClick.
        isTeacher = ServiceManager.getInstance().getISchoolService().getSelfInfo().isTeacher();
        LogUtil.printInfo(TAG, "onCreate is teacher:" + isTeacher);
        button.setOnClickListener(this);
        if (isTeacher) {
            button.setImageResource(R.drawable.icon_comment);
        }
        ServiceManager.getInstance().getIFriendService()
                .registNotifier(6488075, this);
        // 作业评论通知
        ServiceManager.getInstance().getISchoolService()
                .registNotifier(-8323060, this);
        // initData builds the adapter from listView and width, so both must be set above.
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mediaFileHelper = new MediaFileHelper(this);
        String id = getIntent().getStringExtra("workId");
        LogUtil.printInfo(TAG, "initData->id:" + id);
        homeWork = ServiceManager.getInstance().getISchoolService().queryHomeworkById(id);
        // The guard keeps a single adapter if initData runs again.
        if (adatper == null) {
            adatper = new WorkDetailNewAdapter(this, listView, width, homeWork);
            listView.setAdapter(adatper);
        }

        sendWorkAccounintRequest();
        sendCommentRequest();
    }

    /**
     * Both the icon button and the next_item view trigger the same action. Audio is stopped first
     * so playback does not continue behind the new screen. The teacher branch loads
     * PublishActivity by name and puts the work id under WorkCommandFragment.WORK_ID, the key that
     * fragment reads; if the class cannot be found, the trace is printed and nothing opens.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_btn || v.getId() == R.id.next_item) {
            stopAudioPlay();
            if (isTeacher) {
                try {
                    Intent intent = new Intent(this, Class.forName("com.dravivan.mainPro.ui.pub.PublishActivity"));
                    intent.putExtra("PUB_TYPE", 11);
                    intent.putExtra(WorkCommandFragment.WORK_ID, homeWork.getHomeworkId());
                    startActivityForResult(intent, MSG_COMMENT);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            } else {
                // The literal key "workid" is the same string as WorkAccounInfoActivity.WORK_ID.
                Intent intent = new Intent(this, WorkTimerActivity.class);
                intent.putExtra("workid", homeWork.getHomeworkId());
                intent.putExtra("classID", homeWork.getClassId());
                startActivityForResult(intent, MSG_MY_TIME);
            }
        }
    }

    /**
     * 载入评论数据
     */
    private void loadCommentsData() {
        // queryHomeWorkComments fills the passed list in place; a fresh list is built on every
        // load and handed to the adapter whole.
        List<HomeworkComment> comments = new ArrayList<>();
        ServiceManager.getInstance().getISchoolService()
                .queryHomeWorkComments(comments, homeWork.getHomeworkId());
        adatper.setDataSource(comments);
        completeRefresh();
    }

    private void sendWorkAccounintRequest() {
        // The current user's id is sent as a string; the response to this request has no case in
        // callback.
        int userId = ServiceManager.getInstance().getISchoolService().getSelfInfo().getUserId();
        ServiceManager.getInstance().getISchoolService().reqWokeAccountingJson(
                homeWork.getHomeworkId(),
                String.valueOf(userId), this);
    }

    /**
     * 发送获取评论数据请求
     */
    private void sendCommentRequest() {
        LogUtil.printInfo(TAG, "sendCommentRequest:" + homeWork.getHomeworkId());
        // Type 1 with the first row's timestamp asks for comments newer than those shown; with an
        // empty adapter getTimeStamp gives 0.
        ServiceManager.getInstance().getISchoolService()
                .refreshHomeworkCommentJson(homeWork.getHomeworkId(), 1,
                        getTimeStamp(1), this);
    }


    @Override
    public void onPause() {
        super.onPause();
        stopAudioPlay();
        if (adatper != null) {
            adatper.stopAudioPlay();
        }
    }


    /**
     * Only funcIds -8323062 and -8323059 of service -127 are handled, both on the UI thread. A
     * successful non-empty result triggers loadCommentsData, which queries the service again
     * instead of using the delivered list; an empty result or an error only ends the refresh, so
     * the indicator does not stay spinning.
     */
    @Override
    public void callback(Object object, int serviceId, int funcId, int errorDesc) {
        LogUtil.printInfo(TAG, "callback  serviceId:" + serviceId + "  funcId:" + funcId + "  errorDesc:" + errorDesc + " object:" + object);
        if (serviceId == -127) {
            switch (funcId) {
                case -8323062:
                case -8323059:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (errorDesc == 0) {
                                List<HomeworkComment> comments = (List<HomeworkComment>) object;
                                if (comments == null || comments.isEmpty()) {
                                    completeRefresh();
                                } else {
                                    loadCommentsData();
                                }
                            } else {
                                completeRefresh();
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    private void completeRefresh() {
        if (refreshView != null) {
            refreshView.onRefreshComplete();
        }
    }

    protected void stopAudioPlay() {
        adatper.stopAudioPlay();
    }

    /**
     * Result codes are ignored, so returning from either screen counts. After the timer screen the
     * rows are redrawn; after commenting, only a teacher triggers a fetch of newer comments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MSG_MY_TIME) {
            adatper.notifyDataSetChanged();
        } else if (requestCode == MSG_COMMENT) {
            if (isTeacher) {
                sendCommentRequest();
            }
        }
    }

    /**
     * The first two branches only redraw; any other notification also refreshes nicknames first,
     * guarded against a missing adapter.
     */
    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (serviceId == 99 && notifyId == 6488075) {
                    // 主要服务通知,刷新所有列表
                    adatper.notifyDataSetChanged();
                } else if (serviceId == -127 && notifyId == -8323060) {
                    // 作业评论发生变化,刷新列表
                    adatper.notifyDataSetChanged();
                } else if (adatper != null) {
                    adatper.refreNickName();
                    adatper.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Returns 0 when there is no adapter or it is empty, so the first request carries no time
     * bound; type 1 picks the first row's timestamp and any other type the last row's.
     */
    private long getTimeStamp(int type) {
        return adatper == null || adatper.isEmpty() ? 0 :
                1 == type ? adatper.getFirstTimestamp() : adatper.getLastTimestamp();
    }

    /**
     * 获取较新评论时间
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        ServiceManager.getInstance().getISchoolService()
                .refreshHomeworkCommentJson(homeWork.getHomeworkId(), 1,
                        getTimeStamp(1), this);
    }

    /**
     * 获取较老评论时间
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Type 2 with the last row's timestamp pages backwards from the oldest comment shown.
        ServiceManager.getInstance().getISchoolService()
                .refreshHomeworkCommentJson(homeWork.getHomeworkId(), 2,
                        getTimeStamp(2), this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters both notifiers under the same ids used in onCreate.
        ServiceManager.getInstance().getIFriendService()
                .unRegistNotifier(6488075, this);
        ServiceManager.getInstance().getISchoolService()
                .unRegistNotifier(-8323060, this);
        super.onDestroy();
    }
}
