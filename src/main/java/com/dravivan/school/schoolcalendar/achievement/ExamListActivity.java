/*
 * Shows the exam list for one class, with pull-to-refresh in both directions. Requests go to the
 * school service's getExamList with a direction code and a creation-time bound. Answers come back
 * through callback, which posts them to msgHandler so the list and views are changed on the thread
 * that created the handler. Each successful answer is merged into the data list kept for the
 * activity's lifetime, sorted newest first, stripped of entries with flag value 3 and handed to
 * the adapter. Tapping an entry opens either the per-subject screen or the result screen.
 */
package com.dravivan.school.schoolcalendar.achievement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.school.TBExamListTable;
import com.dravivan.basePro.service.entity.school.ExamEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleModule;
import com.lanmenix.school.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExamListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, JBusiCallback {


    private PullToRefreshListView refreshListView;
    private String classId;
    private ExamListAdapter adapter;
    private TextView viewEmptyTip;

    /**
     * Every exam received so far, with duplicates dropped by equals; the adapter gets a filtered
     * copy, so entries removed from that copy stay here.
     */
    private List<ExamEntity> data = new ArrayList<ExamEntity>();

    /**
     * The class id travels in the "cls_id" extra, which onCreate reads back.
     */
    public static void actionLunch(Context context, String clsId) {
        context.startActivity(new Intent(context, ExamListActivity.class)
                .putExtra("cls_id", clsId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classId = getIntent().getStringExtra("cls_id");
        showProgress(R.string.load_wait);
        // The first request uses direction 1 and the newest creation time stored in the exam table
        // for this class.
        ServiceManager.getInstance().getISchoolService().getExamList(classId, 1, TBExamListTable.getInstance().getMaxCreateTime(classId), true, this);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_examlist_layout);
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionLeftIcon(R.drawable.icon_back);
        titleModule.setActionTitle(getString(R.string.str_exam_title));
        titleModule.setEvent(this);

        refreshListView = (PullToRefreshListView) ResourceUtil.findViewById(this, R.id.act_list);
        refreshListView.setOnItemClickListener(this);
        refreshListView.setShowIndicator(false);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull down asks for direction 1 from the newest shown item; pull up asks for
                // direction 2 from the oldest, as chosen by obtainTimeStamp.
                ServiceManager.getInstance().getISchoolService().getExamList(classId, 1, obtainTimeStamp(1), false, ExamListActivity.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                ServiceManager.getInstance().getISchoolService().getExamList(classId, 2, obtainTimeStamp(2), false, ExamListActivity.this);
            }
        });

        // Keeps the list hidden until the first answer arrives.
        checkEmptyViewShow(false, true);

    }

    /**
     * isLoading hides the list and ignores isShow. Otherwise the list is shown and the adapter is
     * made on first use. The empty-tip header is inflated and added when isShow is true and it
     * does not exist yet, and removed when isShow is false; the adapter is then set again.
     */
    private void checkEmptyViewShow(boolean isShow, boolean isLoading) {
        if (isLoading) {
            refreshListView.setVisibility(View.GONE);
        } else {
            refreshListView.setVisibility(View.VISIBLE);

            if (adapter == null) {
                adapter = new ExamListAdapter(this);
            }

            if (isShow) {
                if (viewEmptyTip == null) {
                    viewEmptyTip = (TextView) LayoutInflater.from(this).inflate(R.layout.item_empty_tip, refreshListView.getRefreshableView(), false);
                    viewEmptyTip.setText(getString(R.string.str_examlist_empty));
                    refreshListView.getRefreshableView().addHeaderView(viewEmptyTip);
                }
            } else {
                if (viewEmptyTip != null) {
                    refreshListView.getRefreshableView().removeHeaderView(viewEmptyTip);
                }

            }

            refreshListView.setAdapter(adapter);
        }
    }

    /**
     * Returns 0 when nothing is shown. Because the list is sorted newest first, position 0 gives
     * the newest creation time for direction 1 and the last position gives the oldest for
     * direction 2.
     */
    private long obtainTimeStamp(int upOrDown) {
        long timeStamp = 0L;
        if (!adapter.isEmpty()) {
            if (1 == upOrDown) {
                timeStamp = adapter.getItem(0).getCreateTime();
            } else if (2 == upOrDown) {
                timeStamp = adapter.getItem(adapter.getCount() - 1).getCreateTime();
            }
        }
        return timeStamp;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_img_event_layout:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views such as the empty tip, so they are subtracted to get
        // the adapter index.
        int actualPos = position - refreshListView.getRefreshableView().getHeaderViewsCount();
        // clicks on header or footer views have no backing item
        if (actualPos < 0 || actualPos >= adapter.getCount()) {
            return;
        }
        ExamEntity data = adapter.getItem(actualPos);
        if (data != null) {
            // Flag value 2 opens the per-subject screen; any other value opens the result screen
            // with mode 1 and the exam name.
            if (data.getFlagInfo() == 2) {
                ExamSubjectActivity.actionLunch(this, data.getId(), classId);
            } else {
                ExamResultActivity.actionLunch(this, data.getId(), classId, 1, data.getName());
            }
        }
    }

    private static int MSG_REFRESH_DONE = 1;
    private static int MSG_REFRESH_ERROR = 2;
    @Override
    public void callback(Object object, int serviceId, int funcId, int errorDesc) {
        // Only answers carrying this request id are handled; errorDesc 0 means success, and any
        // other value is turned into an error text.
        if (funcId == -8323010) {
            if (errorDesc == 0) {
                msgHandler.obtainMessage(MSG_REFRESH_DONE, object).sendToTarget();
            } else {
                msgHandler.obtainMessage(MSG_REFRESH_ERROR, ResourceUtil.getErrorString(errorDesc)).sendToTarget();
            }
        }
    }

    @SuppressWarnings("unchecked")
    Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message ends the progress shown in onCreate, whether it reports success or an
            // error.
            dismissProgress();
            if (MSG_REFRESH_DONE == msg.what) {
                refreshListView.onRefreshComplete();
                List<ExamEntity> results = (List<ExamEntity>) msg.obj;
                List<ExamEntity> showResults = procDataResults(results);
                // The empty tip is shown when nothing is left after filtering, even if data holds
                // flag-3 entries.
                checkEmptyViewShow(showResults == null || showResults.isEmpty(), false);
                adapter.setDataSource(showResults);
                adapter.notifyDataSetChanged();
            } else if (MSG_REFRESH_ERROR == msg.what) {
                refreshListView.onRefreshComplete();
                String errDesc = msg.obj.toString();
                showTip(errDesc);
                // On error the current items stay; the tip appears only if nothing is shown.
                checkEmptyViewShow(adapter == null || adapter.isEmpty(), false);
            }
        }
    };

    private List<ExamEntity> procDataResults(List<ExamEntity> newData) {
        if (data.isEmpty()) {
            data.addAll(newData);
        } else {
            for (ExamEntity entity : newData) {
                // Duplicates are found with equals, so a new entry equal to one already held is
                // dropped and the held one is kept.
                if (!data.contains(entity)) {
                    data.add(entity);
                }
            }
        }

        sortData();

        // Filtering works on a copy, so data keeps every entry for later merges.
        List<ExamEntity> showData = new ArrayList<>(data);
        checkDirtyData(showData);

        return showData;
    }

    private void checkDirtyData(List<ExamEntity> data) {
        if (!data.isEmpty()) {
            ExamEntity exam;
            // The index advances only when nothing is removed, so runs of flag-3 entries are all
            // dropped: flags [3, 1, 3, 3] leave just the entry with flag 1.
            for (int i = 0; i < data.size();) {
                exam = data.get(i);
                if (exam.getFlagInfo() == 3) {
                    data.remove(i);
                } else {
                    i++;
                }
            }
        }
    }

    private void sortData() {
        Collections.sort(data, new Comparator<ExamEntity>() {
            @Override
            public int compare(ExamEntity lhs, ExamEntity rhs) {
                if (lhs != null && rhs != null) {
                    // newest first
                    long diff = rhs.getCreateTime() - lhs.getCreateTime();
                    // The long difference is mapped to -1, 0 or 1 instead of being cast to int, so
                    // large gaps cannot flip sign; a null entry compares as equal to anything.
                    return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
                }
                return 0;
            }
        });
    }
}
