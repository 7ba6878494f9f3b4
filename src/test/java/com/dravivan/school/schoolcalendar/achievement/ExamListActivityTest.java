/*
 * Drives the exam result screens as the teacher on a Robolectric host and checks that publishing
 * reaches the parent. Each test gets a fresh SchoolTestHost rooted in its own temporary folder,
 * and tearDown closes that host so no state carries into the next test. open seeds one exam with
 * two subject scores, logs in and walks through the class, exam and subject lists to the results.
 * publish presses the send action, confirms the dialog and waits for the success toast. One test
 * publishes a single subject and reads the parent's achievement push; the other opens the totals
 * row.
 */
package com.dravivan.school.schoolcalendar.achievement;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.school.schoolcalendar.SchoolPages;
import com.dravivan.school.schoolcalendar.SchoolTestHost;
import com.dravivan.mainPro.AppHost;
import com.lanmenix.school.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J71: the teacher reads an exam's subjects, results and totals and publishes them; the parent gets them. */
@RunWith(RobolectricTestRunner.class)
public class ExamListActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SchoolTestHost s;

    @Before public void setUp() throws Exception { s = new SchoolTestHost(tmp.getRoot()); }
    @After public void tearDown() throws Exception { s.host.close(); }

    /** As the teacher: 我的班级's exams, the exam 期中考试 of the settings, then its row named row. */
    private Activity open(String row) throws Exception {
        // Seeds the fixture before logging in, so the exam list, its subjects and the scores
        // already exist when the screens load; the score line gives 90 and 95 for the two
        // subjects.
        s.school.load("exam.e1=11,期中考试,2026-11-01\nexam.e1.13900000003=语文:90,数学:95\n");
        MainActivity main = s.login(SchoolTestHost.TEACHER);
        s.click(s.tab(main, com.dravivan.mainPro.R.string.main_tab_mine), R.id.my_classes);
        s.click(s.host.top(), R.id.my_exam);
        // Each waitFor blocks until that activity is on top, so each clickRow acts on the screen
        // the previous click opened.
        s.clickRow(s.host.waitFor(ExamListActivity.class), "期中考试");
        s.clickRow(s.host.waitFor(ExamSubjectActivity.class), row);
        return s.host.waitFor(ExamResultActivity.class);
    }

    /** Publishes the results shown; true once the app says they were sent. */
    private boolean publish(Activity result) throws Exception {
        s.click(result, R.id.right_txt_event_layout);
        // The confirm button belongs to the dialog the send click just raised, which
        // getLatestDialog returns.
        s.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));
        // Yields false instead of throwing when the toast never shows the push-ok text, so the
        // caller's assertTrue reports it.
        return s.host.waitFor(() -> result.getString(R.string.exam_result_push_ok).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void teacherPublishesASubjectsResults() throws Exception {
        Activity result = open("语文");
        assertNotNull(s.waitText("小明"));
        assertTrue(AppHost.texts(result).contains("90"));
        assertTrue(publish(result));

        // Switches to the parent and opens the push list filed under the achievement message
        // title.
        Activity pushes = SchoolPages.pushes(s, SchoolTestHost.PARENT, result.getString(R.string.str_msg_achievement));
        // The single-subject tip is formatted with the pupil, the exam plus subject, and the score
        // passed twice (here 90 and 90), so it matches only if the parent received that same
        // score.
        assertNotNull(s.waitText(pushes.getString(R.string.str_achievement_tip_single, "小明", "期中考试 语文", "90", "90")));
    }

    @Test
    public void teacherPublishesAnExamsTotals() throws Exception {
        // The totals row is found by the app's own label resource rather than a literal.
        Activity result = open(s.host.app.getString(R.string.total_score));
        // 185 is the sum of the seeded scores, 90 plus 95.
        assertNotNull(s.waitText("185"));
        s.clickRow(result, "小明"); // the pupil's row opens to the subject scores
        // A subject score shows in decimal form, 95.0, while the total showed as 185.
        assertNotNull(s.waitText("95.0"));
        assertTrue(publish(result));
    }
}
