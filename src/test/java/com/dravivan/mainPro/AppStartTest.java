/*
 * Checks the start chain under Robolectric: the manifest's application is DravivanApplication, and
 * its first started service is MgrService. The test creates that service itself, then expects
 * every ServiceManager service and the JBusiService protocol to be filled in. A second test checks
 * that emotion keys in a text become image spans. tearDown destroys the service when one was built
 * and releases both singletons, so the next test starts without them.
 */
package com.dravivan.mainPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.dravivan.basePro.MgrService;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.emoji.EmotionUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The start chain: the manifest's application, then the service it starts. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Stays null in a test that builds no service, hence the check in tearDown.
     */
    private ServiceController<MgrService> mgrService;

    @After
    public void tearDown() {
        if (mgrService != null) {
            mgrService.destroy();
        }
        ServiceManager.release();
        JBusiService.releaseInstance();
    }

    @Test
    public void applicationStartsMgrServiceWhichBuildsEveryService() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DravivanApplication);
        // This is the first queued start, so the application must start MgrService before any
        // other service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MgrService.class.getName(), started.getComponent().getClassName());

        // the host runs the service the application asked for
        mgrService = Robolectric.buildService(MgrService.class, started).create();
        // Filled in by the service's create() alone; no startCommand is needed for these checks.
        ServiceManager services = ServiceManager.getInstance();
        assertNotNull(services.getIAuthService());
        assertNotNull(services.getIFriendService());
        assertNotNull(services.getIGroupService());
        assertNotNull(services.getIImService());
        assertNotNull(services.getICircleService());
        assertNotNull(services.getIOrganizeService());
        assertNotNull(services.getISchoolService());
        assertNotNull(services.getIDepartmentService());
        assertNotNull(services.getChatBoxService());
        assertNotNull(JBusiService.getInstance().getProtocol());
    }

    @Test
    public void emotionKeysInATextAreDrawnAsImages() {
        // ProductIniter, run by the application, registered the keys and their drawables
        SpannableStringBuilder text = EmotionUtil.createRichText("hi [smile] [star]",
                RuntimeEnvironment.getApplication(), 20);
        // "[smile]" begins after "hi " at index 3 and has 7 characters, so its span runs from 3 to
        // 10; "[star]" gives the second span.
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        assertEquals(3, text.getSpanStart(spans[0]));
        assertEquals(10, text.getSpanEnd(spans[0]));
    }
}
