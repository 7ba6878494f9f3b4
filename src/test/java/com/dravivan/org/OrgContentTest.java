package com.dravivan.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dravivan.basePro.module.word.InputTextActivity;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.mainPro.ui.pub.PublishActivity;
import com.dravivan.mainPro.ui.workplatfrom.WorkHost;
import com.dravivan.org.publishedit.PublishEditActivity;
import com.lanmenix.coreBusi.talk.MessageListTest;
import com.lanmenix.util.FileUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.FileServer;

/**
 * J35 (subscribe, unsubscribe), J38, J39, J40, J42: Bob subscribes to Alice's org, Alice publishes,
 * the content reaches Bob as a push: in the subscription feed and row, the org's list, its detail
 * and the content search; then Bob unsubscribes. Carol, who reads no org, gets no text content as
 * a pop-up, only one of links.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgContentTest {
    static final Class<?>[] PLACED = {OrgDetailFragment.class, PubOrgContentFragment.class, SearchRssFragment.class};
    static final String TEXT = "Spring has come to the hills and the rivers run fast and clear again; the birds sing.";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;
    private FileServer files;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(tmp.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        host.close();
        if (files != null) {
            files.stop();
        }
    }

    /** An org made through the service the create screen uses; returns its id. */
    static String createOrg(AppHost host, String name) throws Exception {
        final OrganizeEntry org = new OrganizeEntry();
        org.setName(name);
        org.setSubject("About " + name);
        org.setLogoId("logo");
        org.setCreater(ServiceManager.getInstance().getIAuthService().getSelfId());
        ServiceManager.getInstance().getIOrganizeService().reqCreateOrganize(org, false, null);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return org.getId() != null;
            }
        }));
        return org.getId();
    }

    static boolean shows(final AppHost host, final Activity screen, final String text) throws Exception {
        return host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.texts(screen).contains(text);
            }
        });
    }

    private OrgDetailActivity detail(MainActivity main, String orgId) throws Exception {
        OrgDetailActivity.actionLuanch(main, orgId);
        OrgDetailActivity detail = host.waitFor(OrgDetailActivity.class);
        assertTrue(shows(host, detail, "About Poetry"));
        return detail;
    }

    /** Publishes a text content titled title from the org's detail, as its menu's third item does. */
    private void publish(OrgDetailActivity detail, String title) throws Exception {
        host.click(detail, R.id.right_img_event_layout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        final PublishActivity publish = host.waitFor(PublishActivity.class);
        AppHost.type(publish, R.id.pub_title, title);
        AppHost.type(publish, R.id.pub_content, TEXT);
        host.click(publish, R.id.txt_right);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return publish.isFinishing();
            }
        }));
    }

    @Test
    public void publishedContentReachesTheSubscriber() throws Exception {
        host.addAccount("13800000202", "secret", "Bob");
        int carol = host.addAccount("13800000203", "secret", "Carol");
        MainActivity main = host.loginNew("13800000201", "secret", "Alice");
        String orgId = createOrg(host, "Poetry");
        host.logout();

        subscribe("13800000202", orgId);

        main = host.login("13800000201", "secret");
        OrgDetailActivity mine = detail(main, orgId);
        publish(mine, "Spring");
        assertEquals(mine.getString(R.string.org_content_pub_ok), ShadowToast.getTextOfLatestToast());
        host.logout();

        // Bob: the feed of all his orgs, the org's list, the content itself, the search
        main = host.login("13800000202", "secret");
        host.click(main, R.id.btn_subscribe);
        assertTrue(shows(host, main, "Poetry"));
        // J38: the conversation list's subscription row lists the same
        MessageListTest.clickRow(host, MessageListTest.messageList(main.getSupportFragmentManager()), "0");
        OrgPushListActivity pushed = host.waitFor(OrgPushListActivity.class);
        assertTrue(shows(host, pushed, "Spring"));
        pushed.finish();
        OrgContentListActivity.actionLuanch(main, orgId, false);
        OrgContentListActivity list = host.waitFor(OrgContentListActivity.class);
        assertTrue(shows(host, list, "Spring"));
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        rows.performItemClick(null, 1, 1);
        OrgContentDetailActivitiy content = host.waitFor(OrgContentDetailActivitiy.class);
        assertTrue(shows(host, content, TEXT.substring(0, 40) + "\n\n" + TEXT.substring(40)));
        content.finish();
        list.finish();

        SearchRssActivity.actionLuanch(main);
        final SearchRssActivity search = host.waitFor(SearchRssActivity.class);
        AppHost.type(search, R.id.et_condition, "Spring");
        assertTrue(shows(host, search, "Poetry"));
        ((ListView) search.findViewById(R.id.lv_result)).performItemClick(null, 0, 0);
        assertTrue(shows(host, host.waitFor(OrgContentListActivity.class), "Spring"));

        final OrgDetailActivity subscribed = detail(main, orgId);
        host.click(subscribed, R.id.right_img_event_layout);
        host.clickInDialog(R.id.item2);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return subscribed.findViewById(R.id.but_org_sub).isShown();
            }
        }));
        host.logout();

        // Carol reads no org: a content of links pops up (the text one didn't), the conversation
        // list's pop-up row lists it and a tap on its link opens the page
        main = host.login("13800000203", "secret");
        host.server.push(carol, 0xFE, 2, "{\"z\":\"" + orgId + "\",\"c\":\"c9\",\"t\":\"Links\",\"s\":1,\"x\":2,\"v\":"
                + System.currentTimeMillis() + ",\"w\":[{\"t\":\"Poem of the day\",\"l\":\"http://127.0.0.1/poem.html\"}]}");
        assertTrue(shows(host, main, main.getString(R.string.str_msg_orgpop)));
        MessageListTest.clickRow(host, MessageListTest.messageList(main.getSupportFragmentManager()), "ORGMSG_ID_POP");
        OrgContentListActivity popped = host.waitFor(OrgContentListActivity.class);
        assertTrue(shows(host, popped, "Poem of the day"));
        assertFalse(AppHost.texts(popped).contains("Spring"));
        popped.findViewById(R.id.content_item1).performClick();
        OrgContentDetailLinkActivity link = host.waitFor(OrgContentDetailLinkActivity.class);
        WebView web = (WebView) ((LinearLayout) link.findViewById(R.id.webview_contaner)).getChildAt(0);
        assertEquals("http://127.0.0.1/poem.html", shadowOf(web).getLastLoadedUrl());
    }

    /** J42 on yueyun: a content published with the template shows its text, kept in a text file. */
    @Test
    public void aTemplateContentShowsItsText() throws Exception {
        files = AppHost.startFiles(tmp.newFolder("files"));
        WorkHost.product(host.app, "yueyun");
        MainActivity main = host.loginNew("13800000204", "secret", "Alice");
        OrgDetailActivity mine = detail(main, createOrg(host, "Poetry"));
        publishTemplate(templateEditor(mine), "Spring");
        host.click(mine, R.id.rel_org_show_history);
        OrgContentListActivity list = host.waitFor(OrgContentListActivity.class);
        assertTrue(shows(host, list, "Spring"));
        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        final OrgContentDetailActivitiy content = host.waitFor(OrgContentDetailActivitiy.class);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.texts(content).toString().contains(TEXT);
            }
        }));
    }

    /**
     * J42 on yueyun: a template content pushed to a subscriber whose phone lacks its text file is
     * announced once, when the file has been downloaded.
     */
    @Test
    public void aPushedTemplateContentIsAnnouncedOnceWithItsTextFile() throws Exception {
        files = AppHost.startFiles(tmp.newFolder("files"));
        WorkHost.product(host.app, "yueyun");
        host.addAccount("13800000208", "secret", "Bob");
        MainActivity main = host.loginNew("13800000207", "secret", "Alice");
        String orgId = createOrg(host, "Poetry");
        host.logout();
        subscribe("13800000208", orgId);

        main = host.login("13800000207", "secret");
        OrgDetailActivity mine = detail(main, orgId);
        publishTemplate(templateEditor(mine), "Spring");
        host.logout();

        // Bob's phone has not the text file Alice's phone kept
        for (File f : FileUtil.getBaseRoutFile().listFiles()) {
            if (f.getName().endsWith(".txt")) {
                assertTrue(f.delete());
            }
        }
        // for each announcement of the content: whether its text file was there
        final List<Boolean> announced = new CopyOnWriteArrayList<Boolean>();
        JBusiNotifier listener = new JBusiNotifier() {
            public void notify(Object obj, int serviceId, int notifyId) {
                announced.add(FileUtil.txtExist(((OrganizeContent) obj).getFileId()));
            }
        };
        ServiceManager.getInstance().getIOrganizeService().registNotifier(2097158, listener);
        try {
            host.login("13800000208", "secret");
            assertTrue(host.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return announced.contains(true);
                }
            }));
            host.idle(1000);
            assertEquals(Collections.singletonList(true), announced);
        } finally {
            ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(2097158, listener);
        }
    }

    /** J42 on yueyun: a text row added and deleted again does not keep the content from being published. */
    @Test
    public void aContentIsPublishedAfterATextRowWasDeleted() throws Exception {
        files = AppHost.startFiles(tmp.newFolder("files"));
        WorkHost.product(host.app, "yueyun");
        MainActivity main = host.loginNew("13800000206", "secret", "Alice");
        OrgDetailActivity mine = detail(main, createOrg(host, "Poetry"));
        PublishEditActivity publish = templateEditor(mine);
        addText(publish, "A first try");
        final View rows = publish.findViewById(R.id.activity_dynamiclistview_listview);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.findViewById(R.id.del_item) != null;
            }
        }));
        rows.findViewById(R.id.del_item).performClick();
        host.clickInDialog(R.id.dialog_sure_btn);
        publishTemplate(publish, "Spring");
    }

    /** Two contents published one after the other: the org's history lists each once. */
    @Test
    public void theHistoryListsEachPublishedContentOnce() throws Exception {
        MainActivity main = host.loginNew("13800000205", "secret", "Alice");
        OrgDetailActivity mine = detail(main, createOrg(host, "Poetry"));
        publish(mine, "Spring");
        publish(mine, "Night dive on Thursday");
        host.click(mine, R.id.rel_org_show_history);
        final OrgContentListActivity list = host.waitFor(OrgContentListActivity.class);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<String> shown = AppHost.texts(list);
                return Collections.frequency(shown, "Spring") == 1 && Collections.frequency(shown, "Night dive on Thursday") == 1;
            }
        }));
    }

    /** The user with this phone logs in, subscribes to the org on its detail and logs out. */
    private void subscribe(String phone, String orgId) throws Exception {
        final OrgDetailActivity toSubscribe = detail(host.login(phone, "secret"), orgId);
        host.click(toSubscribe, R.id.but_org_sub);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !toSubscribe.findViewById(R.id.but_org_sub).isShown();
            }
        }));
        host.logout();
    }

    /** Opens the template editor from the org's detail, as its menu's third item does on yueyun. */
    private PublishEditActivity templateEditor(OrgDetailActivity detail) throws Exception {
        host.click(detail, R.id.right_img_event_layout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        return host.waitFor(PublishEditActivity.class);
    }

    /** Adds TEXT as a text row, gives the content its title and publishes it. */
    private void publishTemplate(final PublishEditActivity publish, String title) throws Exception {
        addText(publish, TEXT);
        AppHost.type(publish, R.id.pub_title, title);
        host.click(publish, R.id.right_txt_event_layout);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return publish.isFinishing();
            }
        }));
    }

    /** Adds a text row to the content editor through its text screen. */
    private void addText(PublishEditActivity publish, String text) throws Exception {
        host.click(publish, R.id.btn_text);
        InputTextActivity input = host.waitFor(InputTextActivity.class);
        AppHost.type(input, R.id.input_word, text);
        host.click(input, R.id.right_txt_event_layout);
        shadowOf(publish).receiveResult(input.getIntent(), Activity.RESULT_OK, shadowOf(input).getResultIntent());
    }
}
