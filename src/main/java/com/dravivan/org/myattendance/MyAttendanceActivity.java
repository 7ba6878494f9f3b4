package com.dravivan.org.myattendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.department.AttendanceHistoryEntry;
import com.dravivan.basePro.service.entity.department.AttendanceSummaryEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleModule;
import com.dravivan.org.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的考勤: this month's counts of the user (summary request) and the days punched in it (history
 * request) in the enterprise of the enterprise_id extra.
 */
public class MyAttendanceActivity extends SecondaryActivity implements JBusiCallback {

    private String mEnterpriseId;
    private TextView tvSummary;
    private List<String> mRows = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;

    public static void actionLuanch(Activity activity, String enterpriseId) {
        activity.startActivity(new Intent(activity, MyAttendanceActivity.class)
                .putExtra("enterprise_id", enterpriseId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        mEnterpriseId = getIntent().getStringExtra("enterprise_id");
        initTitle(this, R.string.my_attendance);
        tvSummary = (TextView) findViewById(R.id.attendance_summary);
        mAdapter = new ArrayAdapter<String>(this, R.layout.item_attendance, R.id.attendance_row, mRows);
        ((ListView) findViewById(R.id.attendance_list)).setAdapter(mAdapter);

        int selfId = ServiceManager.getInstance().getIAuthService().getSelfId();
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
    public void callback(final Object obj, int serviceId, final int funcId, final int errorDesc) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorDesc != 0) {
                    showTip(ResourceUtil.getErrorString(errorDesc));
                } else if (funcId == 18 && obj != null) {
                    for (AttendanceSummaryEntry entry : (List<AttendanceSummaryEntry>) obj) {
                        tvSummary.setText(countRow(MyAttendanceActivity.this, getString(R.string.this_month), entry));
                    }
                } else if (funcId == 17 && obj != null) {
                    mRows.clear();
                    for (AttendanceHistoryEntry entry : (List<AttendanceHistoryEntry>) obj) {
                        long time = entry.getOnWorkTime() != 0 ? entry.getOnWorkTime() : entry.getOffWorkTime();
                        String day = new SimpleDateFormat("MM-dd").format(new Date(time * 1000));
                        mRows.add(dayRow(MyAttendanceActivity.this, day, entry.getOnWorkTime(),
                                entry.getOffWorkTime(), entry.getAttendanceStatus()));
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /** Title with the given text and a back icon that closes the screen. */
    public static void initTitle(final Activity activity, int titleRes) {
        TitleModule titlemodule = new TitleModule(activity.findViewById(R.id.title_container));
        titlemodule.setActionTitle(activity.getString(titleRes));
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /** One day: on-work and off-work times (epoch seconds, 0 for none) and the status text. */
    public static String dayRow(Context context, String head, long onWork, long offWork, int status) {
        String[] statuses = context.getResources().getStringArray(R.array.attendance_status);
        return context.getString(R.string.attendance_day_row, head, clock(onWork), clock(offWork),
                status >= 0 && status < statuses.length ? statuses[status] : "");
    }

    /** Days punched, normal, late and left early in the month. */
    public static String countRow(Context context, String head, AttendanceSummaryEntry entry) {
        return context.getString(R.string.attendance_count_row, head, entry.getAttendanceCount(),
                entry.getNormalWorkCount(), entry.getWorkLateCount(), entry.getLeaveEarlyCount());
    }

    private static String clock(long seconds) {
        return seconds == 0 ? "--:--" : new SimpleDateFormat("HH:mm").format(new Date(seconds * 1000));
    }
}
