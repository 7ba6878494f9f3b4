/*
 * Robolectric tests of the friend features, running two accounts on one AppHost. setUp adds Bob's
 * account, logs Alice in as a new user and waits until her name reaches the auth service. Tests
 * switch users with logout and login, reassigning main each time. friendRows, friendsIn and
 * headRows find adapter positions in the contacts tab's list. listShows and toast poll the host
 * until a condition holds. PhoneContacts answers the contact queries for the SMS invite test, and
 * the circle test runs its own file server for the uploaded picture.
 */
package com.lanmenix.coreBusi.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.service.Resource;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.PinYingBaseFragment;
import com.dravivan.circle.CircleTest;
import com.dravivan.circle.ShareMainActivity;
import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.mainPro.ui.pub.PublishActivity;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.FileServer;

/** J14-J18: the friend list and card, adding, inviting, answering and deleting friends. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * The two phone numbers are the login ids of the two accounts.
     */
    private static final String ALICE = "13800000041", BOB = "13800000042";
    /** Fragments that layouts place (named so that tools/rt compiles them). */
    static final Class<?>[] PLACED = {ContactInfoFragment.class, ContactHeaderFragment.class};
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;
    private MainActivity main;
    /**
     * bob is the user id returned by addAccount, used for calls made straight to the friend
     * service.
     */
    private int bob;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(tmp.getRoot());
        bob = host.addAccount(BOB, "secret", "Bob");
        main = host.loginNew(ALICE, "secret", "Alice");
        // an invitation carries the sender's name, which arrives from the server after login
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Alice".equals(ServiceManager.getInstance().getIAuthService().getSelfName());
            }
        }));
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void anAcceptedRequestPutsEachOnTheOthersList() throws Exception {
        // Alice finds Bob by his phone and asks from his card
        AddContactFrontPageActivity.actionLuanch(main);
        AddContactFrontPageActivity page = host.waitFor(AddContactFrontPageActivity.class);
        AppHost.type(page, R.id.search, BOB);
        host.click(page, R.id.search_action);
        // The search should find exactly one account, the one registered with Bob's phone.
        final ListView found = (ListView) host.waitFor(SearchContactActivity.class).findViewById(R.id.msg_list_view);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return found.getCount() == 1;
            }
        }));
        // Clicking uses the row's own view at adapter position 0 so the list's item listener runs
        // as it would for a tap.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        ContactInfoActivity card = host.waitFor(ContactInfoActivity.class);
        // Bob is not a friend yet, so his card hides the chat button.
        assertFalse(card.findViewById(R.id.btn_chat).isShown());
        host.click(card, R.id.btn_add_friend);
        assertTrue(toast(R.string.add_friend_success));

        // Bob sees the invitation (friend list row 1) and accepts it
        host.logout();
        main = host.login(BOB, "secret");
        ListView rows = friendRows();
        // Adapter positions count header views first, so adding 1 reaches row 1 of the list
        // proper.
        rows.performItemClick(rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows),
                rows.getHeaderViewsCount() + 1, 0);
        final FriendInviteActivity invites = host.waitFor(FriendInviteActivity.class);
        final ListView list = (ListView) invites.findViewById(R.id.msg_list_view);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 1;
            }
        }));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Alice", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        // Alice's details come late: the connection's thread is held once the list is told of her
        ServiceManager.getInstance().getIFriendService().registNotifier(6492161, (obj, serviceId, notifyId) -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        row.findViewById(R.id.txt_agree).performClick();
        // The wait covers the delay from the listener above and ends once the list has exactly one
        // friend.
        assertTrue(host.waitFor(() -> friendsIn(rows).size() == 1));
        // the shown list draws her row
        rows.getAdapter().getView(rows.getHeaderViewsCount() + headRows(rows), null, rows);
        assertTrue(listShows("Alice", true));
        // A fresh view of row 0 is built because the earlier row view shows the state from before
        // the click.
        row = list.getAdapter().getView(0, null, list);
        assertEquals(main.getString(R.string.str_agreed), ((TextView) row.findViewById(R.id.txt_agree)).getText().toString());
        // The invitation screen is finished before logout.
        invites.finish();

        host.logout();
        main = host.login(ALICE, "secret");
        // The friendship shows from both sides, so Alice sees Bob after logging back in.
        assertTrue(listShows("Bob", true));
    }

    @Test
    public void anEmptySearchIsRefused() throws Exception {
        AddContactFrontPageActivity.actionLuanch(main);
        AddContactFrontPageActivity page = host.waitFor(AddContactFrontPageActivity.class);
        // A query of spaces alone counts as empty: a toast appears and the page stays on top.
        AppHost.type(page, R.id.search, "  ");
        host.click(page, R.id.search_action);
        assertTrue(toast(R.string.search_key_error));
        assertSame(page, host.top());
    }

    @Test
    public void aPhoneContactIsInvitedBySms() throws Exception {
        // Registering PhoneContacts under the contacts authority routes the app's contact queries
        // to it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        AddContactFrontPageActivity.actionLuanch(main);
        AddContactFrontPageActivity page = host.waitFor(AddContactFrontPageActivity.class);
        ListView rows = (ListView) page.findViewById(R.id.msg_list_view);
        // Row 0 of the add-contact page starts the contact pick. host.external records outgoing
        // intents in order, so the pick is entry 0 and the SMS is entry 1.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        host.idle(100);
        Intent pick = host.external.get(0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // the user picks contact 7 in the phone's contact list
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        host.idle(200);
        Intent sms = host.external.get(1);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto://13900000007", sms.getDataString());
        // The SMS body ends with a space followed by the download URL.
        assertTrue(sms.getStringExtra("sms_body").endsWith(" " + Resource.DOWNLOAD_URL));
    }

    @Test
    public void aDeletedFriendLeavesBothLists() throws Exception {
        // addFriendPass with Bob's id makes the two friends directly, without the request screens,
        // and both lists are checked before the delete.
        ServiceManager.getInstance().getIFriendService().addFriendPass(bob, null);
        assertTrue(listShows("Bob", true));
        host.logout();
        main = host.login(BOB, "secret");
        assertTrue(listShows("Alice", true));
        host.logout();
        main = host.login(ALICE, "secret");
        // Bob's card, from his row of the list
        ListView rows = friendRows();
        // The index in the friend names plus header views plus head rows gives the adapter
        // position; for example, with one header view, two head rows and Bob first, the click goes
        // to position 3.
        int at = friendNames().indexOf("Bob") + rows.getHeaderViewsCount() + headRows(rows);
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, 0);
        ContactInfoActivity card = host.waitFor(ContactInfoActivity.class);
        // A friend's card shows the chat button.
        assertTrue(card.findViewById(R.id.btn_chat).isShown());
        // Deleting from the menu takes three steps: open the menu, pick item1, then confirm in the
        // second dialog.
        host.click(card, R.id.right_img_event_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
        assertTrue(toast(R.string.del_friend_success));
        // The card finishes itself after a successful delete.
        assertTrue(card.isFinishing());
        assertTrue(listShows("Bob", false));

        host.logout();
        main = host.login(BOB, "secret");
        // The delete removes the friendship on Bob's side as well.
        assertTrue(listShows("Alice", false));
    }

    @Test
    public void theDeleteButtonOfAFriendsCardDeletesHim() throws Exception {
        ServiceManager.getInstance().getIFriendService().addFriendPass(bob, null);
        assertTrue(listShows("Bob", true));
        ListView rows = friendRows();
        int at = friendNames().indexOf("Bob") + rows.getHeaderViewsCount() + headRows(rows);
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, 0);
        ContactInfoActivity card = host.waitFor(ContactInfoActivity.class);
        // the delete button under his name, without the menu
        host.click(card, R.id.btn_del_friend);
        assertTrue(toast(R.string.del_friend_success));
        assertTrue(card.isFinishing());
        assertTrue(listShows("Bob", false));
    }

    @Test
    public void aCardWhoseInviterBecomesAFriendShowsHisCirclePictures() throws Exception {
        int alice = ServiceManager.getInstance().getIAuthService().getSelfId();
        // The file server receives the circle picture, and finally stops it even when an assertion
        // fails.
        FileServer files = AppHost.startFiles(tmp.newFolder("files"));
        try {
            // Bob shares a picture in his circle and asks Alice to be his friend
            host.logout();
            main = host.login(BOB, "secret");
            ShareMainActivity.actionLuanch(main);
            host.click(host.waitFor(ShareMainActivity.class), R.id.right_img_event_layout);
            PublishActivity pub = host.waitFor(PublishActivity.class);
            AppHost.type(pub, R.id.pub_content, "周末去爬山");
            CircleTest.pick(host, pub, CircleTest.picture(tmp, "a.jpg", 0xff2e7d32), 1);
            host.click(pub, R.id.txt_right);
            // The wait ends once the circle page is back on top and shows the new post's text.
            assertTrue(host.waitFor(() -> host.top() instanceof ShareMainActivity
                    && AppHost.texts(host.top()).contains("周末去爬山")));
            // The queue receives the errorDesc from addFriend's callback, and the test waits up to
            // 10 s for it to be 0.
            final LinkedBlockingQueue<Integer> asked = new LinkedBlockingQueue<Integer>();
            ServiceManager.getInstance().getIFriendService().addFriend(alice, "Bob",
                    (obj, serviceId, funcId, errorDesc) -> asked.add(errorDesc));
            assertEquals(Integer.valueOf(0), asked.poll(10, TimeUnit.SECONDS));

            // Alice opens his invitation's card and accepts on it
            host.logout();
            main = host.login(ALICE, "secret");
            ListView rows = friendRows();
            rows.performItemClick(rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows),
                    rows.getHeaderViewsCount() + 1, 0);
            final ListView list = (ListView) host.waitFor(FriendInviteActivity.class).findViewById(R.id.msg_list_view);
            assertTrue(host.waitFor(() -> list.getCount() == 1));
            // the app's background thread is busy a while, so the card's circle list comes after her answer
            CountDownLatch busy = new CountDownLatch(1);
            // A task in the single pool waits on the latch for up to 30 s, so later work queued on
            // that pool stays queued until countDown.
            ThreadPoolManager.getIns().executeInSiglePool(() -> {
                try {
                    busy.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            });
            // Clicking the invitation row opens the inviter's card rather than answering from the
            // list.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            ContactInfoActivity card = host.waitFor(ContactInfoActivity.class);
            assertFalse(card.findViewById(R.id.btn_chat).isShown());
            host.click(card, R.id.btn_agree_friend);
            assertTrue(toast(R.string.reply_friend_success));
            // The chat button appears once the answer makes them friends.
            assertTrue(host.waitFor(() -> card.findViewById(R.id.btn_chat).isShown()));
            // Releasing the latch frees the pool, so the card's circle list can load only now,
            // after the answer.
            busy.countDown();
            // his circle pictures come in and show on the card
            assertTrue(host.waitFor(() -> card.findViewById(R.id.img_circle1).isShown()));
        } finally {
            files.stop();
        }
    }

    /** Waits until the friend list shows name (or no longer does). */
    private boolean listShows(final String name, final boolean shown) throws Exception {
        // Passing shown as false makes this wait until the name is gone; the result is whatever
        // host.waitFor returns.
        return host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return friendNames().contains(name) == shown;
            }
        });
    }

    private boolean toast(final int text) throws Exception {
        return host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The text id is resolved through main, which tests reassign after each login.
                return main.getString(text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The rows of the contacts tab's friend list (header rows, then the friends). */
    private ListView friendRows() {
        // The list is looked up anew on each call, so after a new login it comes from the current
        // MainActivity.
        ContactListFragment list = find(main.getSupportFragmentManager());
        PinYingBaseFragment pinyin = (PinYingBaseFragment) list.getChildFragmentManager()
                .findFragmentById(R.id.fragment_pinyin);
        // getRefreshableView gives the ListView held inside the pinyin fragment's pull-to-refresh
        // list.
        return pinyin.getListView().getRefreshableView();
    }

    private static ContactListFragment find(FragmentManager fm) {
        // Searches depth-first through each fragment's child manager and returns the first
        // ContactListFragment, or null if the tree has none.
        for (Fragment f : fm.getFragments()) {
            ContactListFragment found = f instanceof ContactListFragment ? (ContactListFragment) f
                    : find(f.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int headRows(ListView rows) {
        // The count of rows between the header views and the friends; for example, 6 adapter rows,
        // 1 header view, no footers and 3 friends leave 2 head rows.
        return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount()
                - friendsIn(rows).size();
    }

    private static List<String> friendsIn(ListView rows) {
        List<String> names = new ArrayList<String>();
        // Every position between the header and footer views is tried. getItem throws
        // IndexOutOfBoundsException for head rows, so only friends are added.
        for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount() - rows.getFooterViewsCount(); i++) {
            try {
                names.add(((UserEntity) rows.getAdapter().getItem(i)).getUserName());
            } catch (IndexOutOfBoundsException headRow) {
                // the invitation and group rows come first
            }
        }
        return names;
    }

    private List<String> friendNames() {
        return friendsIn(friendRows());
    }

    /** The phone's contacts: contact 7 has one number. */
    public static class PhoneContacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Phone URIs get a NUMBER column with a row only when the selection is exactly "contact_id
         * = 7". Any other URI gets one _ID row taken from its last path segment, which must be
         * numeric or Integer.valueOf throws.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c;
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ("contact_id = 7".equals(selection)) {
                    c.addRow(new Object[]{"13900000007"});
                }
            } else {
                c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID});
                c.addRow(new Object[]{Integer.valueOf(uri.getLastPathSegment())});
            }
            return c;
        }

        public String getType(Uri uri) {
            // The remaining provider methods return null or 0, so writes change nothing.
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
