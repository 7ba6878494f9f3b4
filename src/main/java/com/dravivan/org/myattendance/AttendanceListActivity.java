package com.dravivan.org.myattendance;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.department.AttendanceSummaryEntry;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleModule;
import com.dravivan.org.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base of the attendance screens (layout activity_attendance): a title and a list of text rows
 * filled from the department service's replies. A failed reply shows its error; a reply with data
 * goes to {@link #onReply(Object, int)} on the UI thread.
 */
public abstract class AttendanceListActivity extends SecondaryActivity implements JBusiCallback {

    protected List<String> mRows = new ArrayList<String>();
    protected ArrayAdapter<String> mAdapter;

    /** Sets the layout, the title and the list; call from onCreate before the requests. */
    protected void initList(int titleRes) {
        setContentView(R.layout.activity_attendance);
        initTitle(this, titleRes);
        mAdapter = new ArrayAdapter<String>(this, R.layout.item_attendance, R.id.attendance_row, mRows);
        ((ListView) findViewById(R.id.attendance_list)).setAdapter(mAdapter);
    }

    /**
     * Shows the data (a list of entries) of a successful reply to the request funcId; after changing
     * mRows it calls mAdapter.notifyDataSetChanged().
     */
    protected abstract void onReply(Object obj, int funcId);

    @Override
    public void callback(final Object obj, int serviceId, final int funcId, final int errorDesc) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorDesc != 0) {
                    showTip(ResourceUtil.getErrorString(errorDesc));
                } else if (obj != null) {
                    onReply(obj, funcId);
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
