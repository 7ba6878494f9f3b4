/*
 * Robolectric test in which Bob belongs to the default enterprise and to a second one loaded into
 * the server's enterprise settings. He switches the work tab through EnterpriseActivity.
 * Afterwards the tab's title shows the second enterprise, and punches are judged against its
 * point.
 */
package com.dravivan.org.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.mainPro.ui.workplatfrom.WorkHost;
import com.dravivan.mainPro.ui.workplatfrom.WorkPlatformFragment;
import com.dravivan.org.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.EnterpriseCommands;

/** J49: Bob, a member of two enterprises, switches the work tab to the second and punches there. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseSwitchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /** The second enterprise's point is 8.5 km east of the first's. */
    private static final double E2_LON = WorkHost.LON + 0.1;
    private WorkHost work;

    @Before
    public void setUp() throws Exception {
        work = new WorkHost(tmp.getRoot());
        // The settings lines give e2 a name, a point written as longitude then latitude, Bob as
        // its only member, and its hours.
        EnterpriseCommands.of(work.host.server).load("enterprise.e2=星河物流\nenterprise.e2.point=" + E2_LON + ","
                + WorkHost.LAT + "\nenterprise.e2.members=" + WorkHost.BOB + "\nenterprise.e2.hours=23:59-00:00\n");
    }

    @After
    public void tearDown() throws Exception {
        work.host.close();
    }

    @Test
    public void switchEnterprise() throws Exception {
        WorkPlatformFragment tab = work.login(WorkHost.BOB);
        TextView current = (TextView) tab.getView().findViewById(R.id.enterprise_contacts);
        assertEquals("蓝海科技", current.getText().toString());

        work.host.click(tab.getActivity(), R.id.switch_enterprise);
        EnterpriseActivity picker = work.host.waitFor(EnterpriseActivity.class);
        ListView list = ((PullToRefreshListView) picker.findViewById(R.id.list_enterprise)).getRefreshableView();
        // Two enterprises plus the two extra rows of the wrapped adapter.
        assertEquals(2, list.getAdapter().getCount() - 2);
        // Position 2 is the second enterprise row after the leading row; the title check below
        // expects it to be 星河物流.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(picker.isFinishing());
        // The picker only finishes; work.result is what hands its result to the tab's activity.
        work.result(tab.getActivity(), picker);
        assertEquals("星河物流", current.getText().toString());

        // the punch range is the second enterprise's now
        work.moveTo(WorkHost.NEAR_LAT, E2_LON);
        work.grid(tab, 0);
        work.host.clickInDialog(R.id.dialog_sure_btn);
        assertTrue(work.host.waitFor(() -> tab.getString(R.string.punch_status_normal).equals(WorkHost.tip())));
        // Back near the first enterprise's point, which now lies outside the chosen enterprise's
        // punch range.
        work.moveTo(WorkHost.NEAR_LAT, WorkHost.LON);
        work.grid(tab, 1);
        assertTrue(WorkHost.tip().startsWith("不在打卡范围内"));
    }
}
