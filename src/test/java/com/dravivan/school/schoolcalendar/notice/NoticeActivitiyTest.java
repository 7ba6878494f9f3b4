/*
 * Tests class notices: a teacher's notice needs a title and is stored for the class, and a parent
 * reading it from the calendar leaves a read receipt. Each test starts from a fresh SchoolTestHost
 * in its own temporary folder and closes it afterwards. The second test publishes first, then
 * switches to the parent, opens the school notice list from the calendar tab and opens the notice
 * there. The receipt is checked in the store by the parent's numeric id.
 */
package com.dravivan.school.schoolcalendar.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.mainPro.ui.pub.PublishActivity;
import com.dravivan.school.schoolcalendar.SchoolTestHost;
import com.lanmenix.school.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J61 (a teacher publishes a class notice) and J60 (a parent reads it, with a read receipt). */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivitiyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SchoolTestHost s;

    @Before
    public void setUp() throws Exception {
        s = new SchoolTestHost(tmp.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        s.host.close();
    }

    @Test
    public void teacherPublishesANoticeToTheClass() throws Exception {
        MainActivity main = s.login(SchoolTestHost.TEACHER);
        PublishActivity pub = s.publish(main, R.id.btnotify);
        AppHost.type(pub, R.id.pub_content, "周五下午开家长会");
        // Content alone is refused with the notice-title alert; the form stays open, so the title
        // is typed into the same pub.
        assertTrue(!s.send(pub));
        assertEquals(main.getString(R.string.error_tip_input_notice_title), SchoolTestHost.alert());
        AppHost.type(pub, R.id.pub_title, "家长会");
        assertTrue(s.send(pub));
        // The store is awaited before its fields are read, so a late write cannot make get(0)
        // fail.
        assertTrue(s.host.waitFor(() -> s.school.entries("notice").size() == 1));
        assertEquals("家长会", s.school.entries("notice").get(0).get("t"));
        // "c" holds the class the teacher publishes to, 11.
        assertEquals("11", s.school.entries("notice").get(0).get("c"));
    }

    @Test
    public void parentReadsTheDaysNoticeWithAReceipt() throws Exception {
        MainActivity main = s.login(SchoolTestHost.TEACHER);
        PublishActivity pub = s.publish(main, R.id.btnotify);
        AppHost.type(pub, R.id.pub_title, "家长会");
        AppHost.type(pub, R.id.pub_content, "周五下午开家长会");
        s.send(pub);

        main = s.login(SchoolTestHost.PARENT);
        s.tab(main, R.string.main_tab_calendar);
        // The tab's return value is ignored; clickRow searches main for the row labelled with the
        // school notice string.
        s.clickRow(main, main.getString(R.string.str_school_notice));
        Activity list = s.host.waitFor(NoticeActivitiy.class);
        s.clickRow(list, "家长会");
        // waitText returns the activity showing the body, used from here on as the detail screen.
        Activity detail = s.waitText("周五下午开家长会");
        assertNotNull(detail);
        String publisher = main.getString(R.string.publisher_label, "王老师");
        // The publisher line, formatted from the label resource, is awaited rather than read at
        // once.
        assertTrue(s.host.waitFor(() -> AppHost.texts(detail).contains(publisher)));
        // Opening the notice writes exactly one receipt, whose "i" must be the parent's id.
        assertTrue(s.host.waitFor(() -> s.school.entries("receipt").size() == 1));
        assertEquals(s.parent, ((Number) s.school.entries("receipt").get(0).get("i")).intValue());
    }
}
