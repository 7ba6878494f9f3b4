/*
 * Robolectric test in which Bob punches once near the enterprise point. He then opens the three
 * attendance screens from the menu behind the work tab's grid item 2, checking his monthly
 * summary, the day's list of colleagues and the month's statistics. Each screen is finished before
 * the next is opened, and every check polls with waitFor because the data loads asynchronously.
 */
package com.dravivan.org.myattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.workplatfrom.WorkHost;
import com.dravivan.mainPro.ui.workplatfrom.WorkPlatformFragment;
import com.dravivan.org.R;
import com.dravivan.org.attendancestatistics.AttendanceStatisticsActivity;
import com.dravivan.org.otherpeopleattendance.OtherPeopleAttendanceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J48: after a punch, my attendance, the others' attendance of the day and the month's statistics. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WorkHost work;

    @Before
    public void setUp() throws Exception {
        work = new WorkHost(tmp.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        work.host.close();
    }

    @Test
    public void myOthersAndStatistics() throws Exception {
        WorkPlatformFragment tab = work.login(WorkHost.BOB);
        work.moveTo(WorkHost.NEAR_LAT, WorkHost.LON);
        work.grid(tab, 0);
        work.host.clickInDialog(R.id.dialog_sure_btn);
        // Only waits for the success tip; the checks below depend on this punch having been
        // recorded.
        work.host.waitFor(() -> WorkHost.tip() != null && WorkHost.tip().startsWith("打卡成功"));

        Activity my = menu(tab, R.id.item1, MyAttendanceActivity.class);
        // One normal punch gives one day attended, one normal, and none late or leaving early.
        assertTrue(work.host.waitFor(() -> AppHost.texts(my).contains("本月 出勤 1 天 正常 1 迟到 0 早退 0")));
        // There is no punch-out yet, so the end time shows --:--.
        assertTrue(work.host.waitFor(() -> rowEndingWith(my, "下班 --:-- 正常")));
        my.finish();

        Activity others = menu(tab, R.id.item2, OtherPeopleAttendanceActivity.class);
        // Alice has not punched today, so her row ends with 未打卡.
        assertTrue(work.host.waitFor(() -> AppHost.texts(others).stream().anyMatch(t -> t.startsWith("Alice") && t.endsWith("未打卡"))));
        assertTrue(work.host.waitFor(() -> AppHost.texts(others).stream().anyMatch(t -> t.startsWith("Bob") && t.endsWith("正常"))));
        others.finish();

        Activity statistics = menu(tab, R.id.item3, AttendanceStatisticsActivity.class);
        assertTrue(work.host.waitFor(() -> AppHost.texts(statistics).contains("Bob 出勤 1 天 正常 1 迟到 0 早退 0")));
        assertEquals(2, ((android.widget.ListView) statistics.findViewById(R.id.attendance_list)).getCount());
    }

    /** Grid item 2 (attendance) and the menu row id; returns the screen it opens. */
    private <T extends Activity> T menu(WorkPlatformFragment tab, int row, Class<T> screen) throws Exception {
        // Grid item 2 opens a menu dialog; the row id chooses which screen starts, and waitFor
        // returns the started instance of screen.
        work.grid(tab, 2);
        work.host.clickInDialog(row);
        return work.host.waitFor(screen);
    }

    private static boolean rowEndingWith(Activity screen, String end) {
        // Called inside waitFor, so it rereads the screen's texts on every poll.
        List<String> texts = AppHost.texts(screen);
        return texts.stream().anyMatch(t -> t.endsWith(end));
    }
}
