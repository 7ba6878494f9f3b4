package com.dravivan.org.attendancestatistics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.department.AttendanceSummaryEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.org.R;
import com.dravivan.org.myattendance.MyAttendanceActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 考勤统计: this month's counts of every member of the enterprise of the enterprise_id extra (the
 * summary request with user 0).
 */
public class AttendanceStatisticsActivity extends SecondaryActivity implements JBusiCallback {

    private List<String> mRows = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;

    public static void actionLuanch(Activity activity, String enterpriseId) {
        activity.startActivity(new Intent(activity, AttendanceStatisticsActivity.class)
                .putExtra("enterprise_id", enterpriseId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        MyAttendanceActivity.initTitle(this, R.string.attendance_statistics);
        mAdapter = new ArrayAdapter<String>(this, R.layout.item_attendance, R.id.attendance_row, mRows);
        ((ListView) findViewById(R.id.attendance_list)).setAdapter(mAdapter);

        AttendanceSummaryEntry request = new AttendanceSummaryEntry();
        request.setEnterPriseId(getIntent().getStringExtra("enterprise_id"));
        request.setUserId(0);
        request.setYearAndMonth(Integer.parseInt(new SimpleDateFormat("yyyyMM").format(new Date())));
        request.setPage(1);
        ServiceManager.getInstance().getIDepartmentService().reqAttendanceSummary(request, this);
    }

    @Override
    public void callback(final Object obj, int serviceId, int funcId, final int errorDesc) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorDesc != 0) {
                    showTip(ResourceUtil.getErrorString(errorDesc));
                } else if (obj != null) {
                    mRows.clear();
                    for (AttendanceSummaryEntry entry : (List<AttendanceSummaryEntry>) obj) {
                        String name = ServiceManager.getInstance().getIFriendService().getUserNick(entry.getUserId());
                        mRows.add(MyAttendanceActivity.countRow(AttendanceStatisticsActivity.this, name, entry));
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
