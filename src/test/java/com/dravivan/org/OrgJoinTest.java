/*
 * Checks end to end, against the host's server and a file server kept in a temporary folder, that
 * an org made by Alice can be joined by Bob. Alice creates an org with a logo, Bob finds it by
 * search and applies from its detail, and once Alice agrees in her notices the org is in Bob's org
 * list. Each step drives the real screens and then polls their shown texts or state, because the
 * app answers asynchronously. Both users take turns by logout and login on the same host, so the
 * server state carries across the turns.
 */
package com.dravivan.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.image.view.ClipImageActivity;
import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.lanmenix.coreBusi.contact.NotifyActivity;

import java.io.File;
import java.nio.file.Files;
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

import standin.server.FileServer;

/** J33, J34, J35 (apply), J37, J45: Alice creates an org, Bob finds it and applies, Alice agrees. */
@RunWith(RobolectricTestRunner.class)
public class OrgJoinTest {
    /** Screens placed only by layouts (named so that tools/rt compiles them). */
    static final Class<?>[] PLACED = {SearchOrgFragment.class, OrgDetailFragment.class};
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;
    private FileServer files;
    /**
     * The file server's storage folder; createOrg counts its entries to tell when the logo upload
     * has finished.
     */
    private File fileDir;

    @Before
    public void setUp() throws Exception {
        fileDir = tmp.newFolder("files");
        // Stopped in tearDown after the host is closed.
        files = AppHost.startFiles(fileDir);
        host = new AppHost(tmp.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        host.close();
        files.stop();
    }

    /** The message of the dialog shown last (DialogUtil's), or null. */
    static String dialogText() {
        // Null when no dialog was shown yet, when the dialog has no dialog_content view, or when
        // it is no longer showing, so a waiter keeps polling until the expected message is on
        // screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialog_content);
        return text == null || !dialog.isShowing() ? null : text.getText().toString();
    }

    /**
     * Fills in the create screen with the name, the subject and a logo but does not send it; the
     * caller taps the send button.
     */
    private CreateOrgActivity createOrg(MainActivity main, String name, String subject) throws Exception {
        CreateOrgActivity.actionLuanch(main);
        CreateOrgActivity create = host.waitFor(CreateOrgActivity.class);
        AppHost.type(create, R.id.org_title, name);
        AppHost.type(create, R.id.org_subject, subject);
        // the logo: a picture picked in the gallery, then cropped
        CreateOrgFragment fragment = (CreateOrgFragment) create.getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
        File picked = tmp.newFile("logo.png");
        Files.write(picked.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The gallery's result is handed straight to the fragment, so no system picker runs.
        fragment.onActivityResult(10040, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ClipImageActivity clip = host.waitFor(ClipImageActivity.class);
        // The crop screen is not driven; the picked file is copied to the path it would write its
        // result to (desPath), and the crop result is then handed to the fragment.
        Files.copy(picked.toPath(), new File(clip.getIntent().getStringExtra("desPath")).toPath());
        clip.finish();
        fragment.onActivityResult(10030, Activity.RESULT_OK, null);
        // the logo is on the file server before the org can be sent
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Passes once the folder holds at least two entries; if that never happens the
                // wait ends false and the assertion fails.
                return fileDir.list().length > 1;
            }
        }));
        // (its id, key and answer reach the screen just after)
        host.idle(1000);
        return create;
    }

    @Test
    public void anOrgCreatedByOneIsFoundAppliedToAndJoinedByAnother() throws Exception {
        host.addAccount("13800000102", "secret", "Bob");
        MainActivity main = host.loginNew("13800000101", "secret", "Alice");
        final CreateOrgActivity create = createOrg(main, "ChessClub", "We play chess");
        // The send button; the screen finishes once the org is created, and the toast is read only
        // after that.
        host.click(create, R.id.right_txt_event_layout);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return create.isFinishing();
            }
        }));
        assertEquals(create.getString(R.string.create_org_ok), ShadowToast.getTextOfLatestToast());

        OrgListUI.actionLaunch(main);
        final OrgListUI mine = host.waitFor(OrgListUI.class);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.texts(mine).contains("ChessClub");
            }
        }));

        host.logout();
        main = host.login("13800000102", "secret");
        SearchOrgActivity.actionLuanch(main);
        final SearchOrgActivity search = host.waitFor(SearchOrgActivity.class);
        // The query is in lower case, so the search must find "ChessClub" without matching its
        // case.
        AppHost.type(search, R.id.search, "chess");
        host.click(search, R.id.search_action);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.texts(search).contains("ChessClub");
            }
        }));
        ListView found = (ListView) search.findViewById(R.id.msg_list_view).findViewById(android.R.id.list);
        // Position 1 of the result list is clicked, with no item view passed.
        found.performItemClick(null, 1, 1);
        final OrgDetailActivity detail = host.waitFor(OrgDetailActivity.class);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.texts(detail).contains("We play chess");
            }
        }));
        host.click(detail, R.id.right_img_event_layout);
        // In the detail's menu, item1 sends the join application, and the org_apply_ok message
        // confirms it.
        host.clickInDialog(R.id.item1);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return detail.getString(R.string.org_apply_ok).equals(dialogText());
            }
        }));

        host.logout();
        main = host.login("13800000101", "secret");
        NotifyActivity.actionLuanch(main);
        final NotifyActivity notices = host.waitFor(NotifyActivity.class);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.texts(notices).contains("Bob");
            }
        }));
        // txt_agree belongs to the coreBusi module's resources, hence the fully named R.
        host.click(notices, com.lanmenix.coreBusi.R.id.txt_agree);

        host.logout();
        main = host.login("13800000102", "secret");
        OrgListUI.actionLaunch(main);
        final OrgListUI bobs = host.waitFor(OrgListUI.class);
        // Bob's list shows the org only after Alice's agreement has reached the server; the wait
        // covers that delay.
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.texts(bobs).contains("ChessClub");
            }
        }));
    }
}
