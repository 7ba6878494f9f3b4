/*
 * Tests inviting a friend into an org, the invitee's sign-in, and shared-file folders, with a file
 * server started beside the app host for each test. The long test first runs Alice's part:
 * befriend Bob, create the org, invite him from the member screen, then make a Drafts folder and
 * upload poem.txt. After a logout it runs Bob's part: agree to the notice, sign in, find the
 * sign-in on the day's list, then open the folder and download. pickInNewFolder ends on the
 * file-picker intent the host recorded, and pickPoem answers that intent with a file. The second
 * test checks that this answer still lands after the screen is recreated.
 */
package com.dravivan.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.org.fileshare.ShareFileListActiviity;
import com.lanmenix.coreBusi.contact.NotifyActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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

import standin.server.FileServer;

/** J44, J45 (invitation), J43, J46: Alice invites Bob, who joins and signs in; they share files. */
@RunWith(RobolectricTestRunner.class)
public class OrgMemberTest {
    static final Class<?>[] PLACED = {OrgDetailFragment.class, OrgMemberShowTitleFragment.class};
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;
    private FileServer files;

    @Before
    public void setUp() throws Exception {
        // The file server starts before the host and is stopped in tearDown after the host closes.
        files = AppHost.startFiles(tmp.newFolder("files"));
        host = new AppHost(tmp.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        host.close();
        files.stop();
    }

    /**
     * Shorthand for OrgContentTest.shows bound to this test's host.
     */
    private boolean shows(Activity screen, String text) throws Exception {
        return OrgContentTest.shows(host, screen, text);
    }

    @Test
    public void anInvitedFriendJoinsSignsInAndSharesFiles() throws Exception {
        final int bob = host.addAccount("13800000302", "secret", "Bob");
        MainActivity main = host.loginNew("13800000301", "secret", "Alice");
        // Passes Bob's friendship at once. The wait after it holds until exactly one friend is
        // stored locally, which makes Bob row 0 of the invite list.
        ServiceManager.getInstance().getIFriendService().addFriendPass(bob, null);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<UserEntity> friends = new ArrayList<UserEntity>();
                ServiceManager.getInstance().getIFriendService().loadUsersFromDb(friends);
                return friends.size() == 1;
            }
        }));
        String orgId = OrgContentTest.createOrg(host, "Poetry");

        OrgDetailActivity.actionLuanch(main, orgId);
        OrgDetailActivity detail = host.waitFor(OrgDetailActivity.class);
        assertTrue(shows(detail, "About Poetry"));
        host.click(detail, R.id.lin_org_member);
        final InviteOrgMemberUI members = host.waitFor(InviteOrgMemberUI.class);
        assertTrue(shows(members, "Alice"));
        // The right text button on the member list opens another InviteOrgMemberUI, taken as
        // whatever screen replaces members on top.
        host.click(members, R.id.right_txt_event_layout);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.top() != members;
            }
        }));
        final InviteOrgMemberUI invite = (InviteOrgMemberUI) host.top();
        assertTrue(shows(invite, "Bob"));
        ((ListView) invite.findViewById(R.id.list)).setItemChecked(0, true);
        // Row 0, Bob as the only friend, was checked; the right button sends the invitation, and
        // the org_invite_ok toast must follow.
        host.click(invite, R.id.txt_right);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return invite.getString(R.string.org_invite_ok).equals(ShadowToast.getTextOfLatestToast());
            }
        }));

        // J46: the creator makes a folder and puts a file in it
        ShareFileListActiviity share = pickInNewFolder(detail, orgId);
        // The picked poem must then appear in the Drafts listing.
        pickPoem(share);
        assertTrue(shows(share, "poem.txt"));
        host.logout();

        // Bob takes the invitation, signs in, and the day's list shows it
        main = host.login("13800000302", "secret");
        NotifyActivity.actionLuanch(main);
        final NotifyActivity notices = host.waitFor(NotifyActivity.class);
        assertTrue(shows(notices, "Alice"));
        // Agreeing on the invitation notice turns its row to the agreed label.
        host.click(notices, com.lanmenix.coreBusi.R.id.txt_agree);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.texts(notices).contains(notices.getString(com.lanmenix.coreBusi.R.string.str_agreed));
            }
        }));
        // A one-element array lets the anonymous callback store its result as the error code and
        // the returned object joined by a space, so a success reads 0 Hill Road.
        final String[] signed = {null};
        ServiceManager.getInstance().getIOrganizeService().reqSign(orgId, "31.2,121.5", "Hill Road",
                new com.dravivan.basePro.service.JBusiCallback() {
                    public void callback(Object object, int serviceId, int funcId, int errorDesc) {
                        signed[0] = errorDesc + " " + object;
                    }
                });
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "0 Hill Road".equals(signed[0]);
            }
        }));
        // The sign list is opened for today's date, formatted yyyyMMdd from the device clock,
        // which is the day the sign-in above was made.
        OrgSignListActivity.actionLuanch(main, new SimpleDateFormat("yyyyMMdd").format(new Date()), orgId);
        assertTrue(shows(host.waitFor(OrgSignListActivity.class), "Hill Road"));

        // Bob, a member, may upload to the folder and downloads the file
        ShareFileListActiviity.actionlunch(main, orgId, false, 5);
        // Opened with false where Alice's screen was opened with true; Bob still sees Drafts and,
        // inside it, the upload row.
        final ShareFileListActiviity bobs = host.waitFor(ShareFileListActiviity.class);
        assertTrue(shows(bobs, "Drafts"));
        ((ListView) bobs.findViewById(R.id.list)).performItemClick(null, 0, 0);
        assertTrue(shows(bobs, "poem.txt"));
        // After the first tap at position 0 opened Drafts, a second tap at position 0 must give a
        // toast ending in poem.txt.
        assertTrue(shows(bobs, bobs.getString(R.string.str_upload_file)));
        ((ListView) bobs.findViewById(R.id.list)).performItemClick(null, 0, 0);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("poem.txt");
            }
        }));
    }

    @Test
    public void theOpenFolderTakesThePickedFileAfterTheScreenIsRecreated() throws Exception {
        MainActivity main = host.loginNew("13800000301", "secret", "Alice");
        ShareFileListActiviity share = pickInNewFolder(main, OrgContentTest.createOrg(host, "Poetry"));
        // Recreates the screen while the picker request is outstanding, then idles so the new
        // instance is on top.
        share.recreate();
        host.idle(100);
        // The old reference belongs to the destroyed instance, so the top screen is the one that
        // receives the file.
        share = (ShareFileListActiviity) host.top();
        pickPoem(share);
        assertTrue(shows(share, "poem.txt"));
    }

    /** The org's creator makes the folder Drafts, opens it and taps upload, which opens the file picker. */
    private ShareFileListActiviity pickInNewFolder(Activity from, String orgId) throws Exception {
        ShareFileListActiviity.actionlunch(from, orgId, true, 5);
        ShareFileListActiviity share = host.waitFor(ShareFileListActiviity.class);
        // The right text button opens the new-folder dialog; its name field is filled and the
        // positive button confirms it.
        host.click(share, R.id.txt_right);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.folder_name)).setText("Drafts");
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shows(share, "Drafts"));
        ((ListView) share.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // Inside the opened folder the upload row shows, and the same right button now starts the
        // file picker.
        assertTrue(shows(share, share.getString(R.string.str_upload_file)));
        host.click(share, R.id.txt_right);
        // host.external records the intents sent outside the app. The last one must be
        // ACTION_GET_CONTENT, and pickPoem answers that same intent.
        assertEquals(Intent.ACTION_GET_CONTENT, host.external.get(host.external.size() - 1).getAction());
        return share;
    }

    /** The file picker hands the screen poem.txt. */
    private void pickPoem(ShareFileListActiviity share) throws Exception {
        // A real file in the temporary folder, read by the screen through its file URI; newFile
        // refuses an existing name, so pickPoem can run only once per test.
        File poem = tmp.newFile("poem.txt");
        Files.write(poem.toPath(), "roses are red".getBytes("UTF-8"));
        // Delivers RESULT_OK with the file's URI as the answer to the last recorded external
        // request.
        shadowOf(share).receiveResult(host.external.get(host.external.size() - 1), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(poem)));
    }
}
