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

/** J49: Bob, a member of two enterprises, switches the work tab to the second. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseSwitchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WorkHost work;

    @Before
    public void setUp() throws Exception {
        work = new WorkHost(tmp.getRoot());
        EnterpriseCommands.of(work.host.server).load("enterprise.e2=星河物流\nenterprise.e2.members=" + WorkHost.BOB);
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
        assertEquals(2, list.getAdapter().getCount() - 2);
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(picker.isFinishing());
        work.result(tab.getActivity(), picker);
        assertEquals("星河物流", current.getText().toString());
    }
}
