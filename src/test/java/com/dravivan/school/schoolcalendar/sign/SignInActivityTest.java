/*
 * Tests the teacher's roll call and the reminders it sends to parents. rollCall logs in as the
 * teacher, opens the calendar tab's menu and its roll call item, and waits for the pupil to be
 * listed; confirm presses the sure button of the newest dialog. One test marks the whole class
 * arrived; the other presses the right text button, taps the pupil and presses it again before
 * confirming. Each then opens the parent's remind pushes and expects the matching arrived or
 * not-arrived tip; the absent case also dials the teacher.
 */
package com.dravivan.school.schoolcalendar.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.school.schoolcalendar.SchoolPages;
import com.dravivan.school.schoolcalendar.SchoolTestHost;
import com.dravivan.school.schoolcalendar.work.WorkPushActivity;
import com.lanmenix.school.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J69 roll call (teacher) and J70 the parent's arrival reminders. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    static final Class<?>[] BY_NAME = {SignInFragment.class, WorkPushActivity.class};
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SchoolTestHost s;

    @Before public void setUp() throws Exception { s = new SchoolTestHost(tmp.getRoot()); }
    @After public void tearDown() throws Exception { s.host.close(); }

    /** The teacher's roll call screen: the class's pupils; "all arrived" goes out after a confirm. */
    private SignInActivity rollCall() throws Exception {
        MainActivity main = s.login(SchoolTestHost.TEACHER);
        // The calendar tab's right image opens a menu whose btpay item leads to the roll call
        // screen.
        s.click(s.tab(main, R.string.main_tab_calendar), R.id.right_img_event_layout);
        s.click(s.host.top(), R.id.btpay);
        SignInActivity sign = s.host.waitFor(SignInActivity.class);
        assertNotNull(s.waitText("小明"));
        return sign;
    }

    private void confirm() {
        s.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn));
    }

    @Test
    public void teacherTellsTheParentsTheClassArrived() throws Exception {
        SignInActivity sign = rollCall();
        s.click(sign, R.id.all_come);
        confirm();
        // The sign-ok alert is awaited, since it shows only after the confirm.
        assertTrue(s.host.waitFor(() -> sign.getString(R.string.sign_ok).equals(SchoolTestHost.alert())));

        // Switches to the parent and opens the reminders filed under the remind title.
        Activity list = SchoolPages.pushes(s, SchoolTestHost.PARENT, sign.getString(R.string.str_msg_remind));
        // The to-school tip, formatted with the pupil, is what the all-arrived action must
        // produce.
        assertNotNull(s.waitText(list.getString(R.string.str_remind_tip_toschool, "小明")));
    }

    @Test
    public void parentOfAnAbsentPupilCallsTheTeacher() throws Exception {
        SignInActivity sign = rollCall();
        s.click(sign, R.id.right_txt_event_layout);
        // Tapping the pupil between the two right-button presses picks that pupil for the report.
        s.clickRow(sign, "小明");
        s.click(sign, R.id.right_txt_event_layout);
        confirm();
        assertTrue(s.host.waitFor(() -> sign.getString(R.string.sign_ok).equals(SchoolTestHost.alert())));

        Activity list = SchoolPages.pushes(s, SchoolTestHost.PARENT, sign.getString(R.string.str_msg_remind));
        assertNotNull(s.waitText(list.getString(R.string.str_remind_tip_nottoschool, "小明")));
        // The reminder's dial layout must dial the teacher's account, read from the newest
        // external intent.
        s.click(list, R.id.dial_layout);
        Intent dial = s.host.external.get(s.host.external.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + SchoolTestHost.TEACHER, dial.getDataString());
    }
}
