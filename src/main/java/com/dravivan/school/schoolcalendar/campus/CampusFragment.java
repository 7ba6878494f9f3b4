/*
 * Shows a school's campus feed, grouped by content type, in a pull-to-refresh list backed by
 * CampusAdapter. On creation it builds the views and registers for three service notifications. If
 * no school is current, it picks the user's first one. It then shows entries read from
 * CampusPushTable on a single-thread pool, or requests them from the network when that table is
 * empty. Network replies are counted and gathered per refresh round, then split by type, capped,
 * sorted newest first and given to the adapter. A school picker pops up under the title, and the
 * adapter's teacher task is started 10 seconds after the page is resumed or selected and stopped
 * when it is paused or unselected.
 */
package com.dravivan.school.schoolcalendar.campus;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.school.CampusPushTable;
import com.dravivan.basePro.service.database.school.SchoolTable;
import com.dravivan.basePro.service.entity.school.CampusEntity;
import com.dravivan.basePro.service.entity.school.SchoolEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.HorizontalListView;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.school.R;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 校圈页面
 */
public class CampusFragment extends BaseFragment implements View.OnClickListener, JBusiNotifier, JBusiCallback {

    /**
     * Number of counted replies that ends a network round. With 2, the first reply only adds to
     * rspData and the second triggers procRspResult and the empty-tip check.
     */
    private static final int REQ_PER_COUNT = 2;

    private PullToRefreshListView pullList;
    private ListView listView;

    private CampusAdapter campusAdapter;
    /**
     * Set by setShowStatus. It gates starting the teacher task in onResume and in the adapter's
     * scroll-end callback.
     */
    private boolean isCurrentSelect = true;//当前是否选择
    private static final String TAG = CampusFragment.class.getSimpleName();
    /**
     * Stays false until the first onResume. That first resume only flips it, because initData has
     * just set the adapter; later resumes call notifyDataSetChanged.
     */
    private boolean isNeedRefreh = false;

    /**
     * Non-null while the school picker is showing. onClick uses it to toggle the picker open or
     * closed.
     */
    private PopupWindow mPopupWindow;
    /**
     * reqCount and rspData hold one round's progress and are reset by sendRefreshRequest.
     * refreshRound tags each round so that stale replies can be told apart.
     */
    private int reqCount = 0;
    private int refreshRound = 0;
    private List<CampusEntity> rspData = new ArrayList<>();
    private View emptyTipView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View bodyView = inflater.inflate(R.layout.fragment_campus, container, false);
        // initView must run before initData, because initData sets the adapter on the listView
        // that initView obtains from pullList.
        initView(bodyView, inflater);
        registerNotifys();
        configCurSchool();
        initData();
        return bodyView;
    }

    /**
     * Acts only when no school id is stored. It then makes the self user's first school current.
     * With no user or an empty school list, nothing is set.
     */
    private void configCurSchool() {
        // 配置当前学校
        String curSchoolId =  ServiceManager.getInstance().getISchoolService().getCurSchooolId();
        if (TextUtils.isEmpty(curSchoolId)) {
            SchoolUser selfUser = ServiceManager.getInstance().getISchoolService().getSelfInfo();
            List<SchoolEntity> schoolList = selfUser == null ? null : selfUser.getSchools();

            if (schoolList != null && !schoolList.isEmpty()) {
                ServiceManager.getInstance().getISchoolService().configCurSchooolId(schoolList.get(0).getSchoolId());
            }
        }
    }

    /**
     * 加载数据
     */
    private void initData() {


        // The scroll-end hook restarts the teacher task only while the fragment is resumed,
        // visible and selected, so a hidden page does not restart it.
        campusAdapter = new CampusAdapter(getActivity(), listView, this, new HorizontalListView.ScrollerEvent() {
            @Override
            public void onScrollerEnd() {
                if (isResumed() && isVisible() && isCurrentSelect) {
                    campusAdapter.startTeacherTask();
                }
            }
        });
        listView.setAdapter(campusAdapter);

        // An empty local table means nothing can be shown from the database, so a network round is
        // started instead of reading cached rows.
        boolean isEmpty = CampusPushTable.getInstance().isEmpty();
        LogUtil.d(TAG, "----------campus data is empty,will send request");

        if (isEmpty) {
            sendRefreshRequest();
        } else {
            refreshDataFromDb();
        }

    }

    /**
     * 初始化控件
     */
    private void initView(View view, LayoutInflater inflater) {

        emptyTipView = ResourceUtil.findViewById(view, R.id.empty_tip);
        emptyTipView.setOnClickListener(this);
        pullList = (PullToRefreshListView) view.findViewById(R.id.refresh_list);

        // Only pull-down is enabled, which is why onPullUpToRefresh is left empty.
        pullList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullList.setShowIndicator(false);
        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                sendRefreshRequest();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        listView = pullList.getRefreshableView();
    }

    private void sendRefreshRequest() {
        reqCount = 0;
        rspData.clear();
        // Example: two pulls in quick succession make rounds 1 and 2. A late round-1 reply fails
        // the round check below, so it cannot add to round 2's reqCount or rspData. If the
        // activity is gone when a reply arrives, that reply is dropped.
        final int round = ++refreshRound;
        ServiceManager.getInstance().getISchoolService().refreshSchoolNotices(new JBusiCallback() {
            @Override
            public void callback(final Object object, final int serviceId, final int funcId, final int errorDesc) {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Callbacks of an earlier round are dropped.
                            if (round == refreshRound) {
                                CampusFragment.this.callback(object, serviceId, funcId, errorDesc);
                            }
                        }
                    });
                }
            }
        }, true);
    }

    /**
     * 注册监听
     */
    private void registerNotifys() {
        // Registers the three notification ids that notify handles. onDestroy unregisters the same
        // three, so the two lists must be kept in step.
        ServiceManager.getInstance().getISchoolService().registNotifier(-8323013, this);
        ServiceManager.getInstance().getISchoolService().registNotifier(-8323052, this);
        ServiceManager.getInstance().getISchoolService().registNotifier(-8323025, this);
    }

    /**
     * 单独的线程池处理数据
     */
    private void refreshDataFromDb() {
        // Runs off the UI thread. The four queries are by type, and only non-empty results are put
        // under the adapter's content key, so a type with no rows has no map entry. The adapter is
        // updated on the UI thread only when isInvalid() is false. onRefreshComplete also ends any
        // pull spinner.
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {

                List<CampusEntity> headLineData = ServiceManager.getInstance().getISchoolService().queryCampusPushEntrys(4);
                List<CampusEntity> dymicData = ServiceManager.getInstance().getISchoolService().queryCampusPushEntrys(1);
                List<CampusEntity> noticeData = ServiceManager.getInstance().getISchoolService().queryCampusPushEntrys(2);
                List<CampusEntity> teacherData = ServiceManager.getInstance().getISchoolService().queryCampusPushEntrys(3);
                final Map<Integer, List<CampusEntity>> data = new HashMap<>();

                if (headLineData != null && !headLineData.isEmpty()) {
                    data.put(CampusAdapter.getContentKey(4), headLineData);
                }
                if (dymicData != null && !dymicData.isEmpty()) {
                    data.put(CampusAdapter.getContentKey(1), dymicData);
                }
                if (noticeData != null && !noticeData.isEmpty()) {
                    data.put(CampusAdapter.getContentKey(2), noticeData);
                }
                if (teacherData != null && !teacherData.isEmpty()) {
                    data.put(CampusAdapter.getContentKey(3), teacherData);
                }

                if (!isInvalid()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            campusAdapter.setDataSource(data);
                            campusAdapter.notifyDataSetChanged();
                            pullList.onRefreshComplete();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A title tap toggles the school picker, and a tap on the empty tip retries the network
        // request.
        if (v.getId() == R.id.right_img_event_layout) {
            CampusSearchActivitiy.actionLuanch(getActivity());
        } else if (v.getId() == R.id.txt_title) {
            if (mPopupWindow == null) {
                chooseSchools();
            } else {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        } else if (v.getId() == R.id.empty_tip) {
            sendRefreshRequest();
        }
    }

    /**
     * A refresh is sent only when a school is given and differs from the stored one, or when none
     * is stored. Afterwards the stored id is read again and its name is pushed to the adapter.
     * Example: with school A current, picking A again sends no request and only updates the name.
     * Passing null, as notify does, only updates the name.
     */
    private void updateSchoolInfo(SchoolEntity school) {
        String curSchoolId = ServiceManager.getInstance().getISchoolService().getCurSchooolId();
        LogUtil.d(getClass().getSimpleName(), "----updateSchoolInfo curSchoolId->" + curSchoolId + "   school->" + school);
        if (school != null && (curSchoolId == null || (curSchoolId != null && !curSchoolId.equals(school.getSchoolId())))) {
            ServiceManager.getInstance().getISchoolService().configCurSchooolId(school.getSchoolId());
            sendRefreshRequest();
        }

        curSchoolId = ServiceManager.getInstance().getISchoolService().getCurSchooolId();
        if (curSchoolId != null) {
            String name = SchoolTable.getInstance().querySchoolName(curSchoolId);
            if (campusAdapter != null) {
                campusAdapter.upateSchoolName(name);
            }
        }
    }

    private void chooseSchools() {

        // The title view is the popup's anchor. If it is not found, no popup is made and
        // mPopupWindow stays null.
        View titleBar = ResourceUtil.findViewById(getActivity(), R.id.txt_title);
        if (titleBar != null) {
            final List<SchoolEntity> schools = new ArrayList<>();
            SchoolTable.getInstance().querySchool(schools);
            ListView listView = new ListView(getActivity());

            listView.setBackgroundColor(getResources().getColor(R.color.white));
            // This one-pixel divider also feeds the popup height computed below.
            int dividerHeight = 1;
            listView.setDivider(getResources().getDrawable(R.color.line_space));
            listView.setDividerHeight(dividerHeight);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SchoolEntity school = ((SchoolEntity) parent.getAdapter().getItem(position));
                    updateSchoolInfo(school);

                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                        mPopupWindow = null;
                    }
                }
            });

            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return schools.isEmpty() ? 0 : schools.size();
                }

                @Override
                public SchoolEntity getItem(int position) {
                    return schools.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    SchoolEntity school = getItem(position);
                    TextView item = new TextView(getActivity());
                    item.setText(school.getSchoolName());
                    item.setTextColor(Color.BLACK);
                    item.setGravity(Gravity.CENTER);
                    item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    // Rows are a fixed 300 by 60 pixels so that the height formula below matches
                    // the rendered list.
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(300, 60);
                    item.setLayoutParams(params);
                    return item;
                }
            });

            // Height is rows times 60 plus one divider between each pair. Example: 3 schools give
            // 3*60 + 2*1 = 182 pixels.
            int height = listView.getAdapter().getCount() * 60 + (listView.getAdapter().getCount() - 1) * dividerHeight;
            listView.setLayoutParams(new WindowManager.LayoutParams(300,
                    height));

            mPopupWindow = new PopupWindow(listView);

            // A background drawable is set together with setOutsideTouchable(true), because
            // PopupWindow reacts to outside touches only when it has a background.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(false);
            mPopupWindow.setWindowLayoutMode(0, 0);
            mPopupWindow.setWidth(300);
            mPopupWindow.setHeight(height);
            // Horizontal offset that centres the 300-pixel popup under the title. Example: a title
            // 500 pixels wide gives (500-300)/2 = 100.
            int bottomSpan = Math.abs(titleBar.getWidth() - 300) / 2;
            mPopupWindow.showAsDropDown(titleBar, bottomSpan, 0);
        }

    }


    @Override
    public void notify(Object object, int serviceId, final int notifyId) {
        LogUtil.d(CampusFragment.class.getSimpleName(), "notify  serviceId:" + serviceId + "  notifyId:" + notifyId + " object:" + object);
        // Only service -127 is handled. The work is moved to the UI thread and is skipped when no
        // activity is attached.
        if (serviceId == -127) {

            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (notifyId) {
                            case -8323052:
                                // The local rows are reloaded and the empty tip is shown or hidden
                                // to match CampusPushTable.
                                refreshDataFromDb();
                                checkCampusEmpty();
                                break;

                            case -8323025:
                                // The school report may come after this page was made:
                                // then its school is set here and its entries read again.
                                configCurSchool();
                                refreshDataFromDb();
                                // With null, updateSchoolInfo neither changes the school nor sends
                                // a request; it only refreshes the name shown by the adapter.
                                updateSchoolInfo(null);
                                break;

                            case -8323013:
                                refreshDataFromDb();
                                break;

                            default:
                                break;
                        }
                    }
                });

            }

        }

    }

    /**
     * Shows the tip only when CampusPushTable has no rows. Tapping the tip starts a new network
     * round.
     */
    private void checkCampusEmpty(){
        boolean isEmpty = CampusPushTable.getInstance().isEmpty();
        if(isEmpty){
            emptyTipView.setVisibility(View.VISIBLE);
        }else{
            emptyTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void callback(final Object object, int serviceId, int funcId, final int errorDesc) {
        LogUtil.d(TAG, "-----campus refresh callback");
        // Only function -8323052 of service -127 is handled. ResponseParam objects are ignored and
        // not counted. Every other reply counts toward reqCount, even a failed one, but its data
        // is appended only when errorDesc is 0 and object is non-null. Example: a list of 5
        // entries and then an error reply give reqCount 2 and 5 entries in rspData, so the page
        // shows those 5. Past 2, nothing more happens until sendRefreshRequest resets the count.
        if (serviceId == -127) {
            switch (funcId) {
                case -8323052:
                    final Activity activity = getActivity();
                    if (activity == null) {
                        break;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (object != null && object instanceof ResponseParam) {
                                ;
                            } else {
                                reqCount++;
                                if (errorDesc == 0 && (object != null || object instanceof List)) {
                                    rspData.addAll((List<CampusEntity>) object);
                                }

                                if (reqCount == REQ_PER_COUNT) {
                                    procRspResult();
                                    checkCampusEmpty();
                                }
                            }
                        }
                    });
                    break;

            }
        }

    }

    /**
     * 处理返回的数据
     */
    private void procRspResult() {
        // Splits rspData by type: up to 4 of type 4, up to 3 each of types 1 and 2, and every
        // entry of type 3. Each group is sorted newest first, and only non-empty groups reach the
        // adapter. The network result replaces the adapter's data without consulting
        // CampusPushTable.
        List<CampusEntity> headLineData = getHeadLineData(rspData);
        List<CampusEntity> dymicData = getDymicData(rspData);
        List<CampusEntity> noticeData = getNoticeData(rspData);
        List<CampusEntity> teacherData = getTeacherData(rspData);
        Map<Integer, List<CampusEntity>> data = new HashMap<>();

        if (!headLineData.isEmpty()) {
            data.put(CampusAdapter.getContentKey(4), headLineData);
        }
        if (!dymicData.isEmpty()) {
            data.put(CampusAdapter.getContentKey(1), dymicData);
        }
        if (!noticeData.isEmpty()) {
            data.put(CampusAdapter.getContentKey(2), noticeData);
        }
        if (!teacherData.isEmpty()) {
            data.put(CampusAdapter.getContentKey(3), teacherData);
        }
        campusAdapter.setDataSource(data);
        campusAdapter.notifyDataSetChanged();
        pullList.onRefreshComplete();
    }

    /**
     * Returns the read flag of the adapter's current item with the same noticeId and type, so read
     * state carries across a network refresh. Returns 0 when the adapter has no such item.
     * noticeId must be non-null.
     */
    private int getStatusCache(String noticeId, int type) {

        List<CampusEntity> cacheData = campusAdapter.getItemByType(type);
        if (cacheData != null && !cacheData.isEmpty()) {
            for (CampusEntity item : cacheData) {
                if (noticeId.equals(item.getNoticeId())) {
                    return item.getRead();
                }
            }
        }
        return 0;
    }

    /**
     * 获取头条推送
     */
    private List<CampusEntity> getHeadLineData(List<CampusEntity> data) {
        List<CampusEntity> headlinedata = new ArrayList<>();
        for (CampusEntity item : data) {
            if (item.getType() == 4) {
                // setRead changes the entity inside rspData itself, not a copy made here.
                item.setRead(getStatusCache(item.getNoticeId(), item.getType()));
                headlinedata.add(item);
            }
            // The size check runs after every item, matching or not. The first four type-4 entries
            // in reply order are kept and only then sorted. Example: pub times 10, 30, 20, 40, 50
            // keep 10, 30, 20 and 40, shown as 40, 30, 20, 10, and 50 is left out.
            if (headlinedata.size() >= 4) {
                break;
            }
        }
        Collections.sort(headlinedata, comparator); // 排序
        return headlinedata;
    }

    /**
     * 获取动態推送
     */
    private List<CampusEntity> getDymicData(List<CampusEntity> data) {
        List<CampusEntity> dymicdata = new ArrayList<>();
        for (CampusEntity item : data) {
            if (item.getType() == 1) {
                item.setRead(getStatusCache(item.getNoticeId(), item.getType()));
                dymicdata.add(item);
            }
            // Same rule with a cap of 3: the first three type-1 entries received are kept, not the
            // three newest.
            if (dymicdata.size() >= 3) {
                break;
            }
        }
        Collections.sort(dymicdata, comparator); // 排序
        return dymicdata;
    }

    /**
     * 获取校务公告
     */
    private List<CampusEntity> getNoticeData(List<CampusEntity> data) {
        List<CampusEntity> noticedata = new ArrayList<>();
        for (CampusEntity item : data) {
            if (item.getType() == 2) {
                item.setRead(getStatusCache(item.getNoticeId(), item.getType()));
                noticedata.add(item);
            }
            // Same cap of 3 for type-2 entries, applied before sorting.
            if (noticedata.size() >= 3) {
                break;
            }
        }
        Collections.sort(noticedata, comparator); // 排序
        return noticedata;
    }

    /**
     * 获取家陪老师
     */
    private List<CampusEntity> getTeacherData(List<CampusEntity> data) {
        // Unlike the other groups, type 3 has no cap, so every teacher entry in the round is kept.
        List<CampusEntity> teacherdata = new ArrayList<>();
        for (CampusEntity item : data) {
            if (item.getType() == 3) {
                item.setRead(getStatusCache(item.getNoticeId(), item.getType()));
                teacherdata.add(item);
            }
        }
        Collections.sort(teacherdata, comparator); // 排序
        return teacherdata;
    }

    /**
     * Sorts by pubTime descending, for example 200 before 100. A null on either side compares as
     * equal.
     */
    private Comparator<CampusEntity> comparator = new Comparator<CampusEntity>() { //排序
        @Override
        public int compare(CampusEntity lhs, CampusEntity rhs) {
            if (rhs != null && lhs != null) {
                return Long.compare(rhs.getPubTime(), lhs.getPubTime());
            }
            return 0;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Only a selected page schedules the teacher task. An unselected page waits for
        // setShowStatus(true).
        if (isCurrentSelect) {
            delayStartAnim();

            if (!isNeedRefreh) {
                isNeedRefreh = true;
            } else {
                campusAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onPause() {
        // Cancels a pending delayed start and stops the adapter's running teacher task.
        super.onPause();

        stopTeacherTask();
    }

    /**
     * True schedules the teacher task 10 seconds later. False cancels the pending start and stops
     * the task.
     */
    public void setShowStatus(boolean status) {
        this.isCurrentSelect = status;

        if (status) {
            delayStartAnim();
        } else {
            stopTeacherTask();
        }
    }


    /**
     * timerRunnable is the single object posted to and removed from this Handler, so
     * removeCallbacks cancels any pending start.
     */
    private Handler timerHandler = new Handler();
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            campusAdapter.startTeacherTask();
        }
    };

    private void delayStartAnim() {

        // Stopping first leaves at most one pending start, and the task begins again from a
        // stopped state 10000 ms later.
        stopTeacherTask();
        timerHandler.postDelayed(timerRunnable, 10000);
    }

    private void stopTeacherTask() {
        timerHandler.removeCallbacks(timerRunnable);
        campusAdapter.stopTeacherTask();
    }


    @Override
    public void onDestroy() {

        // Unregisters the same three notification ids before the base class tears down, so the
        // service no longer calls back into this fragment.
        unRegisterNotifys();

        super.onDestroy();
    }

    private void unRegisterNotifys() {
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8323013, this);
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8323052, this);
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8323025, this);
    }

}
