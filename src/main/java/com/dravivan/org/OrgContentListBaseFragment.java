/*
 * Base fragment that shows an organization's content items in a pull-to-refresh list, loading them
 * through the organize service and holding them in mData. Service results arrive on mCallBack and
 * pushed items on notify(); both are turned into Messages for UIHandler, so every change to mData
 * happens on the handler's thread, after which onDataLoadOk sorts the list and toggles the empty
 * tip. The mIsHistory and mIsPopPush flags choose which load and paging calls run and which
 * notifier id is registered, while mIsInFrontPage and mIsPopPush switch pulling off. setOrgParams,
 * setInFrontPage and addLogoHead must be called before onCreateView, since view setup and the
 * first load read those fields. Subclasses supply the adapter, download handling and optional item
 * clicks.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.org.OrganizeContentTable;
import com.dravivan.basePro.service.database.org.OrganizePopContentTable;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ComponentUtil;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.TitleModule;
import com.dravivan.org.publishedit.PublishEditActivity;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description
 * 机构内容列表BaseFragment
 */
public abstract class OrgContentListBaseFragment extends BaseFragment
        implements PullToRefreshBase.OnRefreshListener2<ListView>, JBusiNotifier,View.OnClickListener {

    private static final String TAG = OrgContentListBaseFragment.class.getSimpleName();

    /**
     * Request codes for startActivityForResult; only REQ_ORG_DETAIL is acted on in
     * onActivityResult, where publish permission is read again.
     */
    public static final int REQ_ORG_DETAIL = 993;
    public static final int REQ_CONTENT_DETAIL = 995;
    public static final int REQ_PUBLISH = 996;

    /**
     * Intent extra keys used when starting a publish screen: WORK_ID carries orgId and PUB_TYPE is
     * always sent as 81 from onClick.
     */
    public static final String WORK_ID = "strWorkId";
    public static final String PUB_TYPE = "PUB_TYPE";

    /**
     * Handler what values: MOVE_BOTTOM is sent 300 ms after a non-history list is created, and
     * MSG_REFRESH_ERROR replaces any callback result whose errorDesc is non-zero.
     */
    public static final int MOVE_BOTTOM = 994;
    protected static final int MSG_REFRESH_ERROR = 1015;

    /**标题栏*/
    protected TitleModule titlemodule;

    /**
     * The ListView inside pullToRefreshListView; the adapter and the optional logo header are
     * attached to it.
     */
    protected ListView listView;

    /**当前是否是历史列表*/
    protected boolean mIsHistory;

    /**是否是弹出消息*/
    private boolean mIsPopPush;

    /**
     * Its mode is recomputed after each load: pull-up is offered only while the last item's index
     * is not 1, and pulling is disabled in front-page or pop-push use.
     */
    protected PullToRefreshListView pullToRefreshListView;

    protected TextView emptyView;

    /**数据列表*/
    protected List<OrganizeContent> mData = new ArrayList<>();

    /**
     * Set by setOrgParams; key for every load, status update and table lookup, and notifications
     * for other organizations are dropped in notify.
     */
    protected String orgId;

    /**
     * Shown as the title text and handed to the content detail screen by subclasses.
     */
    protected String orgName;

    /**是否需要添加头部*/
    protected boolean homeLogo;

    /**机构类型*/
    protected int orgType;

    /**是否拥有发布权限*/
    protected boolean canPub;

    /**
     * Publish entry, shown only when canPub is true and always hidden in the isYueyun build.
     */
    protected View publishView;

    /**
     * Bottom bar whose visibility is set only in the isYueyun build, depending on the host
     * activity.
     */
    protected View bottomButtons;

    /**
     * Bottom bar buttons; each click is routed to onClick.
     */
    protected View orgPublish;
    protected View orgInteraction;
    protected View orgDeatil;
    protected View bottomDivider;

    /**是否在首页*/
    protected boolean mIsInFrontPage = false;

    /**
     * Created with no Looper argument, so it runs on the thread that constructs the fragment;
     * messages use the same what value as the service function or notify id they came from.
     */
    private Handler UIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Replaces an item already in mData (matched through equals by indexOf) with the
                // new instance at the end; onDataLoadOk then re-sorts, so its final place comes
                // from its timestamp.
                case 2097158:
                    int index = mData.indexOf(msg.obj);
                    if (-1 != index) {
                        mData.remove(index);
                    }
                    mData.add((OrganizeContent)msg.obj);
                    onDataLoadOk(mData);
                    break;
                // Adds a pushed item only when no equal item is present, so a repeated
                // notification does not duplicate a row.
                case 2098689:
                    int isContain = mData.indexOf(msg.obj);
                    if (-1 == isContain) {
                        mData.add((OrganizeContent)msg.obj);
                        onDataLoadOk(mData);
                    }
                    break;
                // A first or appended page is added as is, without the duplicate check used by the
                // prepend cases; updateRefresh then picks the pull mode from the new last item.
                case 538970113:
                    mData.addAll((List<OrganizeContent>)msg.obj);
                    updateRefresh(mData);
                    onDataLoadOk(mData);
                    endRefresh();
                    break;

                case 538970115:
                    mData.addAll((List<OrganizeContent>)msg.obj);
                    updateRefresh(mData);
                    onDataLoadOk(mData);
                    endRefresh();
                    break;

                // Items already shown are removed from results first, then the rest inserted at
                // position 0; for example mData [A,B] with results [B,C] becomes [C,A,B] before
                // sorting.
                case 538970114:
                    List<OrganizeContent> results = (List<OrganizeContent>)msg.obj;
                    checkMultiData(results);
                    mData.addAll(0,results);
                    onDataLoadOk(mData);
                    endRefresh();
                    break;
                case 538970116:
                    // As in the case above, items already shown are dropped before the prepend.
                    results = (List<OrganizeContent>)msg.obj;
                    checkMultiData(results);
                    mData.addAll(0, results);
                    onDataLoadOk(mData);
                    endRefresh();
                    break;

                // On a failed request the spinner stops and the current data is shown again, so
                // the empty tip still matches mData.
                case MSG_REFRESH_ERROR:
                    endRefresh();
                    onDataLoadOk(mData);
                    break;
                case MOVE_BOTTOM:
                    moveToBottom();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hook for the delayed MOVE_BOTTOM message; empty here, subclasses scroll the list.
     */
    protected void moveToBottom() {
    }

    private MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {
        @Override
        public void onFileDownload(MediaFileHelper.UiParams obj) {
            OrgContentListBaseFragment.this.onFileDownload(obj);
        }
    };

    protected abstract void onFileDownload(MediaFileHelper.UiParams obj);



    /**
     * Hands results to UIHandler instead of touching mData or views directly; only serviceId 32
     * and the listed funcIds are forwarded, with the result object carried in msg.obj.
     */
    protected JBusiCallback mCallBack = new JBusiCallback() {
        @Override
        public void callback(Object object, int serviceId, int funcId, int errorDesc) {
            LogUtil.printInfo(TAG, "callback  serviceId:" + serviceId+ "  funcId:"+funcId);
            if (serviceId == 32) {
                switch (funcId) {
                    case 538970114:
                    case 538970113:
                    case 538970115:
                    case 538970116:
                    case 2097160:
                        Message msg = null;
                        // A non-zero errorDesc turns any of these into MSG_REFRESH_ERROR, so the
                        // handler ends the refresh without reading a list.
                        if(errorDesc == 0){
                            msg = UIHandler.obtainMessage(funcId);
                            msg.obj = object;
                        }else{
                            msg = UIHandler.obtainMessage(MSG_REFRESH_ERROR);
                            msg.obj = errorDesc;
                        }
                        msg.sendToTarget();
                        break;
                }
                return;
            }
        }
    };


    /**
     * Removes in place each entry of data that equals one already in mData; i advances only when
     * nothing was removed, because a removal shifts the next item into slot i. Null data or an
     * empty mData leaves data untouched.
     */
    private void checkMultiData(List<OrganizeContent> data) {
        if (data != null && !mData.isEmpty()) {
            for (int i = 0; i < data.size(); ) {
                OrganizeContent contents = data.get(i);
                if (mData.contains(contents)) {
                    data.remove(i);
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * Chooses the pull mode from the last item in mData: an empty list or a last index of 1 allows
     * only pull-from-start, anything else both directions, and front-page or pop-push use
     * overrides either with DISABLED. Example: last index 5 gives BOTH, last index 1 gives
     * PULL_FROM_START.
     */
    private void updateRefresh(List<OrganizeContent> mData) {
        if (mData.isEmpty() || 1 == mData.get(mData.size() - 1).getIndex()) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            if (isNotNeedRefresh()) {
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        } else {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            if (isNotNeedRefresh()) {
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    }

    /**
     * True on the front page or for pop-push content; both keep pulling off.
     */
    private boolean isNotNeedRefresh() {
        return mIsInFrontPage || mIsPopPush;
    }

    /**
     * Stops the spinner if one is showing, then applies the same mode choice as updateRefresh to
     * the now sorted mData, so every load path ends with a mode that fits the data.
     */
    private void endRefresh() {
        if (pullToRefreshListView != null
                && pullToRefreshListView.isRefreshing()) {
            pullToRefreshListView.onRefreshComplete();
        }
        if (mData.isEmpty() || 1 == mData.get(mData.size() - 1).getIndex()) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            if (isNotNeedRefresh()) {
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        } else {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            if (isNotNeedRefresh()) {
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    }

    /**
     * Order matters: mIsPopPush is read from the host intent before initTitle and initViews use
     * it, and initData starts the first load after the adapter is attached. Non-history lists
     * listen for notify id 2097158 and schedule MOVE_BOTTOM; history lists listen for 2098689.
     * Both ids are unregistered in onDestroy.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.org_conlist_base, container, false);
        mIsPopPush = getActivity().getIntent().getBooleanExtra("IS_POP_PUSH", false);
        initTitle(root);
        initViews(root,inflater);
        initData();
        if(!mIsHistory){
            ServiceManager.getInstance().getIOrganizeService().registNotifier(2097158, this);
            UIHandler.sendEmptyMessageDelayed(MOVE_BOTTOM, 300);
        }else{
            ServiceManager.getInstance().getIOrganizeService().registNotifier(2098689, this);
        }
        return root;
    }

    /**
     * Takes effect only when called before onCreateView, since initViews is where the logo header
     * is added.
     */
    public void addLogoHead() {
        this.homeLogo = true;
    }

    /**
     * The title bar is hidden on the front page but still set up; the right icon opens
     * organization details, or shows a more icon for pop-push content, and setEvent passes this
     * fragment as the click listener.
     */
    private void initTitle(View rootView){
        titlemodule = new TitleModule(rootView.findViewById(R.id.title_container));
        if (mIsInFrontPage) {
            rootView.findViewById(R.id.title_container).setVisibility(View.GONE);
        }
        titlemodule.setActionTitle(orgName);
        titlemodule.setActionLeftIcon(R.drawable.icon_back);
        if (!mIsPopPush) {
            titlemodule.setActionRightIcon(R.drawable.icon_org_to_detail);
        }else {
            titlemodule.setActionRightIcon(R.drawable.more);
        }
        titlemodule.setEvent(this);
    }

    /**
     * Mode starts as BOTH and is forced to DISABLED at the end when pulling is not needed;
     * checkPublishPermission runs only after every view it toggles has been found. next_item and
     * img_btn both start publishing in onClick.
     */
    private void initViews(View rootView, LayoutInflater inflater){
        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.act_list);
        pullToRefreshListView.setShowIndicator(false);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(this);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setAdapter(obtainAdapter());
        if(this.homeLogo){
            View head = inflater.inflate(R.layout.layout_home_logo,null,false);
            listView.addHeaderView(head);
        }
        emptyView = ((TextView) rootView.findViewById(R.id.empty_tip_txt));

        publishView = rootView.findViewById(R.id.next_item);
        publishView.setOnClickListener(this);
        (rootView.findViewById(R.id.img_btn)).setOnClickListener(this);

        bottomButtons = rootView.findViewById(R.id.bottom_buttons);
        bottomButtons.setOnClickListener(this);
        bottomDivider = rootView.findViewById(R.id.bottom_divider);
        orgPublish = rootView.findViewById(R.id.org_publish);
        orgPublish.setOnClickListener(this);
        orgInteraction = rootView.findViewById(R.id.org_interaction);
        orgInteraction.setOnClickListener(this);
        orgDeatil = rootView.findViewById(R.id.org_detail);
        orgDeatil.setOnClickListener(this);
        rootView.findViewById(R.id.img_btn).setOnClickListener(this);

        checkPublishPermission();
        setItemEvent();

        if(isNotNeedRefresh()){
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * In the isYueyun build the publish entry is hidden and the bottom bar shows only when the
     * host is OrgContentListActivity; otherwise visibility follows updatePubPermission.
     */
    private void checkPublishPermission(){
        if(ProductConfig.isYueyun()){
            publishView.setVisibility(View.GONE);
            if(getActivity() instanceof OrgContentListActivity) {
                bottomButtons.setVisibility(View.VISIBLE);
            }else{
                bottomDivider.setVisibility(View.GONE);
                bottomButtons.setVisibility(View.GONE);
            }
        }else{
            updatePubPermission();
        }
    }

    /**
     * Skipped on the front page and for pop-push content, leaving publishView as laid out.
     * Otherwise canPub is refreshed from the stored organization, keeping its previous value when
     * no row is found, and publishView is shown or hidden to match.
     */
    protected void updatePubPermission(){
        //首页or弹出的历史消息
        if(mIsInFrontPage || mIsPopPush){
            LogUtil.d(TAG, "mIsInFrontPage " + mIsInFrontPage);
        }else {
            /* 更新公众号发布权限*/
            OrganizeEntry oe = OrganizeTable.getInstance().queryOrgainze(orgId);
            LogUtil.printInfo(TAG, "checkPublishPermission orgId:" + orgId + "  org:" + oe);
            if (oe != null) {
                canPub = oe.canPub();
            }

            if (canPub) {
                publishView.setVisibility(View.VISIBLE);
            } else {
                publishView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets this organization's content status to 1 in the table for the list type, pop-push or
     * regular, then starts the first load.
     */
    private void initData(){

        if (mIsPopPush) {
            OrganizePopContentTable.getInstance().updateContentStatus(orgId, 1);
        } else {
            OrganizeContentTable.getInstance().updateContentStatus(orgId, 1);
        }

        loadData(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_img_event_layout) {

            Activity ack = getActivity();
            if (ack != null) {
                ack.finish();
            }

        }else if (v.getId() == R.id.right_img_event_layout) {
            // The right title icon opens details for a result under REQ_ORG_DETAIL, except for
            // pop-push content, where chat settings open instead.
            if (!mIsPopPush) {
                OrgDetailActivity.actionLuanch(getActivity(), orgId, REQ_ORG_DETAIL);
            } else {
                ComponentUtil.startChatboxSettingComponent(getActivity(), 11);
            }
        }else if(v.getId() == R.id.next_item||v.getId() == R.id.img_btn) {

            // In the isKCB build the publish screen is looked up by class name at run time and
            // started for REQ_PUBLISH; if the class is missing the error is logged and nothing
            // opens.
            if(ProductConfig.isKCB()){
                try {
                    startActivityForResult(new Intent(getActivity(), Class.forName("com.dravivan.mainPro.ui.pub.PublishActivity"))
                            .putExtra(PUB_TYPE, 81)
                            .putExtra(WORK_ID, orgId), REQ_PUBLISH);
                } catch (ClassNotFoundException e) {
                    LogUtil.e(TAG,e);
                }
            }else {
                startActivity(new Intent(getActivity(), PublishEditActivity.class)
                        .putExtra(PUB_TYPE, 81)
                        .putExtra(WORK_ID, orgId));
            }
        }else if(v.getId() == R.id.org_publish) {
            startActivity(new Intent(getActivity(), PublishEditActivity.class)
                    .putExtra(PUB_TYPE, 81)
                    .putExtra(WORK_ID, orgId));

        }else if(v.getId() == R.id.org_interaction) {
            // The stored organization supplies the creator passed to the invite screen, or 0 when
            // no row is found.
            OrganizeEntry mEntry = OrganizeTable.getInstance().queryOrgainze(orgId);
            InviteOrgMemberUI.actionLaunch(this, orgId, null,
                    3, mEntry == null ? 0 : mEntry.getCreater());
        }else if(v.getId() == R.id.org_detail) {
            OrgDetailActivity.actionLuanch(getActivity(), orgId);
        }
    }

    /**
     * Must run before onCreateView. needReq becomes mIsHistory, which selects history loading and
     * paging, the newest-first sort and the 2098689 notifier.
     */
    protected void setOrgParams(String orgId, int orgType, String orgName, boolean needReq) {
        this.orgId = orgId;
        this.orgType = orgType;
        this.orgName = orgName;
        this.mIsHistory = needReq;
    }

    /**
     * 子类可以复写，实现item的点击事件
     */
    protected void setItemEvent() {
    }

    protected void showEmptyTip(boolean isShow) {
        emptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


    /**
     * Picks the load call by mode, history taking priority over pop-push; results reach UIHandler
     * through mCallBack.
     */
    public void loadData(boolean isShowWait) {
        if (mIsHistory) {
            ServiceManager.getInstance().getIOrganizeService()
                    .loadContentList(orgId, 1, mCallBack);
        }else  if (mIsPopPush) {
            ServiceManager.getInstance().getIOrganizeService().loadPopPushContentList(orgId, mCallBack);
        } else {
            ServiceManager.getInstance().getIOrganizeService().loadPushContentList(orgId, 1, mCallBack);
        }
    }

    /**
     * Called from initViews and again from onPause, where audio is stopped on the returned
     * adapter, so it has to give back the adapter already attached to the list.
     */
    protected abstract BaseAdapter obtainAdapter();

    /**
     * 有子类实现，业务完成后，更新UI
     */
    protected void onDataLoadOk(List<OrganizeContent> datas) {
        // Sorts mData itself rather than the datas argument, using getCompare; subclasses call
        // this first so their adapter receives the sorted list.
        Collections.sort(mData, getCompare());
        if (mData.isEmpty()) {
            emptyView.setText(getString(R.string.str_orgcontent_empty));
            showEmptyTip(true);
        }else {
            showEmptyTip(false);
        }
    }



    /**
     * Any notification for serviceId 32 first sets this organization's status to 1 in
     * OrganizeContentTable. Only the two registered notify ids are forwarded, and only when the
     * content belongs to orgId; the notify id becomes the handler's what value.
     */
    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        LogUtil.printInfo(TAG, "notify  serviceId:" + serviceId+ "  notifyId:"+notifyId);
        if (serviceId == 32) {
            OrganizeContentTable.getInstance().updateContentStatus(orgId,1);

            if (notifyId == 2097158
                    || notifyId == 2098689) {

                OrganizeContent content = (OrganizeContent)object;
                if(content == null){
                    return;
                }

                if( orgId != null && orgId.equals(content.getOrgnizeId())){

                    Message msg = UIHandler.obtainMessage(notifyId);
                    msg.obj = object;
                    msg.sendToTarget();
                }
            }

        }
    }

    /**
     * Only a return from the detail screen is handled, reading publish permission from the table
     * again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == REQ_ORG_DETAIL){
            updatePubPermission();
        }
    }

    /**
     * History lists pass the smallest index in mData as the start, pushed lists the largest; with
     * indexes 3 to 7, history passes 3 and pushed lists pass 7. An empty list yields
     * Integer.MAX_VALUE or 0 respectively.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (mIsHistory) {
            int startIndex = getMinIndex(mData);
            LogUtil.d(TAG, "onPullUpToRefresh startIndex:" + startIndex);
            ServiceManager.getInstance().getIOrganizeService()
                    .onPullContentToRefreshDown(orgId, 1,
                            startIndex, mCallBack);
        }else {
            int startIndex = getMaxIndex(mData);
            LogUtil.d(TAG, "onPullUpToRefresh startIndex:" + startIndex);
            ServiceManager.getInstance().getIOrganizeService()
                    .onPullUpPushContentToRefresh(orgId, 1,
                            startIndex, mCallBack);
        }
    }

    /**
     * Mirror of pull-up: history lists start from the largest index, pushed lists from the
     * smallest.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (mIsHistory) {
            int startIndex = getMaxIndex(mData);
            LogUtil.d(TAG, "onPullDownToRefresh startIndex:" + startIndex);
            ServiceManager.getInstance().getIOrganizeService()
                    .onPullContentToRefreshUp(orgId, 1,
                            startIndex, mCallBack);

        }else {
            int startIndex = getMinIndex(mData);
            LogUtil.d(TAG, "onPullDownToRefresh startIndex:" + startIndex);
            ServiceManager.getInstance().getIOrganizeService()
                    .onPullDownPushContentToRefresh(orgId, 1,
                            startIndex, mCallBack);
        }
    }

    /**
     * Returns 0 for an empty list or when no index is above 0.
     */
    private int getMaxIndex(List<OrganizeContent> mData){
        int max = 0;
        for (OrganizeContent entry : mData) {
            if (entry.getIndex() > max) {
                max = entry.getIndex();
            }
        }
        return max;
    }

    /**
     * Returns Integer.MAX_VALUE for an empty list.
     */
    private int getMinIndex(List<OrganizeContent> mData){
        int min = Integer.MAX_VALUE;
        for (OrganizeContent entry : mData) {
            if (entry.getIndex() < min) {
                min = entry.getIndex();
            }
        }
        return min;
    }

    /**
     * Unregisters both notifier ids whichever one was registered, and asks the service to drop
     * mCallBack.
     */
    @Override
    public void onDestroy() {
        ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(2097158, this);
        ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(2098689, this);
        ServiceManager.getInstance().getIOrganizeService().cleanCallBack(mCallBack);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        //停止播放语音
        OrgConListCivilAdapter adapter = (OrgConListCivilAdapter) obtainAdapter();
        if (adapter != null) {
            adapter.stopAudioPlay();
        }
        super.onPause();
    }

    /**
     * Must be called before onCreateView: it hides the title, disables pulling, skips the
     * permission check and sets the official adapter's hideFirst.
     */
    public void setInFrontPage() {
        mIsInFrontPage = true;
    }

    /**
     * Orders by timestamp ascending, oldest first.
     */
    Comparator<OrganizeContent> descCompare = new Comparator<OrganizeContent>() {

        @Override
        public int compare(OrganizeContent lhs, OrganizeContent rhs) {
            return (lhs.getTimeStamp() < rhs.getTimeStamp() ? -1
                    : (lhs.getTimeStamp() == rhs.getTimeStamp() ? 0 : 1));
        }
    };

    /**
     * Swaps the operands to order newest first.
     */
    Comparator<OrganizeContent> ascCompare = new Comparator<OrganizeContent>() {
        @Override
        public int compare(OrganizeContent lhs, OrganizeContent rhs) {
            return (rhs.getTimeStamp() < lhs.getTimeStamp() ? -1 : (rhs.getTimeStamp() == lhs.getTimeStamp() ? 0 : 1));
        }
    };

    /**
     * isYueyun builds and history lists get newest first; other lists get oldest first, so the
     * delayed MOVE_BOTTOM scroll lands on the newest item.
     */
    private Comparator getCompare() {
        if (ProductConfig.isYueyun()) {
            return ascCompare;
        }
        if (mIsHistory) {
            return ascCompare;
        }
        return descCompare;
    }

}
