/*
 * Lists the day reply of the department service for the enterprise in the enterprise_id extra, one
 * row per entry, each headed by that member's nickname from the friend service. onCreate sends the
 * request and registers for friend notify 6492165, and onDestroy unregisters it. The last reply is
 * kept in mEntries. When the notify arrives, it is passed through onReply again on the UI thread,
 * so the rows pick up nicknames the friend service may have obtained since they were first drawn.
 */
package com.dravivan.org.otherpeopleattendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.entity.department.AttendanceTheDayEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.org.R;
import com.dravivan.org.myattendance.AttendanceListActivity;

import java.util.List;

/**
 * 他人考勤: today's punches of the members of the enterprise of the enterprise_id extra (the
 * day request). A member's name that arrives later (friend notify 6492165) redraws the rows.
 */
public class OtherPeopleAttendanceActivity extends AttendanceListActivity implements JBusiNotifier {

    /** The day reply shown, drawn again when a name arrives. */
    private List<AttendanceTheDayEntry> mEntries;

    public static void actionLuanch(Activity activity, String enterpriseId) {
        activity.startActivity(new Intent(activity, OtherPeopleAttendanceActivity.class)
                .putExtra("enterprise_id", enterpriseId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initList(R.string.other_people_attendance);

        AttendanceTheDayEntry request = new AttendanceTheDayEntry();
        request.setEnterPriseId(getIntent().getStringExtra("enterprise_id"));
        request.setUserId(ServiceManager.getInstance().getIAuthService().getSelfId());
        request.setPage(1);
        ServiceManager.getInstance().getIDepartmentService().reqAttendanceTheDay(request, this);
        // This registration is undone in onDestroy; without that, the friend service would keep
        // notifying a finished activity.
        ServiceManager.getInstance().getIFriendService().registNotifier(6492165, this);
    }

    @Override
    protected void onDestroy() {
        ServiceManager.getInstance().getIFriendService().unRegistNotifier(6492165, this);
        super.onDestroy();
    }

    @Override
    public void notify(Object obj, int serviceId, final int notifyId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before the first reply there is nothing to redraw, so notifies that come earlier
                // are dropped.
                if (mEntries != null) {
                    // notifyId takes the place of funcId here, which onReply does not read.
                    onReply(mEntries, notifyId);
                }
            }
        });
    }

    @Override
    protected void onReply(Object obj, int funcId) {
        // Every reply is kept, whatever its funcId, so the next notify can rebuild from it.
        mEntries = (List<AttendanceTheDayEntry>) obj;
        // Rows are rebuilt from scratch, so a redraw replaces the names rather than appending new
        // rows.
        mRows.clear();
        for (AttendanceTheDayEntry entry : mEntries) {
            String name = ServiceManager.getInstance().getIFriendService().getUserNick(entry.getUserId());
            mRows.add(dayRow(this, name, entry.getOnWorkTime(), entry.getOffWorkTime(), entry.getAttendanceStatus()));
        }
        mAdapter.notifyDataSetChanged();
    }
}
