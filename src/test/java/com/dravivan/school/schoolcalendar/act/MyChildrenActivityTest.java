/*
 * Checks that a parent with two children sees both and can open the second one's detail. The seed
 * adds a second pupil to the class and links the parent's account to that pupil, before login so
 * the lists load with it. The detail must show the name plus phone and class lines built from the
 * app's own format strings.
 */
package com.dravivan.school.schoolcalendar.act;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.school.schoolcalendar.SchoolTestHost;
import com.lanmenix.school.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J75: a parent of two sees the children and one child's phone and class. */
@RunWith(RobolectricTestRunner.class)
public class MyChildrenActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SchoolTestHost s;

    @Before public void setUp() throws Exception { s = new SchoolTestHost(tmp.getRoot()); }
    @After public void tearDown() throws Exception { s.host.close(); }

    @Test
    public void parentOpensTheSecondChild() throws Exception {
        // Adds the pupil to class 11's list and maps the parent to that pupil's number, next to
        // the child the fixture already links.
        s.school.load("class.11.pupils=13900000004:小红\nparent." + SchoolTestHost.PARENT + "=13900000004\n");
        MainActivity main = s.login(SchoolTestHost.PARENT);
        s.click(s.tab(main, com.dravivan.mainPro.R.string.main_tab_mine), R.id.my_children);
        Activity children = s.host.waitFor(MyChildrenActivity.class);
        // waitText waits for the added child; the fixture's first child must be listed as well.
        assertTrue(s.waitText("小红") != null && AppHost.texts(children).contains("小明"));
        s.click(children, R.id.img_child_2);
        Activity child = s.host.waitFor(MyChildDetailActivity.class);
        assertTrue(AppHost.texts(child).contains("小红"));
        // Comparing against the formatted resource string keeps the check tied to the app's own
        // prefix wording.
        assertTrue(AppHost.texts(child).contains(child.getString(R.string.str_phone_prefix, "13900000004")));
        assertTrue(AppHost.texts(child).contains(child.getString(R.string.str_cls_prefix, "一年级一班")));
    }
}
