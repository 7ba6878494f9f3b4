/*
 * Runs the work tab's punch flow as Bob through WorkHost, which sets up the enterprise and its
 * punching point. A punch in about 50 m from that point shows the normal status, a second punch in
 * on the same day is refused, and a punch out about 2 km away is refused with that distance in
 * metres.
 */
package com.dravivan.mainPro.ui.workplatfrom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravivan.mainPro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J47: punching in near the enterprise (once a day) and out too far from it. */
@RunWith(RobolectricTestRunner.class)
public class PunchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WorkHost work;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh host in the temporary folder, so no session or punch carries over
        // between tests.
        work = new WorkHost(tmp.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        work.host.close();
    }

    @Test
    public void punchInNearAndOutFar() throws Exception {
        WorkPlatformFragment tab = work.login(WorkHost.BOB);
        work.moveTo(WorkHost.NEAR_LAT, WorkHost.LON);
        work.grid(tab, 0);
        work.host.clickInDialog(R.id.dialog_sure_btn);
        // The result of this wait is not checked; the assertion below fails if the tip never
        // showed.
        work.host.waitFor(() -> tab.getString(R.string.punch_status_normal).equals(WorkHost.tip()));
        assertEquals(tab.getString(R.string.punch_status_normal), WorkHost.tip());
        work.grid(tab, 0);
        work.host.clickInDialog(R.id.dialog_sure_btn);
        assertTrue(work.host.waitFor(() -> tab.getString(R.string.already_punch_card).equals(WorkHost.tip())));

        // Grid position 1 punches out, and no confirming dialog is clicked before the tip is read.
        work.moveTo(WorkHost.FAR_LAT, WorkHost.LON);
        work.grid(tab, 1);
        assertEquals("不在打卡范围内，您距离公司 2001 米", WorkHost.tip());
    }
}
