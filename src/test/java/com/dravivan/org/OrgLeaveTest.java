/*
 * Drives the org screens under Robolectric, with a fresh AppHost for each test. One test walks a
 * member quitting, then the creator deleting the org, then the remaining account finding it gone.
 * The other test checks that the create, search and publish screens refuse bad input with a dialog
 * or a toast. Each step logs an account in, acts through view clicks or service calls, and then
 * polls host.waitFor until the expected toast, dialog text or table state appears. Accounts switch
 * by logout and then login, so the steps depend on their order.
 */
package com.dravivan.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.mainPro.ui.pub.PublishActivity;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J35 (quit, delete) and the mistakes the org screens and the server refuse. */
@RunWith(RobolectricTestRunner.class)
public class OrgLeaveTest {
    static final Class<?>[] PLACED = {OrgDetailFragment.class, SearchOrgFragment.class, PubOrgContentFragment.class};
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own host rooted in the JUnit temporary folder, so no state carries
        // over; tearDown closes it.
        host = new AppHost(tmp.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * Opens the org's detail from the main screen and returns it only once the about text shows,
     * so callers can use its menu without racing the load. The expected text is fixed, so this
     * works only for orgs created with the name Poetry.
     */
    private OrgDetailActivity detail(MainActivity main, String orgId) throws Exception {
        OrgDetailActivity.actionLuanch(main, orgId);
        OrgDetailActivity detail = host.waitFor(OrgDetailActivity.class);
        assertTrue(OrgContentTest.shows(host, detail, "About Poetry"));
        return detail;
    }

    /**
     * Polls until the latest toast equals the resolved text of the resource. It compares the text,
     * not the id, because ShadowToast gives only the shown string.
     */
    private boolean toast(final int text) throws Exception {
        return host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.app.getString(text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void aMemberQuitsAndTheCreatorDeletesTheOrg() throws Exception {
        // Bob exists on the server before Alice logs in, so the invitation below can name his id.
        int bob = host.addAccount("13800000402", "secret", "Bob");
        MainActivity main = host.loginNew("13800000401", "secret", "Alice");
        final String orgId = OrgContentTest.createOrg(host, "Poetry");
        // Invites Bob by id through the service layer rather than the screens, with a null
        // callback so nothing waits on the reply here.
        ServiceManager.getInstance().getIOrganizeService().reqInviteOrganize(orgId, "Poetry", "Alice", 0, "logo",
                Collections.singletonList(bob), null);
        // Alice's id is read while she is still logged in; Bob's answer names her as the inviter.
        final int alice = ServiceManager.getInstance().getIAuthService().getSelfId();
        host.logout();

        main = host.login("13800000402", "secret");
        // Bob answers Alice's invitation to this org. The wait after it holds until the org's
        // detail row is in the local table, which the detail screen needs.
        ServiceManager.getInstance().getIOrganizeService().reqAnsInviteOrganize(0, orgId, alice, 2, 3, null);
        // the accepted org's detail is stored before Bob opens it
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return OrganizeTable.getInstance().isOrgDetailExisted(orgId);
            }
        }));
        OrgDetailActivity detail = detail(main, orgId);
        // The right icon of the title bar opens the org menu; for a member, item1 of that dialog
        // quits, which the org_quit_ok toast confirms.
        host.click(detail, R.id.right_img_event_layout);
        host.clickInDialog(R.id.item1);
        assertTrue(toast(R.string.org_quit_ok));
        host.logout();

        main = host.login("13800000401", "secret");
        detail = detail(main, orgId);
        host.click(detail, R.id.right_img_event_layout);
        // In the creator's menu the entry at index 1 is picked and then confirmed with the sure
        // button, after which org_del_ok must show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        host.clickInDialog(R.id.dialog_sure_btn);
        assertTrue(toast(R.string.org_del_ok));
        host.logout();

        // the subscriber left is told; the org is gone
        main = host.login("13800000402", "secret");
        // Bob's list of valid orgs is polled until it is empty.
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ServiceManager.getInstance().getIOrganizeService().getALLVelidateOrgainzes().isEmpty();
            }
        }));
        // Opening the deleted org by id must end in the org-not-exist error dialog, whose text
        // OrgJoinTest.dialogText reads.
        OrgDetailActivity.actionLuanch(main, orgId);
        host.waitFor(OrgDetailActivity.class);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.app.getString(R.string.errcode_org_not_exist).equals(OrgJoinTest.dialogText());
            }
        }));
    }

    @Test
    public void mistakesAreRefused() throws Exception {
        MainActivity main = host.loginNew("13800000403", "secret", "Carol");
        CreateOrgActivity.actionLuanch(main);
        CreateOrgActivity create = host.waitFor(CreateOrgActivity.class);
        // A one-character title is too short, so the right button must raise the name-too-short
        // dialog instead of creating the org.
        AppHost.type(create, R.id.org_title, "X");
        host.click(create, R.id.right_txt_event_layout);
        assertEquals(create.getString(R.string.str_org_name_short), OrgJoinTest.dialogText());
        create.finish();

        SearchOrgActivity.actionLuanch(main);
        SearchOrgActivity search = host.waitFor(SearchOrgActivity.class);
        // A search key of only a space is refused with a toast, not a dialog.
        AppHost.type(search, R.id.search, " ");
        host.click(search, R.id.search_action);
        assertEquals(search.getString(R.string.search_key_error), ShadowToast.getTextOfLatestToast());
        search.finish();

        String orgId = OrgContentTest.createOrg(host, "Poetry");
        OrgDetailActivity detail = detail(main, orgId);
        host.click(detail, R.id.right_img_event_layout);
        // Index 2 of the creator's menu opens PublishActivity, where content typed without a title
        // is refused on send.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        PublishActivity publish = host.waitFor(PublishActivity.class);
        AppHost.type(publish, R.id.pub_content, "no title");
        host.click(publish, R.id.txt_right);
        assertEquals(publish.getString(R.string.no_content_org_title), OrgJoinTest.dialogText());
    }
}
