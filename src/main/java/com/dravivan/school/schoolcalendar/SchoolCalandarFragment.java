/*
 * Shows a week calendar above a paged list of counts of homework, notices, activities and diary
 * notes for the selected day. Date changes and page switches arrive as messages on
 * calendarHandler, which both the calendar widget and the list pager adapter receive in
 * checkDateRight. A date change stores curday and reloads every count. Each count is read from its
 * table on a pool thread and handed back through mHandler as a SchoolContent added under the
 * queried day, followed by a REFRESH message that redraws that day's list. Service notifications
 * for the five registered ids reload only the affected count or, for one id, re-check teacher
 * rights for the title bar.
 */
package com.dravivan.school.schoolcalendar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.school.MyNoteTable;
import com.dravivan.basePro.service.database.school.NoticeTable;
import com.dravivan.basePro.service.database.school.TBActivePushTable;
import com.dravivan.basePro.service.database.school.TBHomeworkPushTable;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.entity.school.SchoolContent;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleModule;
import com.dravivan.school.schoolcalendar.diary.WorkDiaryActivity;
import com.dravivan.school.schoolcalendar.notice.NoticeActivitiy;
import com.dravivan.school.schoolcalendar.notice.NotifyCommonActivity;
import com.dravivan.school.schoolcalendar.work.WorkPublishTypeActivity;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.ThreadPoolManager;

/**
 * 校园日历列表
 * Class: SchoolCalandarFragment
 */

public class SchoolCalandarFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, View.OnClickListener,
        JBusiCallback, JBusiNotifier {

    /**
     * Message codes for calendarHandler. MSG_DATE_CHANGE carries a SchoolCalendar.Day in obj. The
     * other two carry a direction in arg1, compared with CalandarAdapter.SWITCH_TO_LEFT; any other
     * value means right.
     */
    public static final int MSG_DATE_CHANGE = 1;
    public static final int MSG_NEED_CHANGE_DATE = 2;
    public static final int MSG_SWITCH_CONTENT_PAGE = 3;
    private static final String TAG = SchoolCalandarFragment.class.getSimpleName();

    /**
     * 刷新列表
     */
    protected static final int REFRESH = 1010;


    /**
     * 显示Toast
     */
    protected static final int SHOW_TOAST = 1000;

    //是否需要加载数据
    private boolean isNeedReload = false;

    private CalendarWidget calendarWidget;
    private ViewPager schoolListPager;
    private SchoolListPagerAdapter listPagerAdapter;
    /**
     * Selected day, with a 0-based month. Each query copies it once when it starts, so a query
     * already running keeps that day even if the selection changes meanwhile.
     */
    private SchoolCalendar.Day curday;

    private TitleModule titleModule;

    /**
     * For teachers it shows the right-side publish icon and hides the text. For anyone else it
     * hides the icon and sets a text action instead. It does nothing while the service has no self
     * user or titleModule is null. Called from onCreateView and, on the UI thread, from notify.
     */
    private void updateUserPerm() {
        //判断老师权限
        SchoolUser user = ServiceManager.getInstance().getISchoolService().getSelfInfo();
        LogUtil.printInfo(TAG, "updateUserPerm  user:" + user);
        if (null != user) {
            boolean isTeacher = user.isTeacher();
            LogUtil.printInfo(TAG, "updateUserPerm is teacher:" + isTeacher);

            if (titleModule != null) {
                if (!isTeacher) {
                    titleModule.showActionRightIcon(false);
                    titleModule.setActionRightText(getString(R.string.publish_type_diary));
                } else {
                    titleModule.showActionRightIcon(true);
                    titleModule.showActionRightText(false);
                }
            }
        }
    }

    /**
     * Both the calendar widget and the list pager adapter are given this handler in
     * checkDateRight. A date change drives the full reload. Each switch message turns exactly one
     * of the two views, the content pager or the week strip, left or right.
     */
    private Handler calendarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DATE_CHANGE) {
                SchoolCalendar.Day day = (SchoolCalendar.Day) msg.obj;
                LogUtil.printInfo(TAG, "handleMessage:" + day.year + "|" + day.month + "|" + day.day);
                curday = day;
                // curday must be set before loadAllData, because each query reads it when it
                // starts.
                calendarWidget.needRefreshWeek();
                // Day months are 0-based and DateUtil takes 1-based ones, so a stored 9 is shown
                // as October.
                titleModule.setActionLeftText(DateUtil.getDate(day.year, day.month + 1,
                        day.day));

                loadAllData();

            } else if (msg.what == MSG_SWITCH_CONTENT_PAGE) {
                int direction = msg.arg1;
                if (direction == CalandarAdapter.SWITCH_TO_LEFT) {
                    listPagerAdapter.toLeft();
                } else {
                    listPagerAdapter.toRight();
                }
            } else if (msg.what == MSG_NEED_CHANGE_DATE) {
                int direction = msg.arg1;
                if (direction == CalandarAdapter.SWITCH_TO_LEFT) {
                    calendarWidget.toLeft();
                } else {
                    calendarWidget.toRight();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // titleModule is built first because updateUserPerm and checkDateRight write to it. Both
        // views are looked up before checkDateRight wires them to the adapter and handler.
        View root = inflater.inflate(R.layout.layout_schoolcalandar_fragment, container, false);
        titleModule = new TitleModule(root.findViewById(R.id.title_container), false);
        titleModule.initActionMode(false, true, true, false, true);

        titleModule.setActionTitle(getString(R.string.str_school_tab));
        titleModule.setLeftEvent(this);
        titleModule.setRightEvent(this);

        updateUserPerm();

        calendarWidget = (CalendarWidget) root.findViewById(R.id.item_calendar);

        schoolListPager = (ViewPager) root.findViewById(R.id.content_pager);

        checkDateRight();

        // Needs curday and listPagerAdapter from checkDateRight, since every query posts its
        // result to that adapter.
        loadAllData();

        // Registers five notify ids with the school service. onDestroy unregisters the same five,
        // and notify switches on them, so an added id belongs in all three places.
        ServiceManager.getInstance().getISchoolService().registNotifier(-8318972, this);
        ServiceManager.getInstance().getISchoolService().registNotifier(-8323013, this);
        ServiceManager.getInstance().getISchoolService().registNotifier(-8323050, this);
        ServiceManager.getInstance().getISchoolService().registNotifier(-8323044, this);
        ServiceManager.getInstance().getISchoolService().registNotifier(-8323071, this);

        return root;
    }

    /**
     * Resets the selection to today and builds a fresh pager adapter wired to calendarHandler,
     * replacing any earlier one. Runs from onCreateView and again on every resume after the first.
     */
    private void checkDateRight() {
        curday = new SchoolCalendar.Day(DateUtil.getYear(), DateUtil.getMonth(), DateUtil.getDay());

        titleModule.setActionLeftText(DateUtil.getDate(curday.year, curday.month + 1,
                curday.day));

        // The widget and the adapter share calendarHandler, so their date and page messages all
        // meet in one place.
        calendarWidget.initlize(calendarHandler);
        listPagerAdapter = new SchoolListPagerAdapter(getActivity(), schoolListPager, calendarHandler);
        listPagerAdapter.setOnItemClickListener(this);
        schoolListPager.setAdapter(listPagerAdapter);
        // Starts on the adapter's default page, then setShowIndex with false places today's entry
        // without the refresh path that REFRESH uses.
        schoolListPager.setCurrentItem(CalandarAdapter.DEFAULT_CURRENT_PAGE);

        listPagerAdapter.setShowIndex(curday, false);
    }

    @Override
    public void onClick(View v) {
        // The left text shows the selected date; tapping it asks the widget to return to today.
        if (v.getId() == R.id.left_txt_event_layout) {
            calendarWidget.switchToToday();
        } else if (v.getId() == R.id.right_img_event_layout) {
            startActivity(new Intent(getActivity(), WorkPublishTypeActivity.class));
        } else if (v.getId() == R.id.right_txt_event_layout) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Routes by the type each query method sets. Types 1 and 5 both open NoticeActivitiy, with
        // the type extra telling them apart, and type 4 opens WorkDiaryActivity without extras.
        // starttime is the selected day's start as DateUtil.getTimesByDate returns it; other types
        // do nothing.
        SchoolContent content = (SchoolContent) parent.getAdapter().getItem(position);
        int type = content.type;
        if (type == 1
                || type == 5) {

            Intent intent = new Intent(getActivity(), NoticeActivitiy.class);
            intent.putExtra("type", content.type);
            intent.putExtra("starttime", DateUtil.getTimesByDate(curday.year, curday.month + 1,
                    curday.day));
            startActivity(intent);

        } else if (type == 2) {

            Intent intent = new Intent(getActivity(), NotifyCommonActivity.class);
            intent.putExtra("type", content.type);
            intent.putExtra("starttime", DateUtil.getTimesByDate(curday.year, curday.month + 1, curday.day));
            startActivity(intent);

        } else if (type == 4) {

            Intent intent = new Intent(getActivity(), WorkDiaryActivity.class);
            startActivity(intent);

        }
    }

    /**
     * Runs the four counts one after another inside a single Runnable on ThreadPoolManager's
     * executeInSiglePool, keeping table reads off the calling thread. Each query posts its own
     * result, so the list fills in as each one finishes.
     */
    private void loadAllData() {
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                queryWorkCount();
                queryNoticeCount();
                queryActiveCount();
                queryDiaryCount();
            }
        });
    }

    /**
     * This and the three reLoad methods below each rerun one count the same way, so a pushed
     * change reloads only the affected entry.
     */
    private void reLoadSchoolContentList() {
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                queryWorkCount();
            }
        });
    }

    private void reLoadNoticeContentList() {
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                queryNoticeCount();
            }
        });
    }

    private void reLoadActiveContentList() {
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                queryActiveCount();
            }
        });
    }

    private void reLoadDiaryContentList() {
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                queryDiaryCount();
            }
        });
    }

    @Override
    public void onDestroy() {

        // Same five ids as onCreateView, so the service stops calling notify on a destroyed
        // fragment.
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8318972, this);
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8323013, this);
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8323050, this);
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8323044, this);
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8323071, this);

        // Drops queued REFRESH and SHOW_TOAST messages so they do not run against the adapter
        // after destruction.
        mHandler.removeMessages(REFRESH);
        mHandler.removeMessages(SHOW_TOAST);
        super.onDestroy();
    }

    /**
     * Counts homework for curday as type 2 and hands the result to the adapter through mHandler.
     * Does nothing while curday is null.
     */
    private void queryWorkCount() {
        final SchoolCalendar.Day day = curday;
        if (null != day) {
            final long startTime = DateUtil.getTimesByDate(day.year, day.month + 1,
                    day.day);
            // One day in milliseconds, 24 x 60 x 60 x 1000; e.g. a start of 1,700,000,000,000
            // gives an end of 1,700,086,400,000.
            final long endTime = startTime + 86400000L;

            // Formatted only for the log line below.
            String strSTime = DateUtil.formatMDHM(String.valueOf(startTime));
            String strETime = DateUtil.formatMDHM(String.valueOf(endTime));

            LogUtil.printInfo(TAG, "refreshHomeWorkCount:" + strSTime + "   to  " + strETime);

            //作业数量（包含未读）
            int count = TBHomeworkPushTable.getInstance().queryCountByDay(startTime, endTime, false);
            // The boolean argument selects this second count, which is kept as unReadCount; false
            // gives the one stored as count.
            int unCount = TBHomeworkPushTable.getInstance().queryCountByDay(startTime, endTime, true);

            final SchoolContent workContent = new SchoolContent(2, getString(R.string
                    .str_school_homework));
            workContent.count = count;
            workContent.unReadCount = unCount;
            // Entries are keyed by the queried day. Type 2 is what onItemClick routes to
            // NotifyCommonActivity.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listPagerAdapter.addItemData(day, workContent);
                }
            });

            // Sent after the post on the same handler queue, so addItemData runs first and the
            // REFRESH then calls setShowIndex and redraws with the new entry.
            mHandler.sendEmptyMessage(REFRESH);
        }
    }

    /**
     * Same steps as queryWorkCount for notices as type 1; the null first argument goes straight to
     * NoticeTable.
     */
    private void queryNoticeCount() {
        final SchoolCalendar.Day day = curday;
        if (null != day) {
            final long startTime = DateUtil.getTimesByDate(day.year,
                    day.month + 1, day.day);
            final long endTime = startTime + 86400000L;

            String strSTime = DateUtil.formatMDHM(String.valueOf(startTime));
            String strETime = DateUtil.formatMDHM(String.valueOf(endTime));

            LogUtil.printInfo(TAG, "queryNoticeCount:" + strSTime + "   to  " + strETime);

            //通知数量（包含未读）
            int count = NoticeTable.getInstance().queryCountByDay(null, startTime, endTime, false);
            int unCount = NoticeTable.getInstance().queryCountByDay(null, startTime, endTime, true);

            final SchoolContent workContent = new SchoolContent(1, getString(R.string
                    .str_school_notice));
            workContent.count = count;
            workContent.unReadCount = unCount;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listPagerAdapter.addItemData(day, workContent);
                }
            });

            mHandler.sendEmptyMessage(REFRESH);
        }
    }

    /**
     * Same steps for activities as type 5, which onItemClick sends to the notice screen together
     * with its type.
     */
    private void queryActiveCount() {
        final SchoolCalendar.Day day = curday;
        if (null != day) {
            final long startTime = DateUtil.getTimesByDate(day.year,
                    day.month + 1, day.day);
            final long endTime = startTime + 86400000L;

            String strSTime = DateUtil.formatMDHM(String.valueOf(startTime));
            String strETime = DateUtil.formatMDHM(String.valueOf(endTime));

            LogUtil.printInfo(TAG, "queryActiveCount:" + strSTime + "   to  " + strETime);

            //活动数量（包含未读）
            int count = TBActivePushTable.getInstance().queryCountByDay(startTime, endTime, false);
            int unCount = TBActivePushTable.getInstance().queryCountByDay(startTime, endTime, true);

            final SchoolContent workContent = new SchoolContent(5, getString(R.string
                    .str_school_active));
            workContent.count = count;
            workContent.unReadCount = unCount;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listPagerAdapter.addItemData(day, workContent);
                }
            });

            mHandler.sendEmptyMessage(REFRESH);
        }
    }

    /**
     * Diary notes as type 4. MyNoteTable gives only a total, so unReadCount is fixed at 0. It
     * reads curday's fields directly, so it must run only once checkDateRight has set curday, as
     * it does here.
     */
    private void queryDiaryCount() {
        final SchoolCalendar.Day day = curday;
        final long startTime = DateUtil.getTimesByDate(day.year, day.month + 1,
                day.day);
        final long endTime = startTime + 86400000L;

        int count = MyNoteTable.getInstance().queryCountByDay(startTime, endTime);
        final SchoolContent workContent = new SchoolContent(4, getString(R.string
                .str_school_schedule));
        workContent.count = count;
        workContent.unReadCount = 0;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listPagerAdapter.addItemData(day, workContent);
            }
        });

        mHandler.sendEmptyMessage(REFRESH);
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. Pool threads post their results here rather than touching the adapter
     * themselves.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //刷新数据
                case REFRESH:
                    // Re-shows the current day with refresh true, picking up entries just added by
                    // posted runnables.
                    listPagerAdapter.setShowIndex(curday, true);

                    break;
                case SHOW_TOAST:
                    // arg1 must hold a string resource id, since it goes straight to getString.
                    showAlertTip(getString(msg.arg1), null, null);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void callback(Object object, int serviceId, int funcId, int errorDesc) {
        LogUtil.printInfo(TAG, "callback  serviceId:" + serviceId + "  funcId:" + funcId + "  errorDesc:"
                + errorDesc + " object:" + object);
    }

    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        LogUtil.printInfo(TAG, "notify  serviceId:" + serviceId + "  notifyId:" + notifyId + " object:"
                + object);
        // Only serviceId -127 is handled. A rights change reruns updateUserPerm through
        // runOnUiThread because it touches views, and only when isInvalid() is false, before
        // getActivity() is called. Two ids share the notice reload; each other id starts a
        // background reload of one count.
        if (-127 == serviceId) {
            switch (notifyId) {
                //处理老师权限变化
                case -8323071:
                    if (!isInvalid()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUserPerm();
                            }
                        });

                    }
                    break;
                //作业发布和未读变化
                case -8318972:
                    onWorkPush(object);
                    break;
                //通知变化
                case -8323050:
                case -8323013:
                    onNoticePush();
                    break;
                //活动变化
                case -8323044:
                    onActivePush();
                    break;
                default:
                    break;
            }
        }
    }


    private void onWorkPush(Object obj) {
        // The cast is used only for logging; the reload reads the table, not the pushed object.
        Homework homeWork = (Homework) obj;
        LogUtil.printInfo(TAG, "onWorkPush" + homeWork);
        reLoadSchoolContentList();
    }

    private void onNoticePush() {
        reLoadNoticeContentList();
    }

    private void onActivePush() {
        reLoadActiveContentList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped on the first resume because onCreateView has just loaded. Later resumes jump
        // back to today and reload every count.
        if (isNeedReload) {
            checkDateRight();
            loadAllData();
        }
        isNeedReload = true;
    }
}
