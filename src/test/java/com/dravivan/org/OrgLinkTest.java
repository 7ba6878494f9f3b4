/*
 * Tests an org's linked-article content and its service account under Robolectric. linksOfANewOrg
 * logs in, creates an org, has the host's server push one content holding a single link, and opens
 * the content list. The two link tests then tap that item and check that the link screen's WebView
 * loaded the pushed URL. One of them also checks that a finished load lets the menu forward the
 * URL to the circle screen. The service-account test asks for the org's service user, waits until
 * it is known locally, and then opens a chat from the detail screen.
 */
package com.dravivan.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.circle.CircleForwardActivity;
import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.lanmenix.coreBusi.talk.ChatUI;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J38, J40 (a content of links), J41 (forward it to the circle), J36 (the org's service account). */
@RunWith(RobolectricTestRunner.class)
public class OrgLinkTest {
    static final Class<?>[] PLACED = {OrgDetailFragment.class, com.lanmenix.coreBusi.talk.ChatFragment.class};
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
    public void aLinkOpensAndIsForwardedToTheCircle() throws Exception {
        OrgContentListActivity list = linksOfANewOrg("13800000501");
        // content_item1 is the first item view of the list; tapping it opens the link screen for
        // the pushed article.
        list.findViewById(R.id.content_item1).performClick();
        OrgContentDetailLinkActivity link = host.waitFor(OrgContentDetailLinkActivity.class);
        // The WebView is read as the first child of the container; the URL checked is the one in
        // the pushed content.
        WebView web = (WebView) ((LinearLayout) link.findViewById(R.id.webview_contaner)).getChildAt(0);
        assertEquals("http://127.0.0.1/poem.html", shadowOf(web).getLastLoadedUrl());
        // the page has loaded: the menu opens
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        host.click(link, R.id.img_right);
        // item1 of the menu dialog leads to CircleForwardActivity, which must receive the page URL
        // as its LINK_URL extra.
        host.clickInDialog(R.id.item1);
        CircleForwardActivity forward = host.waitFor(CircleForwardActivity.class);
        assertEquals("http://127.0.0.1/poem.html", forward.getIntent().getStringExtra("LINK_URL"));
    }

    @Test
    public void aSecondLinkScreenShowsItsPage() throws Exception {
        OrgContentListActivity list = linksOfANewOrg("13800000503");
        list.findViewById(R.id.content_item1).performClick();
        final OrgContentDetailLinkActivity first = host.waitFor(OrgContentDetailLinkActivity.class);
        // a second tap on the link, as a quick double tap gives, opens a second page screen
        list.findViewById(R.id.content_item1).performClick();
        // Passes only when a link screen other than the first instance is on top; that second
        // screen must also have loaded the URL.
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.top() instanceof OrgContentDetailLinkActivity && host.top() != first;
            }
        }));
        WebView web = (WebView) ((LinearLayout) host.top().findViewById(R.id.webview_contaner)).getChildAt(0);
        assertEquals("http://127.0.0.1/poem.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theServiceAccountOpensAChat() throws Exception {
        MainActivity main = host.loginNew("13800000502", "secret", "Alice");
        final String orgId = OrgContentTest.createOrg(host, "Poetry");
        // Requests the org's service account with no callback. The wait after it polls the local
        // data until getServiceUser is non-null, which the contact row needs.
        ServiceManager.getInstance().getIOrganizeService().reqOrgService(orgId, null);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ServiceManager.getInstance().getIOrganizeService().getServiceUser(orgId) != null;
            }
        }));
        OrgDetailActivity.actionLuanch(main, orgId);
        OrgDetailActivity detail = host.waitFor(OrgDetailActivity.class);
        // the row of the other products (this one hides it)
        detail.findViewById(R.id.org_contact_layout).performClick();
        // The chat opened from the contact row must show Alice, the logged-in creator.
        ChatUI chat = host.waitFor(ChatUI.class);
        assertTrue(OrgContentTest.shows(host, chat, "Alice"));
    }

    /** Logs in, creates an org and lists its pushed content of one linked article. */
    private OrgContentListActivity linksOfANewOrg(String phone) throws Exception {
        // Each caller passes its own phone number, so every test registers a distinct account.
        MainActivity main = host.loginNew(phone, "secret", "Alice");
        String orgId = OrgContentTest.createOrg(host, "Poetry");
        // a content of linked articles, pushed as the server pushes an org's content (no screen publishes one)
        host.server.push(ServiceManager.getInstance().getIAuthService().getSelfId(), 32, 6, "{\"z\":\"" + orgId
                + "\",\"c\":\"c1\",\"t\":\"Links\",\"s\":1,\"x\":1,\"v\":" + System.currentTimeMillis()
                + ",\"w\":[{\"t\":\"Poem of the day\",\"l\":\"http://127.0.0.1/poem.html\"}]}");
        // The list opened here must show what the server push just before it carried. That push
        // went to the user's own id with the new org id, the current time, and one entry holding
        // the title Poem of the day and the poem URL.
        OrgContentListActivity.actionLuanch(main, orgId, false);
        OrgContentListActivity list = host.waitFor(OrgContentListActivity.class);
        assertTrue(OrgContentTest.shows(host, list, "Poem of the day"));
        return list;
    }
}
