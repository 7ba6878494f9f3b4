package com.dravivan.mainPro.ui.workplatfrom;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.R;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.org.enterprise.DepartmentActivity;
import com.dravivan.org.enterprise.DepartmentEmployeeActivity;
import com.dravivan.org.enterprise.SearchEmployeeResult;
import com.dravivan.org.enterprise.SearchToAddDepartEmployees;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmenix.bdmap.RMLocationManager;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import standin.server.EnterpriseCommands;

/**
 * AppHost for the work platform jobs: the product flavour that has the work platform (not kcb),
 * two accounts (Alice manages the enterprise, Bob is a member) and the enterprise on the server,
 * whose working hours make every punch in time.
 */
public class WorkHost {
    public static final String ALICE = "13800000001", BOB = "13800000002", PWD = "secret";
    /** The enterprise's punching point, and a place 50 m and one about 2 km from it. */
    public static final double LAT = 39.9000, LON = 116.4000, NEAR_LAT = 39.9004, FAR_LAT = 39.9180;
    public final AppHost host;

    public WorkHost(File dir) throws Exception {
        host = new AppHost(dir);
        product(host.app, "yueyun");
        host.addAccount(ALICE, PWD, "Alice");
        host.addAccount(BOB, PWD, "Bob");
        EnterpriseCommands.of(host.server).load("enterprise.e1=蓝海科技\nenterprise.e1.point=" + LON + "," + LAT
                + "\nenterprise.e1.manager=" + ALICE + "\nenterprise.e1.members=" + BOB
                + "\nenterprise.e1.hours=23:59-00:00\n");
    }

    /** ProductConfig reads the string product_type on each call; this context gives it another value. */
    public static void product(Context app, final String type) {
        final Resources base = app.getResources();
        final int id = base.getIdentifier("product_type", "string", app.getPackageName());
        final Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int resId) {
                return resId == id ? type : super.getString(resId);
            }
        };
        ProductConfig.init(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }
        });
    }

    /**
     * Launches the app, logs phone in and opens the work tab, with no other screen first; returns
     * its fragment once it shows the user's enterprise.
     */
    public WorkPlatformFragment login(String phone) throws Exception {
        if (host.top() == null) {
            host.launch();
        }
        final MainActivity main = host.login(phone, PWD);
        assertNotNull(main);
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i) instanceof WorkPlatformFragment) {
                ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(i).performClick();
                final WorkPlatformFragment tab = (WorkPlatformFragment) pages.get(i);
                assertTrue(host.waitFor(() -> ((TextView) tab.getView().findViewById(R.id.enterprise_contacts)).length() > 0));
                return tab;
            }
        }
        throw new AssertionError("no work tab");
    }

    /** Taps the item of the work grid at position. */
    public void grid(WorkPlatformFragment work, int position) {
        GridView grid = (GridView) work.getView().findViewById(R.id.gv_work_platform);
        grid.performItemClick(grid.getChildAt(position), position, position);
        host.idle(200);
    }

    /** The position fix the location service reports from now on. */
    public void moveTo(double latitude, double longitude) {
        Location fix = new Location("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        RMLocationManager.getInstance().onLocationChanged(fix);
        host.idle(100);
    }

    /** Fills the enterprise manager's authentication dialog shown last and confirms it. */
    public void auth(String account, String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.input_user_id)).setText(account);
        ((TextView) dialog.findViewById(R.id.input_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle(100);
    }

    /** On the department screen as the manager Alice: authenticates if asked, then adds a department. */
    public void addDepartment(final Activity departments, String name) throws Exception {
        ShadowToast.reset();
        host.click(departments, R.id.right_txt_event_layout);
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            auth(ALICE, PWD);
            assertTrue(host.waitFor(() -> "认证成功".equals(ShadowToast.getTextOfLatestToast())));
            host.click(departments, R.id.right_txt_event_layout);
        }
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_input)).setText(name);
        host.clickInDialog(R.id.dialog_sure_btn);
        assertTrue(host.waitFor(() -> "添加部门成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * From a department's employee list as the manager: searches the users for text and adds the
     * first one found; back on the employee list once it shows the new employee.
     */
    public void addEmployee(final DepartmentEmployeeActivity employees, String text) throws Exception {
        host.click(employees, R.id.right_txt_event_layout);
        SearchToAddDepartEmployees search = host.waitFor(SearchToAddDepartEmployees.class);
        AppHost.type(search, R.id.search, text);
        host.click(search, R.id.search_action);
        SearchEmployeeResult result = host.waitFor(SearchEmployeeResult.class);
        final ListView found = (ListView) result.findViewById(R.id.msg_list_view);
        assertTrue(host.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0));
        ShadowToast.reset();
        found.performItemClick(found.getChildAt(0), 0, 0);
        assertTrue(host.waitFor(() -> "添加员工成功".equals(ShadowToast.getTextOfLatestToast())));
        result.finish();
        search.finish();
        assertSame(employees, host.top());
    }

    /** Alice makes department 管理部 with herself in it (so she can be picked as approver), then logs out. */
    public void approverDepartment() throws Exception {
        WorkPlatformFragment tab = login(ALICE);
        tab.getView().findViewById(R.id.enterprise_contacts).performClick();
        DepartmentActivity departments = host.waitFor(DepartmentActivity.class);
        addDepartment(departments, "管理部");
        ListView rows = ((PullToRefreshListView) departments.findViewById(R.id.list_department)).getRefreshableView();
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        addEmployee(host.waitFor(DepartmentEmployeeActivity.class), "Alice");
        host.logout();
    }

    /** Hands the result of the finished activity to the activity that started it for a result. */
    public void result(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        host.idle(100);
    }

    /** The text of the tip dialog shown last, or null. */
    public static String tip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialog_content);
        return content == null || !dialog.isShowing() ? null : content.getText().toString();
    }
}
