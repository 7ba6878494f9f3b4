/*
 * Checks, with the yueyun product selected, that an org's detail screen shows the sign-in row
 * exactly once. It also checks that a location fed to the location manager is used for the
 * sign-in, and that today's sign list is reached through the day chooser by tapping today's cell.
 */
package com.dravivan.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.view.MotionEvent;

import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.mainPro.ui.workplatfrom.WorkHost;
import com.lanmenix.android.CalendarView;
import com.lanmenix.bdmap.RMLocationManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J43 on yueyun, whose org detail has the sign-in row. */
@RunWith(RobolectricTestRunner.class)
public class OrgSignTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(tmp.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** The sign-in row shows once; a position alone signs in, and the day chooser opens on today's month. */
    @Test
    public void aMemberSignsInWithAPositionAndFindsItOnToday() throws Exception {
        // Set first, ahead of the login and of opening the detail screen.
        WorkHost.product(host.app, "yueyun");
        MainActivity main = host.loginNew("13800000303", "secret", "Alice");
        OrgDetailActivity.actionLuanch(main, OrgContentTest.createOrg(host, "Poetry"));
        OrgDetailActivity detail = host.waitFor(OrgDetailActivity.class);
        assertTrue(OrgContentTest.shows(host, detail, "About Poetry"));
        // Counts the sign-in label among all texts on the detail screen; a duplicated row would
        // count 2 and fail.
        assertEquals(1, Collections.frequency(AppHost.texts(detail), detail.getString(R.string.str_org_sign)));
        Location fix = new Location("gps");
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        // A gps fix at 31.2, 121.5 is pushed straight into the location manager before the click,
        // and the sign-in toast must echo it as 31.2,121.5.
        RMLocationManager.getInstance().onLocationChanged(fix);
        host.click(detail, R.id.tv_org_sign);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "31.2,121.5".equals(ShadowToast.getTextOfLatestToast());
            }
        }));

        host.click(detail, R.id.right_img_event_layout);
        // Menu entry 3 opens the date chooser.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        CalendarView calendar = (CalendarView) host.waitFor(OrgSignDateChooseActivity.class).findViewById(R.id.calendar);
        // today's cell: row 0 holds the weekday names, the month starts in its weekday's column
        Calendar first = Calendar.getInstance();
        int cell = first.get(Calendar.DAY_OF_MONTH) - 1;
        first.set(Calendar.DAY_OF_MONTH, 1);
        cell += first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // The grid is taken as 7 by 7 cells. For example, if today is the 10th and the month began
        // on a Wednesday, cell = 9 + (4 - 1) = 12, which is column 5 in day row 1 and is drawn in
        // grid row 2 below the weekday names. That gives x = 5.5 * width / 7 and y = 2.5 * height
        // / 7.
        float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7, y = (cell / 7 + 1.5f) * calendar.getHeight() / 7;
        // A down and an up at the same point make the tap; the list it opens must show the signed
        // position.
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(OrgContentTest.shows(host, host.waitFor(OrgSignListActivity.class), "31.2,121.5"));
    }
}
