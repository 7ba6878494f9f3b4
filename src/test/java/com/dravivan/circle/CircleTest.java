/*
 * Runs the friend circle end to end under Robolectric. AppHost starts a file server and the app in
 * a temporary folder, registers the two accounts, and the tests drive real activities by clicking
 * views and waiting on conditions. setUp makes Bob Alice's friend before each test. publish walks
 * Alice through a share with two album pictures, and switchTo logs out and in as the other
 * account, so both sides of a share run on one device. Waits poll through host.waitFor rather than
 * sleeping, and screens are checked by their visible texts from AppHost.texts.
 */
package com.dravivan.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.module.baseUI.PubBaseAdapter;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.circle.CircleCommentTable;
import com.dravivan.basePro.service.entity.Interface.IIndexBean;
import com.dravivan.basePro.service.entity.circle.ShareComment;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.pub.PublishActivity;
import com.dravivan.photochooser.AlbumActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.FileServer;

/**
 * The circle of two friends, Alice and Bob, on one phone: Alice shares a text with two pictures,
 * Bob reads, praises and comments it and opens her shares, Alice sees his praise and comment.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
    /**
     * The phone numbers are the login names; all accounts share one password.
     */
    private static final String ALICE = "13800000031", BOB = "13800000032", PASSWORD = "secret";
    /**
     * The share text; screens are searched for it to know the share has arrived.
     */
    private static final String TEXT = "周末去爬山";
    /**
     * Holds the pictures uploaded while publishing; it is started per test and stopped in
     * tearDown.
     */
    private FileServer files;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;
    /**
     * Bob's user id as addAccount returns it, used for the friend call and in the comment push.
     */
    private int bob;

    @Before
    public void setUp() throws Exception {
        // The file server starts before the app host, and both use the per-test temporary folder,
        // so no test sees another's data.
        files = AppHost.startFiles(tmp.newFolder("files"));
        host = new AppHost(tmp.getRoot());
        host.addAccount(ALICE, PASSWORD, "Alice");
        bob = host.addAccount(BOB, PASSWORD, "Bob");
        // Alice is logged in when the friend call below runs.
        host.launch();
        host.login(ALICE, PASSWORD);
        // The callback can arrive on another thread, so its result goes through a blocking queue
        // that the test waits on.
        final LinkedBlockingQueue<Integer> added = new LinkedBlockingQueue<Integer>();
        ServiceManager.getInstance().getIFriendService().addFriendPass(bob, new JBusiCallback() {
            public void callback(Object object, int serviceId, int funcId, int errorDesc) {
                added.add(errorDesc);
            }
        });
        // Waits up to 10 seconds for errorDesc 0; a timed-out poll gives null and fails the assert
        // as well.
        assertEquals(Integer.valueOf(0), added.poll(10, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() throws Exception {
        // The app is closed before the file server it uploads to is stopped.
        host.close();
        files.stop();
    }

    /** The circle, opened as the chat list and the "me" tab open it. */
    private ShareMainActivity openCircle() throws Exception {
        // Starts the circle from whichever activity is on top and returns once it is showing.
        ShareMainActivity.actionLuanch(host.top());
        return host.waitFor(ShareMainActivity.class);
    }

    /** Alice writes a share with two pictures from the album and sends it. */
    private ShareMainActivity publish() throws Exception {
        ShareMainActivity circle = openCircle();
        // The right-hand title button opens the publish screen.
        host.click(circle, R.id.right_img_event_layout);
        PublishActivity pub = host.waitFor(PublishActivity.class);
        AppHost.type(pub, R.id.pub_content, TEXT);
        // one picture a pick: the app names each copy by the clock, which the sandbox stops between frames
        pick(host, pub, picture(tmp, "a.jpg", 0xff2e7d32), 1);
        // The second pick waits for two grid items, the newest fully uploaded.
        pick(host, pub, picture(tmp, "b.jpg", 0xff1e5ba8), 2);
        // Sending leads back to the circle, and publish returns only once the circle shows the
        // share text.
        host.click(pub, R.id.txt_right);
        return waitForText(ShareMainActivity.class, TEXT);
    }

    /** Picks the picture in the album the publish screen opens; waits for its upload mark. */
    public static void pick(AppHost host, PublishActivity pub, String path, final int count) throws Exception {
        // Opens the album screen, whose own picking UI the test skips.
        host.click(pub, R.id.btn_picture);
        Activity album = host.waitFor(AlbumActivity.class);
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(path);
        Intent picked = new Intent().putExtra("photos", photos);
        // The album's result is an Intent carrying the picked paths as a list under "photos".
        album.setResult(Activity.RESULT_OK, picked);
        album.finish();
        // The shadow delivers the same result to the publish screen, as if the album had returned
        // it.
        shadowOf(pub).receiveResult(album.getIntent(), Activity.RESULT_OK, picked);
        final PubBaseAdapter grid = (PubBaseAdapter) ((GridView) pub.findViewById(R.id.img_gridview)).getAdapter();
        Callable<Boolean> uploaded = new Callable<Boolean>() {
            public Boolean call() {
                // Ready when the grid holds count items and the newest, at index count - 1,
                // reports progress 100 for its file id; with count 2 that is item 1.
                return grid.getCount() == count && grid.getProgress(grid.getItem(count - 1).getFileId()) == 100;
            }
        };
        // the first picture of a run takes long: the sandbox loads the graphics classes
        assertTrue("picture uploaded", host.waitFor(uploaded) || host.waitFor(uploaded) || host.waitFor(uploaded));
    }

    /** A picture file, as the album gives it. */
    public static String picture(TemporaryFolder tmp, String name, int color) throws Exception {
        File f = tmp.newFile(name);
        // A 64 by 48 image filled with one color and written as JPEG at quality 90, so each pick
        // is a real picture file.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The album result carries the absolute path.
        return f.getAbsolutePath();
    }

    /** The top activity once it is of type and shows text. */
    private <T extends Activity> T waitForText(final Class<T> type, final String text) throws Exception {
        // The message names the screen and the text, so a timeout says what never appeared.
        assertTrue(type.getSimpleName() + " shows " + text, host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Reads the top activity on every poll, since the screen can change while waiting.
                return type.isInstance(host.top()) && AppHost.texts(host.top()).contains(text);
            }
        }));
        // The condition just held for the top activity, so the cast is of the screen that was
        // matched.
        return type.cast(host.top());
    }

    /** The number of pictures in the first share row of a list screen. */
    private static int pictures(Activity screen) {
        // findViewById on the list returns the first matching view, so share_pics is the first
        // row's picture container.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.act_list)).getRefreshableView();
        // Each picture is one child of that container.
        return ((ViewGroup) list.findViewById(R.id.share_pics)).getChildCount();
    }

    private void switchTo(String phone) throws Exception {
        // The session ends before the next login; a null from login fails the test.
        host.logout();
        assertNotNull(host.login(phone, PASSWORD));
    }

    @Test
    public void j56AShareWithTextAndTwoPicturesIsPublished() throws Exception {
        ShareMainActivity circle = publish();
        assertEquals(2, pictures(circle));
        // A new share shows circle_comment with a count of 0.
        assertTrue(AppHost.texts(circle).contains(getString(R.string.circle_comment, 0)));
    }

    @Test
    public void j55AFriendReadsTheShareInTheFeed() throws Exception {
        publish();
        switchTo(BOB);
        openCircle();
        ShareMainActivity circle = waitForText(ShareMainActivity.class, TEXT);
        // Bob's feed shows the share under Alice's name with both pictures.
        assertTrue(AppHost.texts(circle).contains("Alice"));
        assertEquals(2, pictures(circle));
    }

    @Test
    public void j57AFriendPraisesAndCommentsAndTheSharerSeesBoth() throws Exception {
        publish();
        switchTo(BOB);
        ShareMainActivity circle = openCircle();
        waitForText(ShareMainActivity.class, TEXT);
        ListView list = ((PullToRefreshListView) circle.findViewById(R.id.act_list)).getRefreshableView();
        // Praises the first row; its label then shows circle_parised with a count of 1.
        list.findViewById(R.id.share_parise).performClick();
        waitForText(ShareMainActivity.class, getString(R.string.circle_parised, 1));
        // The comment button opens the publish screen; sending leads to the share detail, which
        // shows the comment.
        list.findViewById(R.id.share_comment).performClick();
        PublishActivity pub = host.waitFor(PublishActivity.class);
        AppHost.type(pub, R.id.pub_content, "带上我");
        host.click(pub, R.id.txt_right);
        waitForText(ShareDetailActivity.class, "带上我");

        switchTo(ALICE);
        openCircle();
        // Back as Alice, the feed shows circle_parise and circle_comment, each with a count of 1.
        circle = waitForText(ShareMainActivity.class, getString(R.string.circle_parise, 1));
        assertTrue(AppHost.texts(circle).contains(getString(R.string.circle_comment, 1)));
        // Clicking the head's parent row opens the detail, while clicking the head itself opens
        // the sharer's list, as j58 uses.
        list = ((PullToRefreshListView) circle.findViewById(R.id.act_list)).getRefreshableView();
        ((View) list.findViewById(R.id.share_head).getParent()).performClick(); // the row
        ShareDetailActivity detail = waitForText(ShareDetailActivity.class, "带上我");
        // The detail names Bob as the commenter.
        assertTrue(AppHost.texts(detail).contains("Bob"));
    }

    @Test
    public void j58AFriendOpensTheSharesOfTheSharer() throws Exception {
        publish();
        switchTo(BOB);
        ShareMainActivity circle = openCircle();
        waitForText(ShareMainActivity.class, TEXT);
        ListView list = ((PullToRefreshListView) circle.findViewById(R.id.act_list)).getRefreshableView();
        // The head opens ShareListActivity with the sharer's shares, titled with her name.
        list.findViewById(R.id.share_head).performClick();
        ShareListActivity shares = waitForText(ShareListActivity.class, TEXT);
        assertTrue(AppHost.texts(shares).contains(getString(R.string.circle_user_shares, "Alice")));
        assertEquals(2, pictures(shares));
    }

    @Test
    public void anEmptyShareIsRefused() throws Exception {
        // Sending with no text and no picture.
        ShareMainActivity circle = openCircle();
        host.click(circle, R.id.right_img_event_layout);
        PublishActivity pub = host.waitFor(PublishActivity.class);
        host.click(pub, R.id.txt_right);
        // The refusal comes as a dialog whose dialog_content view holds the no_content_share text.
        TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
        assertEquals(getString(R.string.no_content_share), tip.getText().toString());
        // After a second of idle time the publish screen must still be on top: the screen neither
        // closed nor moved on.
        host.idle(1000);
        assertTrue(host.top() instanceof PublishActivity);
    }

    @Test
    public void aLongCommentShowsWholeAndLaterRepliesStillArrive() throws Exception {
        // A comment far longer than one line, which the detail must still show whole.
        String text = "周六早上八点在学校东门集合，记得带上水、午饭和雨衣，山上风大要多穿一件外套，下午四点前下山回家。路上注意安全。";
        publish();
        switchTo(BOB);
        ShareMainActivity circle = openCircle();
        waitForText(ShareMainActivity.class, TEXT);
        ListView list = ((PullToRefreshListView) circle.findViewById(R.id.act_list)).getRefreshableView();
        list.findViewById(R.id.share_comment).performClick();
        PublishActivity pub = host.waitFor(PublishActivity.class);
        AppHost.type(pub, R.id.pub_content, text);
        host.click(pub, R.id.txt_right);
        waitForText(ShareDetailActivity.class, text);

        switchTo(ALICE);
        circle = openCircle();
        waitForText(ShareMainActivity.class, TEXT);
        list = ((PullToRefreshListView) circle.findViewById(R.id.act_list)).getRefreshableView();
        ((View) list.findViewById(R.id.share_head).getParent()).performClick(); // the row
        ShareDetailActivity detail = waitForText(ShareDetailActivity.class, text);
        // The detail screen carries its share id as an Intent extra, which is the key for the
        // local comment lookup.
        String shareId = detail.getIntent().getStringExtra("shareId");
        List<IIndexBean> rows = new ArrayList<IIndexBean>();
        // Fills rows with this share's comments stored in the local table.
        CircleCommentTable.getInstance().queryComments(rows, shareId, 0, false);
        // Bob's comment is the only one, so it is row 0; its id, timestamp, index and content fill
        // the JSON pushed to Alice's own id with 34 and 18.
        ShareComment c = (ShareComment) rows.get(0);
        // the comment comes again by its first part only ("h" 1): the app fetches the rest
        host.server.push(ServiceManager.getInstance().getIAuthService().getSelfId(), 34, 18, String.format(
                "{\"m\":\"%s\",\"f\":\"%s\",\"i\":%d,\"v\":%d,\"x\":%d,\"t\":\"%s\",\"h\":1,\"d\":0}",
                c.getCommentId(), shareId, bob, c.getTimestamp(), c.getIndex(), c.getContent()));
        // After the push the comment count shows 2, and the whole long text is still on screen.
        waitForText(ShareDetailActivity.class, getString(R.string.circle_comment, 2));
        assertTrue(AppHost.texts(detail).contains(text));
        // a praise afterwards still gets its reply
        detail.findViewById(R.id.share_parise).performClick();
        // The praise after the push still gets its answer: the label changes to one praise.
        waitForText(ShareDetailActivity.class, getString(R.string.circle_parised, 1));
    }

    private String getString(int id, Object... args) {
        // Formats the app's string resource with the given arguments, as the screens show it.
        return host.app.getString(id, args);
    }
}
