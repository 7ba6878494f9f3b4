/*
 * Reuses AttendanceListActivity's list and row building for a whole enterprise. onCreate sets up
 * the list and sends one summary request for page 1 of the current month. onReply turns each
 * returned member entry into a count row under that member's nickname.
 */
package com.dravivan.org.attendancestatistics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravivan.basePro.service.entity.department.AttendanceSummaryEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.org.R;
import com.dravivan.org.myattendance.AttendanceListActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 考勤统计: this month's counts of every member of the enterprise of the enterprise_id extra (the
 * summary request with user 0).
 */
public class AttendanceStatisticsActivity extends AttendanceListActivity {

    public static void actionLuanch(Activity activity, String enterpriseId) {
        activity.startActivity(new Intent(activity, AttendanceStatisticsActivity.class)
                .putExtra("enterprise_id", enterpriseId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initList(R.string.attendance_statistics);

        AttendanceSummaryEntry request = new AttendanceSummaryEntry();
        request.setEnterPriseId(getIntent().getStringExtra("enterprise_id"));
        request.setUserId(0);
        // The current month as a six-digit number, the four-digit year followed by the zero-padded
        // month, taken from the device clock in the default time zone.
        request.setYearAndMonth(Integer.parseInt(new SimpleDateFormat("yyyyMM").format(new Date())));
        request.setPage(1);
        ServiceManager.getInstance().getIDepartmentService().reqAttendanceSummary(request, this);
    }

    @Override
    protected void onReply(Object obj, int funcId) {
        // Rows are replaced rather than appended, so a later reply shows only its own entries;
        // only page 1 is ever requested here.
        mRows.clear();
        for (AttendanceSummaryEntry entry : (List<AttendanceSummaryEntry>) obj) {
            String name = ServiceManager.getInstance().getIFriendService().getUserNick(entry.getUserId());
            mRows.add(countRow(this, name, entry));
        }
        mAdapter.notifyDataSetChanged();
    }
}
