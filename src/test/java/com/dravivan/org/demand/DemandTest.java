/*
 * Walks a leave request through the work platform. WorkHost first sets up an approver department.
 * Bob opens the form from grid item 3, picks Alice through the department picker and sends it;
 * Alice agrees from her approval list, and Bob then sees it handled. A third test skips Bob's
 * screens: the host's server handles a request in Carol's name, and the test checks that it
 * reaches the logged-in Alice with its one picture in the local demand tables. pickApprover and
 * send are shared steps, and send waits for the success toast and the return to MainActivity.
 */
package com.dravivan.org.demand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.database.department.DemandPushTable;
import com.dravivan.basePro.service.entity.department.DemandPushEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.workplatfrom.WorkHost;
import com.dravivan.mainPro.ui.workplatfrom.WorkPlatformFragment;
import com.dravivan.org.R;
import com.lanmenix.coreBusi.contact.DepartmentPicker;
import com.lanmenix.coreBusi.contact.DepartmentPickerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.EnterpriseCommands;
import standin.server.StandInServer;

/** J50-J52: Bob asks Alice for leave, Alice agrees, Bob sees it handled. */
@RunWith(RobolectricTestRunner.class)
public class DemandTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WorkHost work;

    @Before
    public void setUp() throws Exception {
        work = new WorkHost(tmp.getRoot());
        // Runs before any login, so each test starts with the department that pickApprover opens.
        work.approverDepartment();
    }

    @After
    public void tearDown() throws Exception {
        work.host.close();
    }

    /** J50, with the request first sent without an approver. */
    @Test
    public void submitLeaveRequest() throws Exception {
        WorkPlatformFragment tab = work.login(WorkHost.BOB);
        // Grid item 3 of the work tab opens DemandActivity.
        work.grid(tab, 3);
        DemandActivity form = work.host.waitFor(DemandActivity.class);
        AppHost.type(form, R.id.pub_content, "周五请假一天");
        work.host.click(form, R.id.right_txt_event_layout);
        // Sending with no approver is refused with the add_an_approver tip.
        assertEquals(form.getString(R.string.add_an_approver), WorkHost.tip());

        pickApprover(form);
        // The approver row shows the picked name once the picker's result is handed back to the
        // form.
        assertEquals("Alice", ((TextView) form.findViewById(R.id.add_who_to_approval)).getText().toString());
        send(form);
    }

    /** J51 and J52: the request waits in Bob's launched list, Alice agrees, Bob's list shows it agreed. */
    @Test
    public void approveAndTrack() throws Exception {
        WorkPlatformFragment tab = work.login(WorkHost.BOB);
        work.grid(tab, 3);
        DemandActivity form = work.host.waitFor(DemandActivity.class);
        AppHost.type(form, R.id.pub_content, "周五请假一天");
        pickApprover(form);
        send(form);
        // The launched row is clicked on the work tab's activity, since send has already returned
        // to MainActivity.
        work.host.click(tab.getActivity(), R.id.i_launched_layout);
        Activity launched = work.host.waitFor(ILaunchedActivity.class);
        // The new request must show as Bob's leave request, still waiting for approval.
        assertTrue(work.host.waitFor(() -> AppHost.texts(launched).containsAll(java.util.Arrays.asList("Bob的请假申请", "待审批"))));
        work.host.logout();

        tab = work.login(WorkHost.ALICE);
        work.host.click(tab.getActivity(), R.id.i_approved_layout);
        IApprovedActivity approvals = work.host.waitFor(IApprovedActivity.class);
        // The list view is reached through the unapproved fragment's pull-to-refresh wrapper.
        android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) approvals
                .getSupportFragmentManager().findFragmentById(R.id.fragment_demand_unapproved).getView()
                .findViewById(R.id.lv_approved)).getRefreshableView();
        // Waits for an adapter count of 3; the tap at position 1 must open the detail of Bob's
        // request with its text.
        assertTrue(work.host.waitFor(() -> list.getAdapter().getCount() == 3));
        list.performItemClick(list.getChildAt(1), 1, 1);
        DemandDetailActivity detail = work.host.waitFor(DemandDetailActivity.class);
        assertTrue(AppHost.texts(detail).contains("周五请假一天"));
        // Cleared so that the wait below cannot pass on an earlier toast.
        ShadowToast.reset();
        work.host.click(detail, R.id.agree);
        assertTrue(work.host.waitFor(() -> detail.getString(R.string.demand_handle_success).equals(ShadowToast.getTextOfLatestToast())));
        work.host.logout();

        tab = work.login(WorkHost.BOB);
        work.host.click(tab.getActivity(), R.id.i_launched_layout);
        ILaunchedActivity track = work.host.waitFor(ILaunchedActivity.class);
        // handled_demand switches Bob's list to handled requests, where the agreed label must
        // show.
        work.host.click(track, R.id.handled_demand);
        assertTrue(work.host.waitFor(() -> AppHost.texts(track).contains("已同意")));
    }

    /** J52: a request with a picture, sent while the approver is online, reaches her with its picture. */
    @Test
    public void aPictureSentForApprovalReachesTheOnlineApprover() throws Exception {
        int carol = work.host.addAccount("13800000003", WorkHost.PWD, "Carol");
        // Carol's phone is loaded as a member of enterprise e1 on the server before her request is
        // handled.
        EnterpriseCommands.of(work.host.server).load("enterprise.e1.members=13800000003\n");
        work.login(WorkHost.ALICE);
        // Carol, on her own phone, asks Alice for leave with one picture
        StandInServer.Request request = new StandInServer.Request();
        request.mid = 33;
        request.cid = 20;
        // The body names enterprise e1, the leave text, Alice's own id (read after her login) and
        // one attachment entry with id p1.
        request.body = "{\"e\":\"e1\",\"y\":1,\"c\":\"周五请假一天\",\"h\":" + ServiceManager.getInstance()
                .getIAuthService().getSelfId() + ",\"z\":[{\"q\":\"p1\",\"y\":1,\"du\":0}]}";
        // The server handles the request in Carol's name, with no screen of hers involved.
        EnterpriseCommands.of(work.host.server).handle(work.host.server, carol, request);
        List<DemandPushEntry> approvals = new ArrayList<DemandPushEntry>();
        // Polls until exactly one approval entry is stored and it has exactly one attachment; the
        // list is cleared on each round because the query fills the list passed to it.
        assertTrue(work.host.waitFor(() -> {
            approvals.clear();
            DemandPushTable.getInstance().queryMyApproved(approvals, 0);
            return approvals.size() == 1
                    && DemandPushTable.getInstance().queryDemandAttaths(approvals.get(0).getDemandId()).size() == 1;
        }));
        List<FileParam> pictures = DemandPushTable.getInstance().queryDemandAttaths(approvals.get(0).getDemandId());
        assertEquals("p1", pictures.get(0).getFileId());
        assertEquals(1, pictures.get(0).getFileType());
    }

    /** The approver row opens the department picker; Alice (the first of the first department) is picked. */
    private void pickApprover(DemandActivity form) throws Exception {
        work.host.click(form, R.id.add_who_to_approval);
        DepartmentPicker picker = work.host.waitFor(DepartmentPicker.class);
        DepartmentPickerFragment departments = (DepartmentPickerFragment) picker.getSupportFragmentManager()
                .findFragmentById(R.id.contact_host_container);
        // Clicks the first child of the first group, retried by waitFor until the click reports
        // that it was handled.
        assertTrue(work.host.waitFor(() -> departments.onChildClick(null, null, 0, 0, 0)));
        // The title's right button ends the pick, and work.result hands the picker's result back
        // to the form.
        picker.onTitleRightClick(null);
        work.result(form, picker);
    }

    private void send(DemandActivity form) throws Exception {
        // Cleared so that only the toast from this send can match.
        ShadowToast.reset();
        work.host.click(form, R.id.right_txt_event_layout);
        assertTrue(work.host.waitFor(() -> form.getString(R.string.demand_send_success).equals(ShadowToast.getTextOfLatestToast())));
        // A successful send closes the form back to MainActivity.
        assertNotNull(work.host.waitFor(com.dravivan.mainPro.ui.main.MainActivity.class));
    }
}
