/*
 * Robolectric tests that drive the homework detail screen through the whole app. setUp builds a
 * SchoolTestHost in a temporary folder and has the teacher publish one homework. open walks each
 * role's own menu path to that homework's detail screen. time runs the timer screen while the main
 * looper's clock moves on by the given minutes. The tests then check the detail text, the comment
 * editor, the stored time entries and the statistics page, and tearDown closes the host.
 */
package com.dravivan.school.schoolcalendar.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.mainPro.ui.pub.PublishActivity;
import com.dravivan.school.schoolcalendar.SchoolTestHost;
import com.dravivan.school.schoolcalendar.act.MyChildDetailActivity;
import com.lanmenix.school.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A published homework seen from its detail: J63 history and detail, J64 a teacher's comment,
 * J65 the time a parent or pupil records, J66 the statistics of those times.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkDetailNewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SchoolTestHost s;

    @Before
    public void setUp() throws Exception {
        s = new SchoolTestHost(tmp.getRoot());
        // publishHomework gets the teacher's logged-in MainActivity, so every test starts with
        // this one homework already published.
        s.publishHomework(s.login(SchoolTestHost.TEACHER), "背诵古诗");
    }

    @After
    public void tearDown() throws Exception {
        s.host.close();
    }

    /** The homework's detail: the teacher's and pupil's from 我的班级, the parent's from the child's page. */
    private WorkDetailNewActivity open(String phone) throws Exception {
        MainActivity main = s.login(phone);
        // Teacher and pupil share the my_classes then my_work path; only PARENT goes through
        // my_children and the child's detail page.
        if (!SchoolTestHost.PARENT.equals(phone)) {
            s.click(s.tab(main, R.string.main_tab_mine), R.id.my_classes);
            // host.top() is the screen opened by the click just before, so my_work is clicked on
            // the class screen.
            s.click(s.host.top(), R.id.my_work);
        } else {
            s.click(s.tab(main, R.string.main_tab_mine), R.id.my_children);
            s.click(s.host.waitFor(MyChildDetailActivity.class), R.id.hiswork_layout);
        }
        // The row is picked by the title published in setUp.
        s.clickRow(s.host.waitFor(WorkShowActivity.class), "背诵古诗");
        return s.host.waitFor(WorkDetailNewActivity.class);
    }

    /** The parent or pupil times the homework for minutes on the timer screen. */
    private void time(String phone, int minutes) throws Exception {
        // On a parent's detail screen img_btn opens the timer, while on the teacher's screen the
        // same id opens the comment editor.
        s.click(open(phone), R.id.img_btn);
        WorkTimerActivity timer = s.host.waitFor(WorkTimerActivity.class);
        // The first click starts the timer and the second stops it, so the recorded time equals
        // the looper time moved between them; for example, 25 minutes are recorded as 25.
        s.click(timer, R.id.img_btn);
        // idleFor moves the main looper's clock forward without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        s.click(timer, R.id.img_btn);
    }

    @Test
    public void parentReadsTheChildsHomeworkHistoryAndDetail() throws Exception {
        Activity detail = open(SchoolTestHost.PARENT);
        assertNotNull(s.waitText("王老师"));
        // No comment has been written yet, so the detail screen shows the no-comment tip.
        assertTrue(AppHost.texts(detail).contains(detail.getString(R.string.str_tip_no_workcomment)));
    }

    @Test
    public void teacherCommentsAndTheParentReadsIt() throws Exception {
        s.click(open(SchoolTestHost.TEACHER), R.id.img_btn);
        PublishActivity pub = s.host.waitFor(PublishActivity.class);
        // Sending with empty content fails, and the alert carries the no-comment message.
        assertFalse(s.send(pub));
        assertEquals(pub.getString(R.string.no_content_work_comment), SchoolTestHost.alert());
        AppHost.type(pub, R.id.pub_content, "背得很好");
        assertTrue(s.send(pub));

        open(SchoolTestHost.PARENT);
        assertNotNull(s.waitText("背得很好"));
    }

    @Test
    public void parentRecordsTheTimeSpent() throws Exception {
        time(SchoolTestHost.PARENT, 25);
        assertTrue(s.host.waitFor(() -> "计时已结束".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(s.host.waitFor(() -> s.school.entries("time").size() == 1));
        // "ut" holds the minutes as a Long and "i" holds the id of the user who recorded them.
        assertEquals(25L, s.school.entries("time").get(0).get("ut"));
        assertEquals(s.parent, ((Number) s.school.entries("time").get(0).get("i")).intValue());
    }

    @Test
    public void teacherSeesTheTimeStatistics() throws Exception {
        time(SchoolTestHost.PARENT, 37);
        time(SchoolTestHost.PUPIL, 12);
        WorkDetailNewActivity detail = open(SchoolTestHost.TEACHER);
        // 37 and 12 minutes make 49 over two records, which is 24.5, and the expected text is
        // "24", so the fraction is dropped.
        assertNotNull(s.waitText(detail.getString(R.string.str_accounting_av, "24")));
        // The fastest entry is the smaller time (12) and the slowest is the larger one (37).
        assertTrue(AppHost.texts(detail).containsAll(Arrays.asList(detail.getString(R.string.str_accounting_fast, "12"),
                detail.getString(R.string.str_accounting_slow, "37"))));
        s.click(detail, R.id.more);
        Activity stats = s.host.waitFor(WorkAccounInfoActivity.class);
        assertNotNull(s.waitText("小明妈妈"));
        // The finish count is 2, one for the parent and one for the pupil.
        assertTrue(AppHost.texts(stats).contains(stats.getString(R.string.str_accounting_finish, 2)));
    }
}
