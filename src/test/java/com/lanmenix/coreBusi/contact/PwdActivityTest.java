/*
 * Drives the forgotten-password and registration screens end to end through an AppHost built on a
 * temporary folder, and checks both the toasts shown for bad input and which logins work
 * afterwards. Each test first walks to the phone step. enterCode then types the phone, confirms
 * the dialog, waits until the host's server has recorded a texted code and submits a code.
 * setPasswords then fills both password fields and presses the title bar's right button.
 * setPasswords resets ShadowToast first, so each toast assertion sees only what that submission
 * produced.
 */
package com.lanmenix.coreBusi.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.login.LoginUI;
import com.lanmenix.coreBusi.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J03 reset a forgotten password and J04 register, both by the code texted to the phone. */
@RunWith(RobolectricTestRunner.class)
public class PwdActivityTest {
    /**
     * One number serves every test; whether it already has an account depends only on that test's
     * own addAccount or loginNew call.
     */
    private static final String PHONE = "13800000001";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // JUnit makes the rule's folder anew before each test, so every test starts from a fresh
        // host with no accounts.
        host = new AppHost(tmp.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        // The rule's cleanup runs after the After method, so the host is closed while its folder
        // still exists.
        host.close();
    }

    /** On a phone where nobody has logged in yet. */
    @Test
    public void aForgottenPasswordIsResetWithTheTextedCode() throws Exception {
        host.addAccount(PHONE, "secret", "Alice");
        host.launch();
        // button1 on the first screen and then the forgotten-password link lead to the phone step
        // that enterCode waits for.
        host.click(host.top(), R.id.button1);
        host.click(host.top(), R.id.txt_forget_pwd);
        // Passing null makes enterCode type whatever code the server actually sent.
        Activity step = enterCode(PHONE, null);
        setPasswords(step, "newsecret", "newsecret");
        // Returning to LoginUI marks the reset as done; the two logins below then show which
        // password the account now has.
        assertNotNull(host.waitFor(LoginUI.class));

        // host.login yields null when the login is refused, so the old password must no longer
        // work.
        assertNull(host.login(PHONE, "secret"));
        assertNotNull(host.login(PHONE, "newsecret"));
    }

    @Test
    public void differentPasswordsOrAWrongCodeAreRefused() throws Exception {
        // Here the flow starts from a logged-in session, and logout lands on the screen that has
        // the forgotten-password link.
        host.loginNew(PHONE, "secret", "Alice");
        host.click(host.logout(), R.id.txt_forget_pwd);
        // The wrong code goes through the code step without complaint; it is refused only once the
        // passwords are submitted.
        Activity step = enterCode(PHONE, "000000");
        setPasswords(step, "newsecret", "other");
        // Mismatched passwords are caught locally first, so this toast appears before the code is
        // ever checked.
        assertEquals(host.app.getString(R.string.str_pls_ent_pwd), ShadowToast.getTextOfLatestToast());

        setPasswords(step, "newsecret", "newsecret");
        // The code is refused asynchronously, so the test polls for the toast instead of reading
        // it right away.
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.app.getString(R.string.regetvericode).equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // After the refusal the user stays on the password step.
        assertTrue(host.top() instanceof PwdActivity);
    }

    @Test
    public void aNewAccountIsRegisteredWithTheTextedCodeThenLogsIn() throws Exception {
        host.launch();
        host.click(host.top(), R.id.button1);
        // On the login screen, txt_right opens registration instead of the password reset.
        host.click(host.top(), R.id.txt_right);
        Activity step = enterCode(PHONE, null);
        // The registration step echoes the phone confirmed in the previous step.
        assertEquals(PHONE, ((TextView) step.findViewById(R.id.login_set_pwd_tel_show)).getText().toString());
        AppHost.type(step, R.id.login_set_nickname, "Carol");
        setPasswords(step, "secret1", "secret1");
        // The account is created asynchronously; the test waits until the confirmation dialog with
        // its sure button is shown.
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null
                        && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn) != null;
            }
        }));
        // the confirmation tells the password to log in with
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText()
                .toString().contains("secret1"));
        host.clickInDialog(R.id.dialog_sure_btn);
        assertNotNull(host.waitFor(LoginUI.class));
        // The password chosen at registration works for the new account.
        assertNotNull(host.login(PHONE, "secret1"));
    }

    @Test
    public void aBadPhoneAShortPasswordOrATakenPhoneIsNotRegistered() throws Exception {
        // The phone is registered beforehand, so the final valid attempt must be refused as
        // already taken.
        host.addAccount(PHONE, "secret", "Alice");
        host.launch();
        host.click(host.top(), R.id.button1);
        host.click(host.top(), R.id.txt_right);
        // A seven-digit number is refused on the phone step itself, before any code is requested.
        AppHost.type(host.top(), R.id.et_phone, "1380000");
        host.click(host.top(), R.id.btn_login);
        assertEquals(host.app.getString(R.string.str_pls_ent_phone), ShadowToast.getTextOfLatestToast());
        // enterCode reuses the same PwdActivity and types the full number over the short one.
        Activity step = enterCode(PHONE, null);
        AppHost.type(step, R.id.login_set_nickname, "Carol");
        // Five characters are refused by the length check with edit_psdlen_len; the next
        // six-character attempt passes that check locally.
        setPasswords(step, "12345", "12345");
        assertEquals(host.app.getString(R.string.edit_psdlen_len), ShadowToast.getTextOfLatestToast());

        setPasswords(step, "123456", "123456");
        // With the password valid, the server's answer that the phone is taken shows up as the
        // phoneregister toast.
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.app.getString(R.string.phoneregister).equals(ShadowToast.getTextOfLatestToast());
            }
        }));
    }

    /**
     * From the phone step: types the phone, confirms it, waits for the texted code and types code
     * (null: the texted one); returns the next step's screen.
     */
    private Activity enterCode(final String phone, String code) throws Exception {
        // Returns the PwdActivity already on top, so callers may have typed into it before.
        Activity step = host.waitFor(PwdActivity.class);
        AppHost.type(step, R.id.et_phone, phone);
        host.click(step, R.id.btn_login);
        // Confirming the dialog that follows btn_login opens the code screen, which becomes the
        // top activity.
        host.clickInDialog(R.id.dialog_sure_btn);
        step = host.top();
        assertEquals(phone, ((TextView) step.findViewById(R.id.txt_phone)).getText().toString());
        // The code arrives asynchronously, so the test polls the host's server until one is
        // recorded for this phone.
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.server.sentCode(phone) != null;
            }
        }));
        AppHost.type(step, R.id.enter_code, code == null ? host.server.sentCode(phone) : code);
        host.click(step, R.id.btn_login);
        // The screen after the code step is the password step that setPasswords fills in.
        return host.top();
    }

    private void setPasswords(Activity step, String password, String again) {
        // Clearing earlier toasts keeps a stale message from satisfying the caller's assertion.
        ShadowToast.reset();
        AppHost.type(step, R.id.login_set_pwd_new_pwd, password);
        AppHost.type(step, R.id.login_set_pwd_new_pwd_comfim, again);
        // txt_right on the password step submits both fields.
        host.click(step, R.id.txt_right);
    }
}
