/*
 * Exercises one-to-one chat end to end through AppHost. Each test logs in one account and opens
 * ChatUI to another account's id. It sends either through the real widgets or by calling the chat
 * fragment's callbacks directly, then waits until the fragment's messages report SENT. The
 * receiving side is checked by logging out and logging in the other account, then waiting until
 * stored sees the messages in the local store before reopening the chat and inspecting its visible
 * rows. sent and stored return Callables that host.waitFor polls. shown searches only the visible
 * part of the message list, and fragment reaches the BaseChatFragment held in fragment_chat.
 */
package com.lanmenix.coreBusi.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.dravivan.basePro.module.photo.PhotoDisplayActivity;

import com.dravivan.basePro.service.database.ConfigTable;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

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
import org.robolectric.shadows.ShadowNotificationManager;

import standin.server.FileServer;

/** One-to-one chat between two accounts on one phone: Alice sends, logs out, Bob logs in and reads. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * GroupChatTest reuses these account numbers and the shared password.
     */
    static final String PWD = "secret", ALICE = "13800000021", BOB = "13800000022";
    /** Reached only through layouts and the manifest: named so that /work/tools/rt compiles them. */
    static final Class<?>[] NAMED = {ChatFragment.class, GroupChatFragment.class, SingleChatSettingFragment.class,
            SearchFragment.class, GroupMessageListFragment.class, MessageReceiver.class};
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    AppHost host;
    /**
     * Only the photo test starts a file server, so this stays null elsewhere and tearDown checks
     * it.
     */
    FileServer files;
    /**
     * User ids returned by addAccount, used as chat ids when opening chats and querying stored
     * messages.
     */
    int alice, bob;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(tmp.getRoot());
        alice = host.addAccount(ALICE, PWD, "Alice");
        bob = host.addAccount(BOB, PWD, "Bob");
    }

    @After
    public void tearDown() throws Exception {
        // The host is closed before the file server is stopped.
        host.close();
        if (files != null) {
            files.stop();
        }
    }

    /** J20: a text with an emotion and a GIF face. */
    @Test
    public void textEmojiAndGifReachTheOtherUser() throws Exception {
        // The logged-in account opens a chat with bob's id.
        ChatUI chat = openChat(loginAs(ALICE), bob, "Bob");
        send(chat, "hello [smile]");
        host.click(chat, R.id.ibtn_face);
        // Idling lets the face panel build its pager pages before gifGrid searches them.
        host.idle(300);
        GridView gifs = gifGrid(chat);
        // Clicking the first GIF sends it as a second message, so sent(chat, 2) covers both the
        // text and the GIF.
        gifs.performItemClick(null, 0, 0);
        assertTrue(host.waitFor(sent(chat, 2)));
        // own messages stand on the right: the head after the bubble
        int[] head = new int[2], bubble = new int[2];
        // Comparing screen x positions shows the sender's head to the right of the bubble.
        shown(chat, R.id.tv_head_other).getLocationOnScreen(head);
        shown(chat, R.id.tv_content).getLocationOnScreen(bubble);
        assertTrue(head[0] > bubble[0]);

        host.logout();
        MainActivity main = host.login(BOB, PWD);
        // Opening the chat only after both messages are stored avoids reading a list that is still
        // filling.
        assertTrue(host.waitFor(stored(alice, 2, IMessageInterface.REC_STEP_INIT)));
        chat = openChat(main, alice, "Alice");
        assertTrue(AppHost.texts(chat).contains("hello [smile]"));
        // Index 1 is the GIF because it was sent after the text.
        assertEquals(IMessageInterface.TYPE_CLIENT_GIF, fragment(chat).messages.get(1).getMsgtype());
        assertNotNull(shown(chat, R.id.gif_picture));
    }

    /** J20: the first text after logging in again goes before any other request, and shows as sent; so does the next. */
    @Test
    public void firstTextsAfterLoggingInAgainAreSent() throws Exception {
        loginAs(ALICE);
        // with a friend Alice has a friend timestamp, so logging in again within a day sends nothing
        ServiceManager.getInstance().getIFriendService().addFriendPass(bob, null);
        // Waits for the timestamp so that the later login finds it already saved.
        assertTrue(host.waitFor(() -> !ConfigTable.getInstance().getTimestamp().isEmpty()));
        host.logout();
        // After logging in again, the first send must go out without waiting on any other request.
        ChatUI chat = openChat(host.login(ALICE, PWD), bob, "Bob");
        send(chat, "first");
        // Each send is waited for separately, so a failure points at the first or the second text.
        assertTrue(host.waitFor(sent(chat, 1)));
        send(chat, "second");
        assertTrue(host.waitFor(sent(chat, 2)));
    }

    /** J21 and J23: a photo from the gallery and a voice note go over the file server; Bob opens the photo. */
    @Test
    public void photoAndVoiceReachTheOtherUserWhoOpensThePhoto() throws Exception {
        // The file server keeps its data in its own subfolder of the test folder.
        files = AppHost.startFiles(tmp.newFolder("files"));
        ChatUI chat = openChat(loginAs(ALICE), bob, "Bob");
        File photo = tmp.newFile("photo.png");
        // A small 40 by 30 PNG gives the later pick result a real image file to upload.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        // the gallery's answer to the pick the picture button starts
        host.click(chat, R.id.ibtn_arrow);
        host.click(chat, R.id.ibtn_picture);
        // host.external records the pick intent instead of starting a gallery, so the test answers
        // it itself.
        assertEquals(Intent.ACTION_PICK, host.external.get(0).getAction());
        // The gallery's result goes straight to the fragment, carrying the photo's file uri as its
        // data.
        fragment(chat).onActivityResult(10020, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // the recorder's end of a three-second voice note
        FileOutputStream voice = new FileOutputStream(FileUtil.getFileByName("voice1.mp3"));
        // Two thousand zero bytes give the voice file some content to upload.
        voice.write(new byte[2000]);
        voice.close();
        // Calls the fragment's recorder callback directly with the file name and a length of three
        // seconds.
        fragment(chat).handleRecordEnd("voice1.mp3", 3);
        // Both the photo and the voice note must reach the SENT status.
        assertTrue(host.waitFor(sent(chat, 2)));

        host.logout();
        MainActivity main = host.login(BOB, PWD);
        assertTrue(host.waitFor(stored(alice, 2, IMessageInterface.REC_STEP_INIT)));
        chat = openChat(main, alice, "Alice");
        // A voice row shows a play/pause button; clicking the picture row must open the photo
        // viewer.
        assertNotNull(shown(chat, R.id.ibtn_play_pause));
        assertTrue(shown(chat, R.id.img_picture).performClick());
        assertNotNull(host.waitFor(PhotoDisplayActivity.class));
    }

    /** J22: my location goes as a message; Bob opens it on a map. */
    @Test
    public void locationIsSentAndOpensAMap() throws Exception {
        ChatUI chat = openChat(loginAs(ALICE), bob, "Bob");
        // A hand-built BDLocation fed to onReceiveLocation takes the place of a real location fix.
        BDLocation fix = new BDLocation();
        fix.setAddrStr("1 Garden Road");
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fragment(chat).onReceiveLocation(fix);
        // ibtn_arrow opens the extra buttons, and ibtn_vchat sends the location received above.
        host.click(chat, R.id.ibtn_arrow);
        host.click(chat, R.id.ibtn_vchat);
        assertTrue(host.waitFor(sent(chat, 1)));

        host.logout();
        MainActivity main = host.login(BOB, PWD);
        assertTrue(host.waitFor(stored(alice, 1, IMessageInterface.REC_STEP_INIT)));
        chat = openChat(main, alice, "Alice");
        assertTrue(AppHost.texts(chat).contains("1 Garden Road"));
        assertTrue(shown(chat, R.id.frame_location).performClick());
        // Idling lets the click's intent be recorded in host.external.
        host.idle(100);
        // The last recorded intent is a geo uri starting with the sent latitude and longitude.
        assertTrue(host.external.get(host.external.size() - 1).getData().toString().startsWith("geo:39.9,116.4"));
    }

    /** J24: a message that comes while the app is in the background gives a notification. */
    @Test
    public void messageInTheBackgroundIsNotified() throws Exception {
        send(openChat(loginAs(ALICE), bob, "Bob"), "are you there");
        // The message must be sent before logout, or bob's login would have nothing to receive.
        host.waitFor(sent(host.top(), 1));
        host.logout();
        // Making ActivityManager report another app's task on top makes this app count as being in
        // the background.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(other));
        host.login(BOB, PWD);
        final ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one notification is expected, for the one incoming message.
                return notifications.size() == 1;
            }
        }));
        Notification n = notifications.getAllNotifications().get(0);
        // The notification's intent opens ChatUI.
        assertEquals(ChatUI.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** J25: the chat's settings pin it and mute it; clearing it deletes its texts, which a search no longer finds. */
    @Test
    public void settingsPinMuteAndClearTheChat() throws Exception {
        MainActivity main = loginAs(ALICE);
        ChatUI chat = openChat(main, bob, "Bob");
        send(chat, "hi");
        host.click(chat, R.id.right_img_event_layout);
        Activity settings = host.waitFor(ChatSettingUI.class);
        // Clicking each frame toggles its checkbox, and the chat box service then reports the same
        // flags for bob's id.
        host.click(settings, R.id.frame_top_msg);
        host.click(settings, R.id.frame_nobother_msg);
        assertTrue(((CheckBox) settings.findViewById(R.id.check_top_msg)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.check_nobother_msg)).isChecked());
        assertTrue(ServiceManager.getInstance().getChatBoxService().isChatTop(String.valueOf(bob), 1));
        assertTrue(ServiceManager.getInstance().getChatBoxService().isNobother(String.valueOf(bob), 1));

        host.click(settings, R.id.frame_clear_chat_record);
        host.clickInDialog(R.id.dialog_sure_btn);
        // Clearing the record and confirming returns straight to the main screen.
        assertEquals(main, host.top());
        // The reopened chat loads nothing, so the messages were deleted from the store and not
        // only hidden.
        assertEquals(0, fragment(openChat(main, bob, "Bob")).messages.size());
        SearchActivity.actionLuanch(host.top());
        Activity search = host.waitFor(SearchActivity.class);
        AppHost.type(search, R.id.et_condition, "hi");
        // Search also finds nothing once the text is deleted.
        assertEquals(0, ((ListView) search.findViewById(R.id.lv_result)).getCount());
    }

    /** J30: the search finds the chat with a sent text and opens it showing that text. */
    @Test
    public void searchFindsASentMessage() throws Exception {
        MainActivity main = loginAs(ALICE);
        ChatUI chat = openChat(main, bob, "Bob");
        send(chat, "meet at noon");
        send(chat, "bring the book");
        host.waitFor(sent(chat, 2));
        // Finishing the chat makes the search start from the main screen.
        chat.finish();
        SearchActivity.actionLuanch(host.top());
        Activity search = host.waitFor(SearchActivity.class);
        AppHost.type(search, R.id.et_condition, "noon");
        ListView results = (ListView) search.findViewById(R.id.lv_result);
        // Only one of the two sent texts contains the word, so exactly one row matches.
        assertEquals(1, results.getCount());
        assertTrue(results.performItemClick(null, 0, 0));
        chat = host.waitFor(ChatUI.class);
        // Opened from search, the chat shows only the matched message.
        assertEquals(1, fragment(chat).messages.size());
        assertTrue(AppHost.texts(chat).contains("meet at noon"));
    }

    /** Blank text is not sent; a text to a user who does not exist yet fails and is sent again later. */
    @Test
    public void blankTextIsNotSentAndAFailedTextCanBeResent() throws Exception {
        // bob + 1 is not yet registered; the check on addAccount below confirms that the next
        // account receives that id.
        final ChatUI chat = openChat(loginAs(ALICE), bob + 1, "Carol");
        send(chat, "   ");
        assertEquals(0, fragment(chat).messages.size());
        // A blank text adds no message and stays in the input field.
        assertEquals("   ", ((TextView) chat.findViewById(R.id.et_content)).getText().toString());
        send(chat, "hello");
        // Sending to the unknown user fails, which shows a resend button in the message row.
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(chat, R.id.btn_resend) != null;
            }
        }));
        assertEquals(bob + 1, host.addAccount("13800000023", PWD, "Carol"));
        // Once the account exists, a resend succeeds and updates the same message instead of
        // adding a second one.
        assertTrue(shown(chat, R.id.btn_resend).performClick());
        assertTrue(host.waitFor(sent(chat, 1)));
        assertEquals(1, fragment(chat).messages.size());
    }

    /**
     * Launching first gives login the starting screen it expects.
     */
    MainActivity loginAs(String phone) throws Exception {
        host.launch();
        return host.login(phone, PWD);
    }

    ChatUI openChat(MainActivity main, int id, String name) throws Exception {
        ChatUI.actionLuanch(main, id, name);
        return host.waitFor(ChatUI.class);
    }

    void send(Activity chat, String text) {
        AppHost.type(chat, R.id.et_content, text);
        host.click(chat, R.id.btn_send);
    }

    static BaseChatFragment fragment(Activity chat) {
        return (BaseChatFragment) ((FragmentActivity) chat).getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
    }

    /** True once count messages of the chat are shown as sent. */
    static Callable<Boolean> sent(final Activity chat, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                int n = 0;
                for (IMessageInterface m : fragment(chat).messages) {
                    n += m.getStatus() == IMessageInterface.SENT ? 1 : 0;
                }
                return n == count;
            }
        };
    }

    /** True once count messages of the chat with user are stored on this phone with status. */
    static Callable<Boolean> stored(final int user, final int count, final int status) {
        // Reads the stored messages of the chat with user and needs an exact count of those with
        // the given status.
        return new Callable<Boolean>() {
            public Boolean call() {
                List<IMessageInterface> stored = new ArrayList<IMessageInterface>();
                ServiceManager.getInstance().getIImService().queryMessageByChatId(String.valueOf(user), stored, 0, 1);
                int n = 0;
                for (IMessageInterface m : stored) {
                    n += m.getStatus() == status ? 1 : 0;
                }
                return n == count;
            }
        };
    }

    /**
     * Searches the face pager's children for the page whose adapter is a GifFaceAdapter, and fails
     * the test if there is none.
     */
    static GridView gifGrid(Activity chat) {
        ViewGroup pager = (ViewGroup) chat.findViewById(R.id.pager_face);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof GridView && ((GridView) page).getAdapter() instanceof FaceContainer.GifFaceAdapter) {
                return (GridView) page;
            }
        }
        throw new AssertionError("no GIF page");
    }

    /** The first shown view with this id in the chat's list, or null. */
    static View shown(Activity chat, int id) {
        ViewGroup list = (ViewGroup) chat.findViewById(R.id.lv_msg);
        return find(list, id);
    }

    /**
     * Searches depth first and skips a hidden view together with all its children, so a visible
     * child under a hidden parent is never returned.
     */
    private static View find(View v, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
