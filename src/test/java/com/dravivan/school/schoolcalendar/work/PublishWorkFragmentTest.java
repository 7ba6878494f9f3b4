/*
 * Checks that homework needs a subject, is stored with it, and reaches the parent. The teacher's
 * first send with only content is refused with the subject error. Choosing a subject from the
 * picker the form opens and sending again stores the subject under "s". After the parent logs in,
 * the homework push table must hold exactly that one entry with the typed text.
 */
package com.dravivan.school.schoolcalendar.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravivan.basePro.service.database.school.TBHomeworkPushTable;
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

/** J62: a teacher publishes homework for the class (subject required); the parent gets it. */
@RunWith(RobolectricTestRunner.class)
public class PublishWorkFragmentTest {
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
    public void teacherPublishesHomeworkWithASubject() throws Exception {
        MainActivity main = s.login(SchoolTestHost.TEACHER);
        PublishActivity pub = s.publish(main, R.id.btwork);
        AppHost.type(pub, R.id.pub_content, "背诵古诗");
        assertFalse(s.send(pub));
        assertEquals(main.getString(R.string.error_tip_input_subject), SchoolTestHost.alert());
        s.click(pub, R.id.choose_subject);
        // The subject picker opens above pub; choose is called on pub after the row click and
        // before the second send.
        s.clickRow(s.host.top(), "语文");
        s.choose(pub);
        assertTrue(s.send(pub));
        assertEquals("语文", s.school.entries("homework").get(0).get("s"));

        s.login(SchoolTestHost.PARENT);
        // The push table is polled until exactly one row exists, before its text is read.
        assertTrue(s.host.waitFor(() -> TBHomeworkPushTable.getInstance().queryPushHomeworks().size() == 1));
        assertEquals("背诵古诗", TBHomeworkPushTable.getInstance().queryPushHomeworks().get(0).getWordContent());
    }
}
