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

    @Test
    public void teacherPublishesASubjectsResults() throws Exception {
        s.school.load("exam.e1=11,期中考试,2026-11-01\nexam.e1.13900000003=语文:90,数学:95\n");
        MainActivity main = s.login(SchoolTestHost.TEACHER);
        s.click(s.tab(main, com.dravivan.mainPro.R.string.main_tab_mine), R.id.my_classes);
        s.click(s.host.top(), R.id.my_exam);
        Activity exams = s.host.waitFor(ExamListActivity.class);
        s.clickRow(exams, "期中考试");
        s.clickRow(s.host.waitFor(ExamSubjectActivity.class), "语文");
        Activity result = s.host.waitFor(ExamResultActivity.class);
        assertNotNull(s.waitText("小明"));
        assertTrue(AppHost.texts(result).contains("90"));
        s.click(result, R.id.right_txt_event_layout);
        s.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));
        assertTrue(s.host.waitFor(() -> main.getString(R.string.exam_result_push_ok).equals(ShadowToast.getTextOfLatestToast())));

        Activity pushes = SchoolPages.pushes(s, SchoolTestHost.PARENT, main.getString(R.string.str_msg_achievement));
        assertNotNull(s.waitText(pushes.getString(R.string.str_achievement_tip_single, "小明", "期中考试 语文", "90", "90")));
    }

    @Test
    public void teacherPublishesAnExamsTotals() throws Exception {
        s.school.load("exam.e1=11,期中考试,2026-11-01\nexam.e1.13900000003=语文:90,数学:95\n");
        MainActivity main = s.login(SchoolTestHost.TEACHER);
        s.click(s.tab(main, com.dravivan.mainPro.R.string.main_tab_mine), R.id.my_classes);
        s.click(s.host.top(), R.id.my_exam);
        s.clickRow(s.host.waitFor(ExamListActivity.class), "期中考试");
        s.clickRow(s.host.waitFor(ExamSubjectActivity.class), "总分");
        Activity result = s.host.waitFor(ExamResultActivity.class);
        assertNotNull(s.waitText("185"));
        assertTrue(AppHost.texts(result).contains(main.getString(R.string.total_score)));
        s.clickRow(result, "小明"); // the pupil's row opens to the subject scores
        assertNotNull(s.waitText("95.0"));
        s.click(result, R.id.right_txt_event_layout);
        s.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));
        assertTrue(s.host.waitFor(() -> main.getString(R.string.exam_result_push_ok).equals(ShadowToast.getTextOfLatestToast())));
    }
}
