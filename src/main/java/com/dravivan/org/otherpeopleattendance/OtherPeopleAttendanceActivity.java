package com.dravivan.org.otherpeopleattendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.department.AttendanceTheDayEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.org.R;
import com.dravivan.org.myattendance.MyAttendanceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 他人考勤: today's punches of the members of the enterprise of the enterprise_id extra (the
 * day request).
 */
public class OtherPeopleAttendanceActivity extends SecondaryActivity implements JBusiCallback {

    private List<String> mRows = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;

    public static void actionLuanch(Activity activity, String enterpriseId) {
        activity.startActivity(new Intent(activity, OtherPeopleAttendanceActivity.class)
                .putExtra("enterprise_id", enterpriseId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        MyAttendanceActivity.initTitle(this, R.string.other_people_attendance);
        mAdapter = new ArrayAdapter<String>(this, R.layout.item_attendance, R.id.attendance_row, mRows);
        ((ListView) findViewById(R.id.attendance_list)).setAdapter(mAdapter);

        AttendanceTheDayEntry request = new AttendanceTheDayEntry();
        request.setEnterPriseId(getIntent().getStringExtra("enterprise_id"));
        request.setUserId(ServiceManager.getInstance().getIAuthService().getSelfId());
        request.setPage(1);
        ServiceManager.getInstance().getIDepartmentService().reqAttendanceTheDay(request, this);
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
                    for (AttendanceTheDayEntry entry : (List<AttendanceTheDayEntry>) obj) {
                        String name = ServiceManager.getInstance().getIFriendService().getUserNick(entry.getUserId());
                        mRows.add(MyAttendanceActivity.dayRow(OtherPeopleAttendanceActivity.this, name,
                                entry.getOnWorkTime(), entry.getOffWorkTime(), entry.getAttendanceStatus()));
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
