/*
 * Shows this month's attendance in the enterprise named by the enterprise_id extra, for the self
 * id taken from the auth service. onCreate builds the list screen and then sends two department
 * requests, a summary and a history, both for the current month and page 1, with this activity as
 * the callback. The base class hands each successful reply to onReply on the UI thread. A summary
 * reply fills the text view above the list, and a history reply rebuilds the list rows, one per
 * entry.
 */
package com.dravivan.org.myattendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.department.AttendanceHistoryEntry;
import com.dravivan.basePro.service.entity.department.AttendanceSummaryEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.org.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 我的考勤: this month's counts of the user (summary request) and the days punched in it (history
 * request) in the enterprise of the enterprise_id extra.
 */
public class MyAttendanceActivity extends AttendanceListActivity {

    private String mEnterpriseId;
    private TextView tvSummary;

    /**
     * Puts the id under the same enterprise_id key that onCreate reads back.
     */
    public static void actionLuanch(Activity activity, String enterpriseId) {
        activity.startActivity(new Intent(activity, MyAttendanceActivity.class)
                .putExtra("enterprise_id", enterpriseId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEnterpriseId = getIntent().getStringExtra("enterprise_id");
        // This must run before the attendance_summary lookup and before the requests. It sets the
        // content view, and it creates mAdapter, which the history reply calls
        // notifyDataSetChanged on.
        initList(R.string.my_attendance);
        tvSummary = (TextView) findViewById(R.id.attendance_summary);

        int selfId = ServiceManager.getInstance().getIAuthService().getSelfId();
        // For January 2015 this gives "201501". The summary request takes it as the int 201501,
        // and the history request takes the string.
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        AttendanceSummaryEntry summary = new AttendanceSummaryEntry();
        summary.setEnterPriseId(mEnterpriseId);
        summary.setUserId(selfId);
        summary.setYearAndMonth(Integer.parseInt(month));
        summary.setPage(1);
        ServiceManager.getInstance().getIDepartmentService().reqAttendanceSummary(summary, this);
        AttendanceHistoryEntry history = new AttendanceHistoryEntry();
        history.setEnterPriseId(mEnterpriseId);
        history.setUserId(selfId);
        history.setYearAndMonth(month);
        history.setDay(0);
        history.setPage(1);
        ServiceManager.getInstance().getIDepartmentService().reqAttendanceHistory(history, this);
    }

    @Override
    protected void onReply(Object obj, int funcId) {
        if (funcId == 18) {
            // Each entry overwrites the same text, so only the last one in the list stays on
            // screen. An empty list leaves the text unchanged.
            for (AttendanceSummaryEntry entry : (List<AttendanceSummaryEntry>) obj) {
                tvSummary.setText(countRow(this, getString(R.string.this_month), entry));
            }
        } else if (funcId == 17) {
            // The list is cleared first, so a repeated history reply replaces the rows instead of
            // adding to them.
            mRows.clear();
            for (AttendanceHistoryEntry entry : (List<AttendanceHistoryEntry>) obj) {
                // The day label comes from the on-work time, or from the off-work time when there
                // was no on-work punch. Both are epoch seconds, hence the multiplication by 1000
                // to get milliseconds.
                long time = entry.getOnWorkTime() != 0 ? entry.getOnWorkTime() : entry.getOffWorkTime();
                String day = new SimpleDateFormat("MM-dd").format(new Date(time * 1000));
                mRows.add(dayRow(this, day, entry.getOnWorkTime(), entry.getOffWorkTime(),
                        entry.getAttendanceStatus()));
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
