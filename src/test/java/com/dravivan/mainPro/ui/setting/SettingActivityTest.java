package com.dravivan.mainPro.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dravivan.basePro.util.ComponentUtil;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.entity.ChatBox;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.R;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.lanmenix.coreBusi.talk.MessageVoiceLayout;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J05, J07-J10: the settings screen, opened as the "me" tab's settings row opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Holds the server's accounts file; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(tmp.getRoot());
        // Every test starts logged in on the main screen, which openSettings starts from.
        main = host.loginNew("13800000021", "secret", "Alice");
    }

    @After
    public void tearDown() throws Exception {
        // The replacement security manager is still installed here, so an exit during closing
        // surfaces as a SecurityException, which is a RuntimeException.
        try {
            host.close();
        } catch (RuntimeException exit) {
            // the app ended its process on the way: only the server and the services are left
            ServiceManager.release();
            JBusiService.releaseInstance();
            // Stopped directly because host.close did not get that far.
            host.server.stop();
        } finally {
            // Runs in every case so the replacement manager does not outlive the test; its empty
            // checkPermission lets this call through.
            System.setSecurityManager(null);
        }
    }

    /**
     * Returns null if the screen does not come within waitFor's 30 s.
     */
    private SettingActivity openSettings() throws Exception {
        ComponentUtil.startForwardComponent(main, SettingActivity.class.getName());
        return host.waitFor(SettingActivity.class);
    }

    private void clickRow(Activity settings, int position) {
        ListView rows = (ListView) settings.findViewById(R.id.drawer2);
        // The row view is built fresh from the adapter with no view to reuse, and the position
        // also serves as the id; the 200 ms idle lets the host start what the tap asked for.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        host.idle(200);
    }

    @Test
    public void logOutEndsTheSessionAndTheApp() throws Exception {
        SettingActivity settings = openSettings();
        // the app ends its process after logging out; the test keeps its own
        System.setSecurityManager(new SecurityManager() {
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            public void checkPermission(Permission perm) {
            }
        });
        host.click(settings, R.id.btn_exit);
        try {
            // If 2 s of app time pass without an exit, the test fails.
            host.idle(2000);
            throw new AssertionError("the app did not end");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        }
        assertTrue(settings.isFinishing());
        // the logout reaches the server in real time
        for (int i = 0; i < 100 && JBusiService.getInstance().isAutoLogin(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ServiceManager.getInstance().getIAuthService().isLastSerialLoged());
    }

    @Test
    public void anAnnouncedVersionIsShownAndOpened() throws Exception {
        SettingActivity settings = openSettings();
        // A fresh row view for position 3; its tip stays hidden while no update is known.
        View tip = ((ListView) settings.findViewById(R.id.drawer2)).getAdapter().getView(3, null, null)
                .findViewById(R.id.msg_tip);
        assertEquals(View.GONE, tip.getVisibility());
        clickRow(settings, 3);
        // Without an announced version, the tap starts no intent for another app.
        assertTrue(host.external.isEmpty());
        // Finished, so the host retires it and the next opening builds its rows anew.
        settings.finish();

        // the server announces version 1.4 (this app is 1.3)
        host.server.push(ServiceManager.getInstance().getIAuthService().getSelfId(), 96, 7,
                "<r><u>1</u><h>1</h><o>4</o><l>http://127.0.0.1:8112/school.apk</l></r>");
        // The push arrives in real time, so the test idles until the auth service reports the
        // update.
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ServiceManager.getInstance().getIAuthService().hasUpdate(main);
            }
        }));
        settings = openSettings();
        tip = ((ListView) settings.findViewById(R.id.drawer2)).getAdapter().getView(3, null, null)
                .findViewById(R.id.msg_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        clickRow(settings, 3);
        // The first external intent, since the earlier tap added none.
        Intent browser = host.external.get(0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8112/school.apk", browser.getDataString());
    }

    @Test
    public void messageSoundAndVibrationAreSwitched() throws Exception {
        clickRow(openSettings(), 0);
        MessageVoiceLayout voice = host.waitFor(MessageVoiceLayout.class);
        CheckBox sound = (CheckBox) voice.findViewById(R.id.checkbox1);
        CheckBox shake = (CheckBox) voice.findViewById(R.id.checkbox2);
        // Only the flips are checked, so the test holds whatever the stored defaults are.
        boolean soundWas = sound.isChecked(), shakeWas = shake.isChecked();
        host.click(voice, R.id.my_audioRl);
        host.click(voice, R.id.my_zhendongRl);
        // After this, waitFor's settle retires the voice screen and resumes the settings screen
        // below it.
        voice.finish();

        // a new visit shows what was chosen
        clickRow(host.waitFor(SettingActivity.class), 0);
        voice = host.waitFor(MessageVoiceLayout.class);
        assertEquals(!soundWas, ((CheckBox) voice.findViewById(R.id.checkbox1)).isChecked());
        assertEquals(!shakeWas, ((CheckBox) voice.findViewById(R.id.checkbox2)).isChecked());
    }

    @Test
    public void clearingTheHistoryEmptiesTheChatList() throws Exception {
        int bob = host.addAccount("13800000022", "secret", "Bob");
        ServiceManager.getInstance().getIImService().sendWordMessage("hello", String.valueOf(bob), 1, null);
        final List<ChatBox> boxes = new ArrayList<ChatBox>();
        // The list is cleared on each poll so results of earlier polls are not counted; the
        // message must reach the chat boxes before the history is cleared.
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                boxes.clear();
                ServiceManager.getInstance().getChatBoxService().queryChatbox(boxes, 0);
                return !boxes.isEmpty();
            }
        }));
        SettingActivity settings = openSettings();
        clickRow(settings, 1);
        // the dialog asks first
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
        boxes.clear();
        ServiceManager.getInstance().getChatBoxService().queryChatbox(boxes, 0);
        assertTrue(boxes.isEmpty());
    }

    @Test
    public void theAboutPageShowsTheVersion() throws Exception {
        clickRow(openSettings(), 4);
        AboutActivity about = host.waitFor(AboutActivity.class);
        // The about page must show the product_version label followed by " 1.3".
        assertTrue(AppHost.texts(about).contains(about.getString(R.string.product_version) + " 1.3"));
    }

    /**
     * Compared as numbers, sub-version 10 is above 3; compared as text, "1.10" would sort before
     * "1.3".
     */
    @Test
    public void aTwoDigitSubVersionIsAnUpdate() throws Exception {
        // the server announces version 1.10 (this app is 1.3)
        host.server.push(ServiceManager.getInstance().getIAuthService().getSelfId(), 96, 7,
                "<r><u>1</u><h>1</h><o>10</o><l>http://127.0.0.1:8112/school.apk</l></r>");
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ServiceManager.getInstance().getIAuthService().hasUpdate(main);
            }
        }));
        // The tip on row 3 must show for this announcement just as it does for 1.4.
        View tip = ((ListView) openSettings().findViewById(R.id.drawer2)).getAdapter().getView(3, null, null)
                .findViewById(R.id.msg_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
    }
}
