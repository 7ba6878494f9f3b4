/*
 * Exercises the login screen end to end: each test gets a host with one registered account and a
 * launched app, then drives logins and checks the outcome through the latest toast, the shown
 * dialogs and the activity on top.
 */
package com.lanmenix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.login.LoginUI;
import com.lanmenix.kcb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J02: logging in with phone number and password on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(tmp.getRoot());
        // This is the only account the host knows, so any other phone number counts as
        // unregistered in the second test.
        host.addAccount("13800000001", "secret", "Alice");
        host.launch();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void aWrongPasswordIsRefusedTheRightOneOpensTheMainScreen() throws Exception {
        // host.login gives null when the main screen is not reached and the main activity when it
        // is, as the assertions here and below rely on.
        assertNull(host.login("13800000001", "wrong"));
        assertEquals(host.app.getString(R.string.usernamepwderr), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof LoginUI);

        assertNotNull(host.login("13800000001", "secret"));
        // the next login screen offers the last user with the remembered password
        Activity login = host.logout();
        assertEquals("13800000001", ((TextView) login.findViewById(R.id.et_user_name)).getText().toString());
        assertEquals("secret", ((TextView) login.findViewById(R.id.et_password)).getText().toString());
    }

    @Test
    public void anUnknownPhoneIsReportedAndEmptyFieldsSendNothing() throws Exception {
        assertNull(host.login("13900000009", "secret"));
        assertEquals(host.app.getString(R.string.auth_error_unregisted), ShadowToast.getTextOfLatestToast());

        // Toasts are cleared and the dialog count is recorded first, so the checks below count
        // only what the empty-password click itself produces.
        ShadowToast.reset();
        int dialogs = ShadowDialog.getShownDialogs().size();
        Activity login = host.top();
        AppHost.type(login, R.id.et_user_name, "13800000001");
        // A filled phone with an empty password must leave the screen as it is: no toast, no new
        // dialog and still the login activity.
        AppHost.type(login, R.id.et_password, "");
        host.click(login, R.id.btn_login);
        // Waits a second so that any reply to a sent request would have time to show a toast or
        // dialog before the checks.
        host.idle(1000);
        assertTrue(host.top() instanceof LoginUI);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
