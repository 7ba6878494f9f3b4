/*
 * Tests a parent adding a milestone for a child and deleting it with a long press on its row. The
 * path runs from the Mine tab through the child detail to the milestone list, whose right image
 * opens the shared publish screen. After sending, the stored "mile" entry must carry the id the
 * fixture assigns to the child's key. The long-press menu's first item must then remove both the
 * stored entry and the shown text.
 */
package com.dravivan.school.schoolcalendar.milepost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.mainPro.ui.pub.PublishActivity;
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

/** J74: a parent keeps the child's milestones: adds one, deletes it by a long press. */
@RunWith(RobolectricTestRunner.class)
public class MileListActivityTest {
    static final Class<?>[] BY_NAME = {MileListFragment.class};
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SchoolTestHost s;

    @Before public void setUp() throws Exception { s = new SchoolTestHost(tmp.getRoot()); }
    @After public void tearDown() throws Exception { s.host.close(); }

    @Test
    public void parentAddsAndDeletesAMilestoneOfTheChild() throws Exception {
        MainActivity main = s.login(SchoolTestHost.PARENT);
        s.click(s.tab(main, com.dravivan.mainPro.R.string.main_tab_mine), R.id.my_children);
        s.click(s.host.waitFor(MyChildDetailActivity.class), R.id.milepost_layout);
        MileListActivity miles = s.host.waitFor(MileListActivity.class);
        s.click(miles, R.id.img_right);
        PublishActivity pub = s.host.waitFor(PublishActivity.class);
        AppHost.type(pub, R.id.pub_content, "小明学会了骑车");
        assertTrue(s.send(pub));
        assertNotNull(s.waitText("小明学会了骑车"));
        // The "i" field is read through Number and compared with the fixture's id for that key.
        assertEquals(s.school.id("13900000003"), ((Number) s.school.entries("mile").get(0).get("i")).intValue());

        View row = SchoolTestHost.find(miles.getWindow().getDecorView(), "小明学会了骑车");
        // Climbs from the text to the list's direct child, the view the long press is performed
        // on.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        // performLongClick returns true only when a listener handled the press.
        assertTrue(row.performLongClick());
        // The menu is the AlertDialog's list; clicking its position 0 deletes.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        // Waits until both the store and the screen have dropped the milestone.
        assertTrue(s.host.waitFor(() -> s.school.entries("mile").isEmpty() && !AppHost.texts(miles).contains("小明学会了骑车")));
    }
}
