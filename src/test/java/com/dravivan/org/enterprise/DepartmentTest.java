/*
 * Robolectric tests that drive the enterprise department screens through a WorkHost. Each test
 * logs Alice in, opens the department list from the work tab, and checks toasts and list rows,
 * polling with waitFor because replies arrive asynchronously. A fresh WorkHost is built on a
 * per-test temporary folder and closed afterwards. list unwraps a PullToRefreshListView to its
 * inner ListView, whose adapter counts two rows that are not data rows. pullDown feeds the pull
 * view a synthetic drag, and the last test replaces one server command's handler with one that
 * answers UNSUPPORTED.
 */
package com.dravivan.org.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.workplatfrom.WorkHost;
import com.dravivan.mainPro.ui.workplatfrom.WorkPlatformFragment;
import com.dravivan.org.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmenix.coreBusi.talk.ChatFragment;
import com.lanmenix.coreBusi.talk.ChatUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.EnterpriseCommands;
import standin.server.StandInServer;

/**
 * J53 (a wrong manager password first) and J54: departments added and deleted, a colleague added and
 * chatted with; a pull-down refresh whose sync fails.
 */
@RunWith(RobolectricTestRunner.class)
public class DepartmentTest {
    /**
     * Gives each test its own empty directory, deleted afterwards, so the host's files never carry
     * over from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WorkHost work;

    @Before
    public void setUp() throws Exception {
        work = new WorkHost(tmp.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        // Runs after each test, whether it passed or failed, so no host outlives its test.
        work.host.close();
    }

    @Test
    public void addAndDeleteDepartments() throws Exception {
        WorkPlatformFragment tab = work.login(WorkHost.ALICE);
        tab.getView().findViewById(R.id.enterprise_contacts).performClick();
        DepartmentActivity departments = work.host.waitFor(DepartmentActivity.class);
        // This first authentication is given a wrong password, so the failure toast can be checked
        // before work.addDepartment adds the departments.
        work.host.click(departments, R.id.right_txt_event_layout);
        work.auth(WorkHost.ALICE, "wrong");
        assertTrue(work.host.waitFor(() -> "认证失败 errorDesc:8".equals(ShadowToast.getTextOfLatestToast())));
        work.addDepartment(departments, "研发部");
        work.addDepartment(departments, "市场部");
        // The inner list's adapter counts two rows besides the departments, so two departments
        // give 4 rows, and 4 - 2 = 2.
        assertEquals(2, list(departments, R.id.list_department).getAdapter().getCount() - 2);
        assertTrue(AppHost.texts(departments).containsAll(java.util.Arrays.asList("研发部", "市场部")));

        ListView list = list(departments, R.id.list_department);
        // Position 1 is the first row after the leading non-department row; the checks below
        // expect it to hold 研发部, the first department added.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        work.host.clickInDialog(R.id.item1);
        // Clears the toasts shown so far, so the wait below can only match a toast raised by the
        // delete.
        ShadowToast.reset();
        work.host.clickInDialog(R.id.dialog_sure_btn);
        assertTrue(work.host.waitFor(() -> "删除部门成功".equals(ShadowToast.getTextOfLatestToast())));
        // The row goes away only after the list reloads, so this is polled rather than checked
        // once.
        assertTrue(work.host.waitFor(() -> !AppHost.texts(departments).contains("研发部")));
        assertTrue(AppHost.texts(departments).contains("市场部"));
    }

    @Test
    public void addEmployeeAndChat() throws Exception {
        WorkPlatformFragment tab = work.login(WorkHost.ALICE);
        tab.getView().findViewById(R.id.enterprise_contacts).performClick();
        DepartmentActivity departments = work.host.waitFor(DepartmentActivity.class);
        work.addDepartment(departments, "研发部");
        ListView rows = list(departments, R.id.list_department);
        // Position 1 opens the department just added, as in the delete test.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        DepartmentEmployeeActivity employees = work.host.waitFor(DepartmentEmployeeActivity.class);

        work.addEmployee(employees, "Bob");
        // One employee plus the list's two extra rows makes 3.
        assertTrue(work.host.waitFor(() -> list(employees, R.id.list_department_employee).getAdapter().getCount() == 3));
        assertTrue(work.host.waitFor(() -> AppHost.texts(employees).contains("Bob")));
        ListView staff = list(employees, R.id.list_department_employee);
        staff.performItemClick(staff.getChildAt(1), 1, 1);
        assertNotNull(ChatFragment.class); // ChatUI's layout names it
        ChatUI chat = work.host.waitFor(ChatUI.class);
        assertTrue(AppHost.texts(chat).contains("Bob"));
    }

    @Test
    public void failedSyncEndsThePull() throws Exception {
        // The department sync fails, after the stand-in's usual delay.
        final EnterpriseCommands stand = EnterpriseCommands.of(work.host.server);
        // EnterpriseCommands still handles the request as usual, but its result is dropped and
        // UNSUPPORTED with an empty body is sent instead. Every department list request in this
        // test therefore fails.
        work.host.server.register(33, 40, (server, user, r) -> {
            stand.handle(server, user, r);
            return new StandInServer.Reply(StandInServer.UNSUPPORTED, "");
        });
        WorkPlatformFragment tab = work.login(WorkHost.ALICE);
        tab.getView().findViewById(R.id.enterprise_contacts).performClick();
        DepartmentActivity departments = work.host.waitFor(DepartmentActivity.class);
        assertTrue(work.host.waitFor(() -> "获取部门列表失败 errorDesc:7".equals(ShadowToast.getTextOfLatestToast())));
        // Both failures show the same text, so without this reset the next wait would pass at once
        // on the first toast.
        ShadowToast.reset();
        PullToRefreshListView pull = (PullToRefreshListView) departments.findViewById(R.id.list_department);
        pullDown(pull);
        // Checked before the failed reply comes back, so the gesture itself must have started the
        // refresh.
        assertTrue(pull.isRefreshing());
        assertTrue(work.host.waitFor(() -> "获取部门列表失败 errorDesc:7".equals(ShadowToast.getTextOfLatestToast())));
        // The failed reply must stop the refreshing state.
        assertFalse(pull.isRefreshing());
    }

    /** Drags the list down from its top and lets go, as a finger pulling to refresh. */
    private static void pullDown(PullToRefreshListView pull) {
        // Drags down the middle column; each event's time equals its y value, so time grows with
        // every step.
        int x = pull.getWidth() / 2;
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Thirty moves in 20-pixel steps, y = 30 to 610, give a 600-pixel drag from the press at
        // 10.
        for (int y = 30; y <= 610; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 620, MotionEvent.ACTION_UP, x, 610, 0));
    }

    private static ListView list(android.app.Activity screen, int id) {
        // Throws ClassCastException if id does not name a PullToRefreshListView.
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }
}
