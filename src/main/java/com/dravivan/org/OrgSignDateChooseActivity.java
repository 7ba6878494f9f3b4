/*
 * Shows a single-select month calendar for one organization and opens that organization's sign-in
 * list for a tapped day. onCreate reads the organization id from the launch intent, points the
 * calendar at today and keeps the header text in step with the month on show. The left and right
 * buttons page the month and rebuild the header from the calendar's year-month string. A tapped
 * past day is passed on as a yyyyMMdd string, today is passed as an empty string, and a future day
 * opens nothing.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleModule;
import com.lanmenix.android.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrgSignDateChooseActivity extends SecondaryActivity {
    private static final String ORGID = "ORGID";

    private TitleModule titlemodule;
    private CalendarView calendar;
    private ImageButton calendarLeft;
    private TextView calendarCenter;
    private ImageButton calendarRight;
    private SimpleDateFormat format;
    private String mOrgId;

    /**
     * Stores the organization id under the ORGID extra, which onCreate reads back with the same
     * key.
     */
    public static void actionLuanch(Activity activity, String orgid) {
        activity.startActivity(new Intent(activity.getBaseContext(), OrgSignDateChooseActivity.class)
                .putExtra(ORGID, orgid));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_sign_date_layout);
        mOrgId = getIntent().getStringExtra(ORGID);
        initTitle();

        // The same pattern parses the start date and turns tapped dates into the day strings
        // that are passed on.
        format = new SimpleDateFormat("yyyyMMdd");
        calendar = (CalendarView) findViewById(R.id.calendar);
        // With single select, the item listener takes the branch that opens the list; in
        // multi-select mode it would only show a start-to-end toast.
        calendar.setSelectMore(false);
        calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
        calendarCenter = (TextView) findViewById(R.id.calendarCenter);
        calendarRight = (ImageButton) findViewById(R.id.calendarRight);

        try {
            // Today, as a day of the pattern, so the catch only logs.
            Date date = format.parse(format.format(new Date()));
            calendar.setCalendarData(date);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // The calendar's year-month string is split on "-", so part 0 becomes the year and part 1
        // the month, each followed by its localized suffix.
        String[] ya = calendar.getYearAndmonth().split("-");
        calendarCenter.setText(ya[0] + getString(R.string.year) + ya[1] + getString(R.string.month));


        // clickLeftMonth returns the newly shown month in the same year-month form, so the header
        // is rebuilt the same way as at startup.
        calendarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] ya = calendar.clickLeftMonth().split("-");
                calendarCenter.setText(ya[0] + getString(R.string.year) + ya[1] + getString(R.string.month));
            }
        });
        calendarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] ya = calendar.clickRightMonth().split("-");
                calendarCenter.setText(ya[0] + getString(R.string.year) + ya[1] + getString(R.string.month));
            }
        });

        calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
                if (calendar.isSelectMore()) {
                    Toast.makeText(getApplicationContext(),
                            format.format(selectedStartDate) + getString(R.string.to) + format.format(selectedEndDate), Toast.LENGTH_SHORT).show();
                } else {
                    String date = "";
                    // yyyyMMdd strings are fixed width and year first, so comparing them as
                    // strings orders whole days in calendar order and ignores the time of day.
                    String dateNow = format.format(new Date());
                    if (format.format(downDate).compareTo(dateNow) < 0) {
                        date = format.format(downDate);
                    } else if (format.format(downDate).compareTo(dateNow) == 0) {
                        // Today is sent as an empty date string, which the list screen passes
                        // unchanged to its sign-list request.
                        date = "";
                    } else {
                        // A day after today returns without opening anything.
                        return;
                    }
                    OrgSignListActivity.actionLuanch(OrgSignDateChooseActivity.this, date, mOrgId);
                }
            }
        });
    }

    private void initTitle() {
        titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.sign_date_title));
        titlemodule.setActionLeftIcon(R.drawable.icon_back);
        titlemodule.setEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.left_img_event_layout) {
                    finish();
                }
            }
        });

    }
}
