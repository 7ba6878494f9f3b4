/*
 * Exercises class activities on a Robolectric host, with a fresh SchoolTestHost per test that is
 * closed afterwards. publish logs in as the teacher, opens the calendar's publish screen for
 * activities, types a title and text and returns whether the form was accepted. The teacher test
 * checks the empty-title refusal and the stored entry. The pupil and parent tests publish first,
 * then browse the activity from their own menus. The parent test shows a join without a photo
 * refused, then joins by calling the school service directly with a photo attachment and checks
 * the stored participation.
 */
package com.dravivan.school.schoolcalendar.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.school.ActiveParticipate;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.mainPro.ui.pub.PublishActivity;
import com.dravivan.school.schoolcalendar.ClassModuleActivity;
import com.dravivan.school.schoolcalendar.SchoolTestHost;
import com.dravivan.school.schoolcalendar.notice.NoticeActivitiy;
import com.lanmenix.school.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J67 (a teacher publishes a class activity) and J68 (a pupil and a parent browse it, the parent joins with a photo). */
@RunWith(RobolectricTestRunner.class)
public class ClassActDetailActivitiyTest {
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

    /** As the teacher: publishes from the calendar's publish types; false when the form is refused. */
    private boolean publish(String title, String text) throws Exception {
        PublishActivity pub = s.publish(s.login(SchoolTestHost.TEACHER), R.id.btdiary);
        AppHost.type(pub, R.id.pub_title, title);
        AppHost.type(pub, R.id.pub_content, text);
        return s.send(pub);
    }

    @Test
    public void teacherPublishesAnActivity() throws Exception {
        // An empty title is refused before anything is stored, and the alert carries the no-title
        // text.
        assertFalse(publish("", "周日去公园植树"));
        assertEquals(s.host.app.getString(R.string.no_title_act), SchoolTestHost.alert());
        // Fills the title on the same form, still on top, and sends again; only then does one
        // activity entry exist.
        AppHost.type(s.host.top(), R.id.pub_title, "植树节");
        assertTrue(s.send(s.host.top()));
        // The stored entry keeps the title under "t" and the class id, 11, under "c".
        assertEquals("植树节", s.school.entries("active").get(0).get("t"));
        assertEquals("11", s.school.entries("active").get(0).get("c"));
    }

    @Test
    public void pupilBrowsesTheActivityFromMyClass() throws Exception {
        publish("植树节", "周日去公园植树");
        MainActivity main = s.login(SchoolTestHost.PUPIL);
        s.click(s.tab(main, R.string.main_tab_mine), R.id.my_classes);
        s.click(s.host.waitFor(ClassModuleActivity.class), R.id.my_active);
        assertNotNull(s.host.waitFor(NoticeActivitiy.class));
        assertNotNull(s.waitText("植树节"));
    }

    @Test
    public void parentBrowsesTheActivityAndJoinsWithAPhoto() throws Exception {
        publish("植树节", "周日去公园植树");
        MainActivity main = s.login(SchoolTestHost.PARENT);
        // Unlike the pupil, who goes through My classes, the parent finds activities directly on
        // the Mine tab.
        s.click(s.tab(main, R.string.main_tab_mine), R.id.my_active);
        s.clickRow(s.host.waitFor(NoticeActivitiy.class), "植树节");
        ClassActDetailActivitiy detail = s.host.waitFor(ClassActDetailActivitiy.class);
        assertNotNull(s.waitText("周日去公园植树"));
        s.click(detail, R.id.txt_right);
        PublishActivity pub = s.host.waitFor(PublishActivity.class);
        // Sending with no image is refused, and the alert gives the no-image error.
        assertFalse(s.send(pub));
        assertEquals(pub.getString(R.string.act_no_img_error), SchoolTestHost.alert());

        // a chosen photo, once uploaded, is sent as PubImgFragment sends it
        ActiveParticipate join = new ActiveParticipate();
        // Builds the participation the image fragment would send after an upload: school 1, class
        // 11, the stored activity's id from "g", empty words and one photo file with type 1.
        join.setSchoolId("1");
        join.setClassId("11");
        join.setActiveId((String) s.school.entries("active").get(0).get("g"));
        join.setWordContent("");
        FileParam photo = new FileParam();
        photo.setFileId("photo1");
        photo.setFileType(1);
        join.getAttachs().add(photo);
        // The callback ignores the result; the assertions below wait on the screen and the store
        // instead.
        ServiceManager.getInstance().getISchoolService().pubActiveParticipateJson(join, (obj, service, func, error) -> { });
        // Closing the form returns to the detail, which must then list the joiner's display name.
        pub.finish();
        assertNotNull(s.waitText("小明妈妈"));
        // The participation's "i" field holds the parent's numeric id, read through Number so any
        // numeric type the store keeps compares.
        assertEquals(s.parent, ((Number) s.school.entries("partake").get(0).get("i")).intValue());
    }
}
