/*
 * Shows the user's share-circle feed in a pull-to-refresh list whose header holds the current
 * user's name, head photo and background. The first load and each pull ask the circle service for
 * entries and pass this activity as the callback. Results and service-34 pushes are handed to the
 * main thread through UIHandler or runOnUiThread before they touch mData or the adapter. New pages
 * are de-duplicated against mData and then added: newer entries go to the front, older ones to the
 * end. Push listeners are registered in onCreate and removed in onDestroy.
 */
package com.dravivan.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.entity.circle.Parise;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.HeadView;
import com.dravivan.component.TitleModule;
import com.dravivan.config.ConfigRuntime;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is the click handler for the title bar and header photo, the push notifier,
 * the service callback and the pull-to-refresh listener, so each of these paths ends up in this
 * one instance.
 */
public class ShareMainActivity extends SecondaryActivity implements View.OnClickListener, JBusiNotifier, JBusiCallback,
    PullToRefreshBase.OnRefreshListener2<ListView> {

    protected static final String TAG = ShareMainActivity.class.getSimpleName();

    /**
     * 刷新
     */
    protected static final int MSG_NOTIFY_REFRESH = 0x01;

    /**
     * 刷新完成
     */
    protected static final int MSG_RELOAD_DONE = 0x02;

    /**
     * 消息提示
     */
    protected static final int MSG_SHOW_TIP = 0x03;

    /**
     * 点赞请求
     */
    protected static final int MSG_PARISE = 0x04;

    /**
     * 刷新成功-up
     */
    protected static final int MSG_REFRESH_UP_OK = 0X0A;

    /**
     * 刷新成功-down
     */
    protected static final int MSG_REFRESH_DOWN_OK = 0X0B;

    /**
     * 刷新失败
     */
    protected static final int MSG_REFRESH_DONE_ERROR = 0X0C;

    /**
     * 删除结果请求码
     */
    public static final int REQ_CODE_DELETEED = 9999;

    /**
     * 标题
     */
    private TitleModule titleModule;

    /**
     * 列表
     */
    private PullToRefreshListView pullToRefreshListView;

    /**
     * 列表内容
     */
    private ListView listView;

    /**
     * 列表头部
     */
    private View headView;

    /**
     * 空提示
     */
    private View emptyTipView;

    /**
     * 当前用户ID
     */
    private int selfID = 0;

    /**
     * 展示的数据
     */
    private List<ShareCircleEntity> mData = new ArrayList<ShareCircleEntity>();

    /**
     * 列表适配器
     */
    private CircleMainAdapter circleAdapter;

    /**
     * Starts this screen from the caller with an explicit Intent that carries no extras;
     * everything shown is loaded in onCreate.
     */
    public static void actionLuanch(Activity context) {
        context.startActivity(new Intent(context.getBaseContext(), ShareMainActivity.class));
    }

    /**
     * Order matters here: headView is inflated before showEmptyView and initUserInfo because both
     * look up views inside it, and it is added as a header before setAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_layout_new);
        initTitle();

        pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.act_list);
        pullToRefreshListView.setShowIndicator(false);
        // Starts with pull-down only; UIHandler switches to BOTH once a loaded list shows that
        // older entries still exist.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        listView = pullToRefreshListView.getRefreshableView();
        // Passing listView as parent with attachToRoot false resolves the header's layout params
        // while leaving the attaching to addHeaderView.
        headView = LayoutInflater.from(this).inflate(R.layout.header_circle, listView, false);
        showEmptyView(false);
        listView.addHeaderView(headView);
        circleAdapter = new CircleMainAdapter(this, listView, this);
        // Whenever the adapter reports its shown size, a size of 0 reveals the empty hint inside
        // the header, and any other size hides it.
        circleAdapter.setOnCircleSizeListener(new CircleMainAdapter.OnCircleShowChangeListener() {
            @Override
            public void OnCircleShowDataChange(int curSize) {
                showEmptyView(0 == curSize);
            }
        });

        listView.setAdapter(circleAdapter);
        // This separate empty text is hidden from the start; only the header hint is toggled by
        // showEmptyView.
        emptyTipView = findViewById(R.id.empty_tip_txt);
        emptyTipView.setVisibility(View.GONE);
        initUserInfo();
        registerPushReciver();
        // true shows a wait dialog, which is dismissed in the MSG_REFRESH_*_OK branch of
        // UIHandler.
        loadData(true);

        /* 注册监听push */
        registerPushReciver();

        /*清除推送*/
        ConfigRuntime.getInstance().configCirclePush(this, false);
    }

    /**
     * @Description 初始化标题
     */
    private void initTitle() {
        // setEvent(this) routes title clicks to onClick, where the left layout closes the screen
        // and the right one opens publishing.
        titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, true);
        titleModule.setActionTitle(getString(R.string.circle_title));
        titleModule.setActionLeftIcon(R.drawable.icon_back);
        titleModule.setActionRightIcon(R.drawable.icon_share_write);
        titleModule.setEvent(this);

    }

    /***
     * 初始化用户信息， 当前用户信息
     **/
    private void initUserInfo() {
        // All three views live in the inflated header, so this must run after headView exists.
        TextView name = (TextView)headView.findViewById(R.id.name);
        HeadView photoView = (HeadView)headView.findViewById(R.id.head);
        ImageView bgView = (ImageView)headView.findViewById(R.id.img_bg);
        // A click on the head photo goes to onClick, which opens the current user's own share
        // list.
        photoView.setOnClickListener(this);

        name.setText(ServiceManager.getInstance().getIAuthService().getSelfName());

        MediaFileHelper mMediaFileHelper = new MediaFileHelper(this);

        // The head is drawn from the self id plus the nick that the friend service holds for that
        // same id.
        photoView.updateHead(ServiceManager.getInstance().getIAuthService().getSelfId(), ServiceManager
            .getInstance().getIFriendService().getUserNick(ServiceManager.getInstance().getIAuthService().getSelfId()), false, false);
        String bgFileName = ServiceManager.getInstance().getIAuthService().getSelfInfo().getdetailBGFileId();
        // The background is only loaded when the self info has a non-empty file id; otherwise the
        // layout's own image stays.
        if (!TextUtils.isEmpty(bgFileName)) {
            mMediaFileHelper.showImgFile(bgFileName, 1, bgView, false);
        }
    }

    /**
     * @param isShowWaitDialog
     * @Description 加载数据
     */
    private void loadData(boolean isShowWaitDialog) {
        if (isShowWaitDialog) {
            showProgress(getString(R.string.load_wait));
        }
        // selfID is cached here and reused by both pull handlers, so it must be set before any
        // pull can fire.
        selfID = ServiceManager.getInstance().getIAuthService().getSelfId();
        // The leading 1 is passed the same way as in both pull requests, and results come back
        // through callback.
        ServiceManager.getInstance().getICircleService().loadShareListShow(1, selfID, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_img_event_layout) {
            finish();
        } else if (id == R.id.right_img_event_layout) {
            try {
                // The publish screen is resolved by class name at run time; if the class can't be
                // loaded, the exception is printed and nothing opens.
                Intent intent = new Intent(this, Class.forName("com.dravivan.mainPro.ui.pub.PublishActivity"));
                intent.putExtra("PUB_TYPE", 70);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.head) {
            ShareListActivity.actionLunch(this, ServiceManager.getInstance().getIAuthService().getSelfId());
        }
    }

    /**
     * Handles pushes for service 34 only. Each branch either edits a matching entry in place and
     * posts MSG_NOTIFY_REFRESH so the adapter redraws on the main thread, or forwards the payload
     * to UIHandler.
     */
    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        LogUtil.printInfo(TAG, "notify  serviceId:" + serviceId + "  notifyId:" + notifyId);

        switch (serviceId) {
        case 34:
            switch (notifyId) {
            // The like count is always copied. The current user's like flag changes only when the
            // push's user is the current user: type 3 sets it to liked and any other type sets it
            // to not liked. For example, a type-3 push from another user updates only the count.
            case 2228232:
                Parise parise = (Parise)object;
                ShareCircleEntity entry = findShareEntry(parise.getShareId());
                if (entry != null) {
                    entry.setzCount(parise.getPariseCount());
                    if (parise.getType() == 3) {
                        if (parise.getUserId() == ServiceManager.getInstance().getIAuthService().getSelfId()) {
                            entry.setFlagPariseme(ShareCircleEntity.PariseStatus.STATUS_PARISED);
                        }
                    } else {
                        if (parise.getUserId() == ServiceManager.getInstance().getIAuthService().getSelfId()) {
                            entry.setFlagPariseme(ShareCircleEntity.PariseStatus.STATUS_NO_PARISED);
                        }
                    }
                }
                // The refresh is posted even when no entry matches; it only redraws.
                UIHandler.obtainMessage(MSG_NOTIFY_REFRESH).sendToTarget();
                break;
            case 572663297:
                // The payload is a Pair of share id and the new maximum comment index.
                Pair pair = (Pair)object;
                ShareCircleEntity commentEntry = findShareEntry(pair.first.toString());
                if (commentEntry != null) {
                    commentEntry.setCommentMaxIndex((Integer)pair.second);
                }
                UIHandler.obtainMessage(MSG_NOTIFY_REFRESH).sendToTarget();
                break;
            case 2233089:
                // The message's what is the notify id itself, so the 2233089 branch of UIHandler
                // receives the entry.
                Message msg = UIHandler.obtainMessage(notifyId);
                msg.obj = object;
                msg.sendToTarget();
                break;
            case 2228234:
                // The delete push carries only the circle id; updateCircleDelFlag does its own hop
                // to the UI thread.
                String circleId = (String)object;
                updateCircleDelFlag(circleId);
                break;
            }
            break;
        }
    }

    /**
     * Linear scan that returns the first entry whose circle id equals shareId, or null when none
     * does; shareId must not be null because equals is called on it.
     */
    private ShareCircleEntity findShareEntry(String shareId) {
        ShareCircleEntity ret = null;
        for (int i = 0; i < mData.size(); i++) {
            if (shareId.equals(mData.get(i).getCircleId())) {
                ret = mData.get(i);
                break;
            }
        }
        return ret;
    }

    /**
     * Routes results of requests made with this as callback. List results become UIHandler
     * messages that carry either the list or the error code boxed as an Integer.
     */
    @Override
    public void callback(Object object, int serviceId, int funcId, int errorDesc) {
        LogUtil.printInfo(TAG, "callback  serviceId:" + serviceId + "  funcId:" + funcId);
        switch (serviceId) {
        case 34:
            switch (funcId) {
            case 2228230:
            case 2228231:
                // Both ids pass the circle id; the adapter's in-progress mark is set whatever
                // errorDesc is.
                procPariseEventStatus((String)object);
                break;
            case 2228248:
                processCircleJuBao(errorDesc);
                break;
            case 2228238:
                processCircleContent(object, errorDesc);
                break;
            case 2228226:
                // A null object is kept as null rather than becoming the text "null".
                processDelCircle(object != null ? object.toString() : null, errorDesc);
                break;
            // 2234115 and 2234117 append older entries (DOWN_OK), while 2234112 and 2234114
            // prepend newer ones (UP_OK). Only 2234115 and 2234112 check errorDesc.
            case 2234115:
                if (0 == errorDesc) {
                    Message msg = UIHandler.obtainMessage(MSG_REFRESH_DOWN_OK);
                    msg.obj = object;
                    msg.sendToTarget();
                } else {
                    Message msg = UIHandler.obtainMessage(MSG_REFRESH_DONE_ERROR);
                    msg.obj = Integer.valueOf(errorDesc);
                    msg.sendToTarget();
                }
                break;
            case 2234112:
                if (0 == errorDesc) {
                    Message msg = UIHandler.obtainMessage(MSG_REFRESH_UP_OK);
                    msg.obj = object;
                    msg.sendToTarget();
                } else {
                    Message msg = UIHandler.obtainMessage(MSG_REFRESH_DONE_ERROR);
                    msg.obj = Integer.valueOf(errorDesc);
                    msg.sendToTarget();
                }
                break;
            case 2234114: {
                Message msg = UIHandler.obtainMessage(MSG_REFRESH_UP_OK);
                msg.obj = object;
                msg.sendToTarget();
                break;
            }
            case 2234117:
                Message msg = UIHandler.obtainMessage(MSG_REFRESH_DOWN_OK);
                msg.obj = object;
                msg.sendToTarget();
                break;
            }
            break;

        default:
            break;
        }
    }

    /**
     * @Description 注册监听推送
     */
    private void registerPushReciver() {
        // Registers the four push ids handled in notify; unRegisterPushReciver must list the same
        // ids.
        ServiceManager.getInstance().getICircleService().registNotifier(2228232, this);
        ServiceManager.getInstance().getICircleService().registNotifier(572663297, this);
        ServiceManager.getInstance().getICircleService().registNotifier(2233089, this);
        ServiceManager.getInstance().getICircleService().registNotifier(2228234, this);
    }

    /**
     * @Description 取消监听推送
     */
    private void unRegisterPushReciver() {
        ServiceManager.getInstance().getICircleService().unRegistNotifier(2228232, this);
        ServiceManager.getInstance().getICircleService().unRegistNotifier(572663297, this);
        ServiceManager.getInstance().getICircleService().unRegistNotifier(2233089, this);
        ServiceManager.getInstance().getICircleService().unRegistNotifier(2228234, this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the four push ids and asks the circle service to clear its callbacks before
        // the activity is torn down.
        unRegisterPushReciver();
        ServiceManager.getInstance().getICircleService().clearCallBack();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops any playback in the adapter when the screen leaves the foreground.
        if (null != circleAdapter) {
            circleAdapter.stopPlay();
        }
        super.onPause();
    }

    /**
     * @param upOrDown
     * @return
     * @Description 获取时间戳
     */
    private int obtainTimeStamp(int upOrDown) {
        // Picks the reference index for a pull. An empty list gives 0, 1 gives the largest index
        // and 2 the smallest; any other value gives 0. For indexes 12, 9 and 7, a pull-down sends
        // 12 and a pull-up sends 7.
        int idx = 0;
        if (null == mData || mData.isEmpty()) {
            return idx;
        }
        if (1 == upOrDown) {
            LogUtil.d(TAG, "pull-to-refresh");
            idx = getMaxIndex(mData);  /*下拉，获取最大值*/
        } else if (2 == upOrDown) {
            LogUtil.d(TAG, "pull-to-load-more");
            idx = getMinIndex(mData);  /*上拉，获取最小值*/
        }
        LogUtil.d(TAG, "idx = " + idx);
        return idx;
    }

    /**
     * @param mData
     * @return
     * @Description 获取最大值
     */
    private int getMaxIndex(List<ShareCircleEntity> mData) {
        // Starts at 0, so an empty list or one whose indexes are all 0 or less returns 0.
        int index = 0;
        for (ShareCircleEntity entity : mData) {
            if (entity.getIndex() > index) {
                index = entity.getIndex();
            }
        }
        return index;
    }

    /**
     * @param mData
     * @return
     * @Description 获取最小值
     */
    private int getMinIndex(List<ShareCircleEntity> mData) {
        // Starts at Integer.MAX_VALUE, which an empty list would return; obtainTimeStamp never
        // calls this with an empty list.
        int index = Integer.MAX_VALUE;
        for (ShareCircleEntity entity : mData) {
            if (entity.getIndex() < index) {
                index = entity.getIndex();
            }
        }
        return index;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down sends the newest index so the service can return newer entries; the reply
        // reaches callback and then UIHandler.
        ServiceManager.getInstance().getICircleService().onPullToRefreshUp(1, selfID, obtainTimeStamp(1), this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up sends the oldest index so the service can return older entries to append.
        ServiceManager.getInstance().getICircleService().onPullToRefreshDown(1, selfID, obtainTimeStamp(2), this);
    }

    /**
     * @param circleId
     * @param flag
     * @Description 设置是否给点赞
     */
    private void updateFlagPariseMe(String circleId, int flag) {
        // Sets the like flag on the first non-null entry with the given id and resubmits the list
        // to the adapter only when one matched.
        if (mData == null || circleId == null || circleAdapter == null) {
            return;
        }

        boolean isNeedNotify = false;
        for (ShareCircleEntity circle : mData) {
            if (circle == null) {
                continue;
            }

            if (circleId.equals(circle.getCircleId())) {
                circle.setFlagPariseme(flag);
                isNeedNotify = true;
                break;
            }
        }

        if (isNeedNotify) {
            circleAdapter.setDataSource(mData);
        }
    }

    /**
     * @param circleId
     * @Description 点赞
     */
    private void procPariseEventStatus(final String circleId) {
        // Posts to the UI thread and marks the adapter's in-progress state for this circle as
        // true; a null id does nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (circleAdapter != null && circleId != null) {
                    circleAdapter.setPariseProcStatus(circleId, true);
                }
            }
        });
    }

    /**
     * @param circleId
     * @param errcode
     * @Description 删除听说读内容
     */
    private void processDelCircle(final String circleId, final int errcode) {
        // On code 0 this shows the success tip and marks the entry deleted; any other code shows
        // the error string for that code.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errcode == 0) {
                    showTip(getString(R.string.str_del_ok));
                    updateCircleDelFlag(circleId);
                } else {
                    showTip(ResourceUtil.getErrorString(errcode));
                }
            }
        });
    }

    /**
     * @param circleId
     * @Description 删除听说读内容
     */
    private void updateCircleDelFlag(final String circleId) {
        // Entries are flagged deleted, not removed from mData, so their indexes still count in
        // obtainTimeStamp and checkShowData. Reached from the delete push, the delete result and
        // onActivityResult.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mData == null || circleId == null || circleAdapter == null) {
                    return;
                }

                boolean isNeedNotify = false;
                ShareCircleEntity circle;
                for (int i = 0; i < mData.size(); i++) {
                    circle = mData.get(i);

                    if (circle == null) {
                        continue;
                    }

                    if (circleId.equals(circle.getCircleId())) {
                        circle.setFlagDelete(ShareCircleEntity.DeleteStatus.STATUS_DELETED);
                        isNeedNotify = true;
                        // If the entry being deleted is the one playing, playback is stopped so it
                        // doesn't keep going for a hidden item.
                        if (circleAdapter != null && circleAdapter.isPlaying(circleId)) {
                            circleAdapter.stopPlay();
                        }
                        break;
                    }
                }

                if (isNeedNotify) {
                    circleAdapter.setDataSource(mData);
                }
            }
        });
    }

    /**
     * On success the object is a Pair of circle id and new content, stored on the first matching
     * entry. On failure the object is treated as the circle id and the adapter's status for it is
     * set to false.
     */
    private void processCircleContent(final Object object, final int errcode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errcode == 0) {
                    Pair pair = (Pair)(object != null ? object : null);
                    String circleId = pair.first.toString();
                    String content = pair.second.toString();
                    if (mData == null || circleId == null || circleAdapter == null) {
                        return;
                    }

                    boolean isNeedNotify = false;
                    for (ShareCircleEntity circle : mData) {
                        if (circle == null) {
                            continue;
                        }

                        if (circleId.equals(circle.getCircleId())) {
                            circle.setpContent(content);
                            isNeedNotify = true;
                            break;
                        }
                    }

                    if (isNeedNotify) {
                        circleAdapter.setDataSource(mData);
                    }
                } else {
                    String circleId = (String)object;
                    circleAdapter.setStatus(circleId, false);
                }
            }
        });
    }

    /**
     * @param errcode
     * @Description 举报
     */
    private void processCircleJuBao(final int errcode) {
        // Report results only show a tip: a success text for code 0, otherwise the error string
        // for that code.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errcode == 0) {
                    showTip(getString(R.string.str_share_report_ok));
                } else {
                    showTip(ResourceUtil.getErrorString(errcode));
                }
            }
        });
    }

    /**
     * UI消息处理
     **/
    private Handler UIHandler = new Handler() {

        // The Handler is created while the activity is being built, so its messages are handled on
        // the main thread; this is the only place list results change mData.
        @Override
        public void handleMessage(Message msg) {
            List<ShareCircleEntity> tData;
            if (MSG_NOTIFY_REFRESH == msg.what) {/*刷新列表*/
                if (circleAdapter != null) {
                    circleAdapter.notifyDataSetChanged();
                }
            } else if ((MSG_REFRESH_DOWN_OK == msg.what || MSG_REFRESH_UP_OK == msg.what)) {/*list ok*/
                // Closes the refresh header only when a pull started the request; the first load
                // has none to close.
                if (null != pullToRefreshListView && pullToRefreshListView.isRefreshing()) {
                    pullToRefreshListView.onRefreshComplete();
                }

                tData = (List<ShareCircleEntity>)msg.obj;

                // For newer results the circle push state is cleared, and checkShowData may empty
                // mData first when the new page doesn't join the shown one.
                if (MSG_REFRESH_UP_OK == msg.what) {
                    ConfigRuntime.getInstance().configCirclePush(ShareMainActivity.this, false);
                    checkShowData(mData, tData);
                }

                LogUtil.d("add size = " + tData.size());
                // Entries already shown are dropped from tData before merging, so each entry
                // appears once in mData.
                checkMultiData(tData);

                // Older pages go to the end and newer pages go to the front, keeping newest first.
                if (msg.what == MSG_REFRESH_DOWN_OK) {
                    mData.addAll(tData);
                } else {
                    mData.addAll(0, tData);
                }
                if (null != circleAdapter) {
                    circleAdapter.setDataSource(mData);
                }

                /* 最后一条索引为1时没有更多数据 */
                if (!mData.isEmpty() && 1 != mData.get(mData.size() - 1).getIndex()) {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                dismissProgress();
            } else if (MSG_REFRESH_DONE_ERROR == msg.what) {/*list error*/
                if (null != pullToRefreshListView && pullToRefreshListView.isRefreshing()) {
                    pullToRefreshListView.onRefreshComplete();
                }
                // For this message, obj is always the boxed error code set in callback.
                Integer rspCode = (Integer)msg.obj;
                showTip(ResourceUtil.getErrorString(rspCode));
            } else if (MSG_SHOW_TIP == msg.what) {
                // obj holds a string resource id as text, which is parsed back into an int for
                // getString.
                String showStr = msg.obj.toString();
                showTip(getString(Integer.valueOf(showStr)));
            } else if (MSG_SHOW_TIP == msg.what) {
                int i = mData.indexOf(msg.obj);
                if (-1 != i){
                    mData.remove(i);
                }
                mData.add(0, (ShareCircleEntity)msg.obj );
                circleAdapter.setDataSource(mData);
            } else if (msg.what == 2233089) {  /*接收到push*/
                int i = mData.indexOf(msg.obj);
                if (-1 == i){
                    mData.add(0, (ShareCircleEntity)msg.obj );
                    circleAdapter.setDataSource(mData);
                }
            }
        }
    };

    /**
     * Removes from tData each entry that mData already contains and passes the incoming positive
     * getIndex() to setShareIndex on the kept entry. i only advances when nothing was removed. For
     * example, mData {A(5)} and tData {A(6), B(4)} leave tData {B}, with A given 6. When mData is
     * empty, nothing is removed.
     */
    private void checkMultiData(List<ShareCircleEntity> tData) {
        if (tData == null || mData.isEmpty()) {
            return;
        }

        int itemIndex;
        for (int i = 0; i < tData.size();) {
            ShareCircleEntity content = tData.get(i);
            if (mData.contains(content)) {
                tData.remove(i);
                itemIndex = mData.indexOf(content);
                if (itemIndex != -1) {
                    if (content.getIndex() > 0) {
                        mData.get(itemIndex).setShareIndex(content.getIndex());
                    }
                }
            } else {
                i++;
            }
        }
    }

    private void checkShowData(List<ShareCircleEntity> uiData, List<ShareCircleEntity> rspData) {
        if (rspData == null || rspData.isEmpty() || uiData == null || uiData.isEmpty()) {
            return;
        }

        // Finds the smallest index in the response and the largest index shown, and compares the
        // two.
        int rspMinIndex = Integer.MAX_VALUE;
        int uiMaxIndex = 0;
        for (ShareCircleEntity rsp : rspData) {
            if (rsp.getIndex() < rspMinIndex) {
                rspMinIndex = rsp.getIndex();
            }
        }

        for (ShareCircleEntity show : uiData) {
            if (show.getIndex() > uiMaxIndex) {
                uiMaxIndex = show.getIndex();
            }
        }

        // For example, a shown maximum of 10 and a response minimum of 12 differ by 2, so the
        // shown list is cleared and the response replaces it; a minimum of 11 keeps it.
        if (rspMinIndex - uiMaxIndex > 1) {
            uiData.clear();
        }
    }

    /**
     * Nothing is reloaded on resume; the list changes only through pulls, pushes and service
     * results.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * @param isShow
     * @Description 设置“朋友动态空”的显示
     */
    private void showEmptyView(boolean isShow) {
        // Toggles the hint inside the header, which is why headView must be inflated before the
        // first call.
        View emptyView = headView.findViewById(R.id.circle_empty_tip);
        if (isShow) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9999 matches REQ_CODE_DELETEED; the returned "shareId" extra marks that entry deleted,
        // and resultCode isn't checked.
        if (requestCode == 9999 && data != null) {
            String circleId = data.getStringExtra("shareId");
            updateCircleDelFlag(circleId);
        }
    }
}
