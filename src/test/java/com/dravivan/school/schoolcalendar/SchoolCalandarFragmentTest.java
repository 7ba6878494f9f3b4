/*
 * Robolectric tests of the school calendar tab and its week arithmetic. The first test has the
 * teacher publish a notice, homework and an activity through the screens. It then logs the parent
 * in, moves the calendar to another day and back, expects each of the three rows to show a count
 * of 1, and opens the homework and activity lists. counts walks the view tree to collect the
 * counts beside rows with a given name. The second test checks SchoolCalendar's previous-week step
 * across a month start and its Monday-first weeks under a German locale.
 */
package com.dravivan.school.schoolcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.mainPro.ui.pub.PublishActivity;
import com.dravivan.school.schoolcalendar.notice.NoticeActivitiy;
import com.dravivan.school.schoolcalendar.notice.NotifyCommonActivity;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J59: the calendar tab counts the day's unread class notices, homework and activities. */
@RunWith(RobolectricTestRunner.class)
public class SchoolCalandarFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Built in setUp with the accounts and school settings, and closed in tearDown.
     */
    private SchoolTestHost s;

    @Before
    public void setUp() throws Exception {
        s = new SchoolTestHost(tmp.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        s.host.close();
    }

    /** The unread counts shown by the calendar's rows named name, one per row. */
    private static List<String> counts(View v, String name) {
        // Walks depth-first, the view itself before its children in order; an empty list means no
        // shown row carries that name.
        List<String> counts = new ArrayList<String>();
        if (v.isShown() && v.getId() == R.id.txt_name && name.equals(((TextView) v).getText().toString())) {
            // The count is the txt_count view that shares the name view's parent.
            counts.add(((TextView) ((View) v.getParent()).findViewById(R.id.txt_count)).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            counts.addAll(counts(((ViewGroup) v).getChildAt(i), name));
        }
        return counts;
    }

    @Test
    public void todaysNoticeHomeworkAndActivityAreCountedOnceForTheParent() throws Exception {
        MainActivity main = s.login(SchoolTestHost.TEACHER);
        PublishActivity pub = s.publish(main, R.id.btnotify);
        AppHost.type(pub, R.id.pub_title, "家长会");
        AppHost.type(pub, R.id.pub_content, "周五下午开家长会");
        s.send(pub);
        s.publishHomework(main, "背诵第一课");
        pub = s.publish(main, R.id.btdiary);
        AppHost.type(pub, R.id.pub_title, "植树节");
        AppHost.type(pub, R.id.pub_content, "周日去公园植树");
        s.send(pub);

        // SchoolTestHost.login logs the teacher out first.
        MainActivity parent = s.login(SchoolTestHost.PARENT);
        View calendar = s.tab(parent, R.string.main_tab_calendar);
        // another day of the week, then back to today by the title's date
        GridView week = (GridView) calendar.findViewById(R.id.item_calendar).findViewWithTag("container" + CalandarAdapter.DEFAULT_CURRENT_PAGE);
        // Picks the day after today's index, wrapping within the week: index 6 gives 0, so a
        // different cell is always chosen.
        int other = (DateUtil.getIndexToDayInWeek() + 1) % 7;
        week.performItemClick(week.getChildAt(other), other, other);
        s.host.idle(500);
        s.click(calendar, R.id.left_txt_event_layout);
        for (int row : new int[] {R.string.str_school_notice, R.string.str_school_homework, R.string.str_school_active}) {
            // Equality with a one-element list means exactly one shown row of that name, with
            // count 1, so no entry of the day is counted twice.
            assertTrue(s.host.waitFor(() -> Arrays.asList("1").equals(counts(calendar, parent.getString(row)))));
        }

        // each row lists the day's entries it counted
        s.clickRow(parent, parent.getString(R.string.str_school_homework));
        NotifyCommonActivity works = s.host.waitFor(NotifyCommonActivity.class);
        assertTrue(s.host.waitFor(() -> AppHost.texts(works).contains("背诵第一课")));
        works.finish();
        // waitText returns the top screen once the row text is shown, and clickRow searches that
        // screen.
        s.clickRow(s.waitText(parent.getString(R.string.str_school_active)), parent.getString(R.string.str_school_active));
        NoticeActivitiy acts = s.host.waitFor(NoticeActivitiy.class);
        assertEquals(5, acts.getIntent().getIntExtra("type", 0));
        assertTrue(s.host.waitFor(() -> AppHost.texts(acts).contains("植树节")));
    }

    @Test
    public void weekBeforeASundayOnTheSeventhAndMondayFirstLocalesKeepTheRightDays() {
        SchoolCalendar cal = new SchoolCalendar();
        // Steps forward one week at a time until the week's Sunday falls on the 7th.
        while (cal.obtainSunday()[2] != 7) {
            cal.toNextWeek();
        }
        int[] sunday = cal.obtainSunday();
        Calendar lastOfPreviousMonth = Calendar.getInstance();
        lastOfPreviousMonth.clear();
        // obtainSunday's month goes straight to Calendar.set, which counts months from 0; the
        // clear() above leaves the time fields at zero.
        lastOfPreviousMonth.set(sunday[0], sunday[1], 1);
        lastOfPreviousMonth.add(Calendar.DAY_OF_MONTH, -1);
        // Seven days before Sunday the 7th is day 0, the last day of the previous month; for
        // example, Sunday 7 April would step back to Sunday 31 March.
        assertEquals(lastOfPreviousMonth.get(Calendar.DAY_OF_MONTH), cal.toLastWeek().obtainSunday()[2]);

        Locale old = Locale.getDefault();
        // A locale whose weeks start on Monday; the finally block restores the old default so
        // later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Sunday 3 March 2024 belongs to the week starting Monday 26 February
            SchoolCalendar.Day monday = new SchoolCalendar().generateWeekListData(2024, 2, 3).get(0);
            assertEquals(26, monday.getDay());
        } finally {
            Locale.setDefault(old);
        }
    }
}
