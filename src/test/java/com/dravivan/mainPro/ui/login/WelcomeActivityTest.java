package com.dravivan.mainPro.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.dravivan.basePro.service.JBusiService;
import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.R;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.lanmenix.networkbase.protocol.impl.StateHandler;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J01: opening the app: splash, guide once per version, login screen, auto-login of a returning user. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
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

    @Test
    public void theGuideShowsOnceThenAReturningUserSkipsTheLogin() throws Exception {
        host.addAccount("13800000001", "secret", "Alice");
        // the splash stays 3 s, then the kcb product shows its guide pages on the first start
        assertTrue(host.launch(2500) instanceof WelcomeActivity);
        host.idle(1000);
        BootPageActivity guide = (BootPageActivity) host.top();
        assertEquals(4, ((ViewPager) guide.findViewById(R.id.viewpager)).getAdapter().getCount());
        host.click(guide, R.id.button1);
        assertTrue(host.top() instanceof LoginUI);

        // the guide was seen for this version: the next start goes straight to the login screen
        assertTrue(host.restart() instanceof LoginUI);
        host.login("13800000001", "secret");

        // the app is closed and opened again: the user is logged in again without the login screen
        assertTrue(host.restart() instanceof MainActivity);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return JBusiService.getInstance().getProtocolStatus() == StateHandler.PROTOCOL_STATE.STATE_WIFI_CONNECTED
                        || JBusiService.getInstance().getProtocolStatus() == StateHandler.PROTOCOL_STATE.STATE_MOBILE_CONNECTED;
            }
        }));
    }

    @Test
    public void backDuringTheSplashOpensNoNextScreen() throws Exception {
        Activity splash = host.launch(1000);
        assertTrue(splash instanceof WelcomeActivity);
        // the user leaves the splash before its 3 s are up
        splash.onBackPressed();
        host.idle(3000);
        assertNull(host.top());
    }
}
