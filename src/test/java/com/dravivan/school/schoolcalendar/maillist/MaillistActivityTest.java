/*
 * Checks the class mail list in both directions: the teacher dials a pupil's parent and the parent
 * dials the teacher. call taps a named row, presses the call button of the dialog it opens and
 * reads the newest intent the host sent outside the app, which must be a dial action. Each dial's
 * data is compared with tel: plus the account the fixture uses for the other role, so the number
 * must come from that account.
 */
package com.dravivan.school.schoolcalendar.maillist;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.school.schoolcalendar.SchoolTestHost;
import com.dravivan.school.schoolcalendar.act.MyChildDetailActivity;
import com.lanmenix.school.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J76: the class mail list: the teacher calls a pupil's parent, the parent calls the teacher. */
@RunWith(RobolectricTestRunner.class)
public class MaillistActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SchoolTestHost s;

    @Before public void setUp() throws Exception { s = new SchoolTestHost(tmp.getRoot()); }
    @After public void tearDown() throws Exception { s.host.close(); }

    private String call(Activity maillist, String row) throws Exception {
        s.clickRow(maillist, row);
        // getLatestDialog returns the dialog the row click raised.
        s.click(ShadowDialog.getLatestDialog().findViewById(R.id.call));
        // The host records intents leaving the app; the newest is the one the call button started.
        Intent dial = s.host.external.get(s.host.external.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial.getDataString();
    }

    @Test
    public void teacherAndParentCallEachOther() throws Exception {
        MainActivity main = s.login(SchoolTestHost.TEACHER);
        s.click(s.tab(main, com.dravivan.mainPro.R.string.main_tab_mine), R.id.my_classes);
        s.click(s.host.top(), R.id.my_maillist);
        Activity parents = s.host.waitFor(MaillistActivity.class);
        // The row label is built from the parent format string, so the match follows the resource
        // wording.
        assertEquals("tel:" + SchoolTestHost.PARENT, call(parents, main.getString(R.string.str_maillist_item_parent, "小明")));

        main = s.login(SchoolTestHost.PARENT);
        s.click(s.tab(main, com.dravivan.mainPro.R.string.main_tab_mine), R.id.my_children);
        // The parent reaches the mail list from the child detail screen opened via My children.
        s.click(s.host.waitFor(MyChildDetailActivity.class), R.id.my_maillist);
        Activity teachers = s.host.waitFor(MaillistActivity.class);
        assertEquals("tel:" + SchoolTestHost.TEACHER, call(teachers, main.getString(R.string.str_maillist_item_teacher, "王老师")));
    }
}
