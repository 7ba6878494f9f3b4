/*
 * Tests footprints, which need the phone's position: writing one with a location fix, viewing it
 * on a map, deleting it, and refusing one without a fix. write logs in as the teacher, opens the
 * footprint list and its publish screen and types the text, leaving the send to the test. The
 * position comes from feeding a Location to the location manager singleton, which keeps it beyond
 * a test. NAME_ASCENDING therefore runs aFootprintNeedsThePhonesPosition first, as "a" sorts
 * before "t", so it sees no earlier fix.
 */
package com.dravivan.school.schoolcalendar.foot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;

import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.mainPro.ui.pub.PublishActivity;
import com.dravivan.school.schoolcalendar.SchoolTestHost;
import com.lanmenix.bdmap.RMLocationManager;
import com.lanmenix.school.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J73: footprints with the phone's position: leave one, see it on the map, delete it. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the position fix lasts: the test without one runs first
public class FootListActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SchoolTestHost s;

    @Before public void setUp() throws Exception { s = new SchoolTestHost(tmp.getRoot()); }
    @After public void tearDown() throws Exception { s.host.close(); }

    private PublishActivity write(String text) throws Exception {
        MainActivity main = s.login(SchoolTestHost.TEACHER);
        s.click(s.tab(main, com.dravivan.mainPro.R.string.main_tab_mine), R.id.my_foot);
        s.click(s.host.waitFor(FootListActivity.class), R.id.txt_right);
        PublishActivity pub = s.host.waitFor(PublishActivity.class);
        AppHost.type(pub, R.id.pub_content, text);
        return pub;
    }

    @Test
    public void teacherLeavesAFootprintSeesItOnTheMapAndDeletesIt() throws Exception {
        PublishActivity pub = write("春游到了植物园");
        Location fix = new Location("gps");
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        // Pushes the fix straight into the manager's listener method; the send then stores it.
        RMLocationManager.getInstance().onLocationChanged(fix);
        assertTrue(s.send(pub));
        Activity list = s.host.top();
        // Delivers a cancelled result with no data to the list, keyed by the publish screen's
        // intent.
        shadowOf(list).receiveResult(pub.getIntent(), Activity.RESULT_CANCELED, null);
        // The stored "lc" joins latitude and longitude with a comma: 31.2 and 121.5 give
        // "31.2,121.5".
        assertEquals("31.2,121.5", s.school.entries("foot").get(0).get("lc"));

        View row = (View) SchoolTestHost.find(s.waitText("春游到了植物园").getWindow().getDecorView(), "春游到了植物园").getParent();
        View item = row;
        // Climbs from the row until the next parent is an AdapterView, so item ends as the list's
        // direct child.
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        assertTrue(((View) item.getParent()).getHeight() >= item.getHeight()); // the list shows the whole row
        // The address click starts an external activity, recorded last in the host's external
        // list; its data is a geo URI from the stored position.
        s.click(row.findViewById(R.id.address));
        Intent map = s.host.external.get(s.host.external.size() - 1);
        assertTrue(map.getDataString().startsWith("geo:31.2,121.5"));
        s.click(row);
        Activity detail = s.host.waitFor(FootDetailActivity.class);

        // The right image opens a dialog whose first item deletes; the detail then closes, the
        // store empties and the list no longer shows the text.
        s.click(detail, R.id.img_right);
        s.click(ShadowDialog.getLatestDialog().findViewById(R.id.item1));
        assertTrue(s.host.waitFor(() -> s.host.top() != detail));
        assertTrue(s.school.entries("foot").isEmpty());
        assertFalse(AppHost.texts(s.host.top()).contains("春游到了植物园"));
    }

    @Test
    public void aFootprintNeedsThePhonesPosition() throws Exception {
        PublishActivity pub = write("春游到了植物园");
        // With no fix the send is refused with the no-location alert, and nothing is stored.
        assertFalse(s.send(pub));
        assertEquals(pub.getString(R.string.no_loc_foot), SchoolTestHost.alert());
        assertTrue(s.school.entries("foot").isEmpty());
    }
}
