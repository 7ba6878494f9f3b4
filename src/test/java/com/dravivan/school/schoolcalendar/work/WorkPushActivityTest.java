/*
 * A Robolectric test of the homework push list and its settings screen. The teacher publishes a
 * homework. SchoolPages.pushes then opens the parent's push list under the homework message title.
 * The test turns on no-bother in the settings, then confirms clearing the records and expects both
 * screens to close.
 */
package com.dravivan.school.schoolcalendar.work;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.school.schoolcalendar.SchoolPages;
import com.dravivan.school.schoolcalendar.SchoolTestHost;
import com.lanmenix.school.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J78: the parent reads the homework push list and sets its notifications. */
@RunWith(RobolectricTestRunner.class)
public class WorkPushActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SchoolTestHost s;

    /**
     * Unlike the detail tests, setUp publishes nothing; the test publishes with its own teacher
     * login.
     */
    @Before public void setUp() throws Exception { s = new SchoolTestHost(tmp.getRoot()); }
    @After public void tearDown() throws Exception { s.host.close(); }

    @Test
    public void parentReadsHomeworkPushesAndSilencesThem() throws Exception {
        MainActivity main = s.login(SchoolTestHost.TEACHER);
        s.publishHomework(main, "背诵第一课");

        Activity list = SchoolPages.pushes(s, SchoolTestHost.PARENT, main.getString(R.string.str_msg_homework));
        // The overview line is the push list's format string filled with the homework's title.
        assertNotNull(s.waitText(list.getString(R.string.str_content_overview, "背诵第一课")));
        s.click(list, R.id.right_img_event_layout);
        Activity settings = s.host.waitFor(WorkPushSettingActivity.class);
        s.click(settings, R.id.frame_nobother_msg);
        // No-bother is read back from the chat box service with the arguments shown, rather than
        // from the screen.
        assertTrue(ServiceManager.getInstance().getChatBoxService().isNobother("", 6));
        s.click(settings, R.id.frame_clear_chat_record);
        // Clearing asks for confirmation, and the confirm button is looked up on the latest
        // dialog.
        s.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn));
        // The push list closes along with the settings screen once the clear is confirmed.
        assertTrue(s.host.waitFor(() -> list.isFinishing() && settings.isFinishing()));
    }
}
