package com.lanmenix.coreBusi.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.school.schoolcalendar.HelpActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The conversation list of the message tab and the rows it opens. */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    AppHost host;
    int alice, bob;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(tmp.getRoot());
        alice = host.addAccount(ChatTest.ALICE, ChatTest.PWD, "Alice");
        bob = host.addAccount(ChatTest.BOB, ChatTest.PWD, "Bob");
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** J19: Bob's list shows Alice's conversation with her text; tapping it opens the chat. */
    @Test
    public void conversationIsListedAndOpens() throws Exception {
        host.launch();
        ChatUI.actionLuanch(host.login(ChatTest.ALICE, ChatTest.PWD), bob, "Bob");
        Activity chat = host.waitFor(ChatUI.class);
        AppHost.type(chat, com.lanmenix.coreBusi.R.id.et_content, "see you at five");
        host.click(chat, com.lanmenix.coreBusi.R.id.btn_send);
        assertTrue(host.waitFor(ChatTest.sent(chat, 1)));
        host.logout();

        MainActivity main = host.login(ChatTest.BOB, ChatTest.PWD);
        assertTrue(host.waitFor(ChatTest.stored(alice, 1, IMessageInterface.REC_STEP_INIT)));
        final MainActivity shown = main;
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.texts(shown).contains("see you at five");
            }
        }));
        MessageListFragment list = messageList(main.getSupportFragmentManager());
        clickRow(host, list, String.valueOf(alice));
        chat = host.waitFor(ChatUI.class);
        assertEquals(1, ChatTest.fragment(chat).messages.size());
    }

    /** J19 and J30: a conversation deleted from the list takes its texts along; the search no longer finds them. */
    @Test
    public void deletedConversationIsNotFoundBySearch() throws Exception {
        host.launch();
        MainActivity main = host.login(ChatTest.ALICE, ChatTest.PWD);
        ChatUI.actionLuanch(main, bob, "Bob");
        Activity chat = host.waitFor(ChatUI.class);
        AppHost.type(chat, com.lanmenix.coreBusi.R.id.et_content, "see you at five");
        host.click(chat, com.lanmenix.coreBusi.R.id.btn_send);
        assertTrue(host.waitFor(ChatTest.sent(chat, 1)));
        chat.finish();
        assertTrue(host.waitFor(() -> AppHost.texts(host.top()).contains("see you at five")));
        MessageListFragment list = messageList(main.getSupportFragmentManager());
        ListView rows = list.eListView.getRefreshableView();
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, row(list, String.valueOf(bob)) + 2, 0);
        host.clickInDialog(com.lanmenix.coreBusi.R.id.item1);
        SearchActivity.actionLuanch(host.top());
        Activity search = host.waitFor(SearchActivity.class);
        AppHost.type(search, com.lanmenix.coreBusi.R.id.et_condition, "five");
        assertEquals(0, ((ListView) search.findViewById(com.lanmenix.coreBusi.R.id.lv_result)).getCount());
    }

    /** J19: the tab shows its own bar only: not the list's (with a right button that has no menu) nor an empty search bar. */
    @Test
    public void messageTabShowsOneBar() throws Exception {
        host.launch();
        View list = messageList(host.login(ChatTest.ALICE, ChatTest.PWD).getSupportFragmentManager()).getView();
        assertFalse(list.findViewById(com.lanmenix.coreBusi.R.id.title_container).isShown());
        assertFalse(list.findViewById(com.lanmenix.coreBusi.R.id.search_view).isShown());
    }

    /** J32: the help row the list puts in once opens the help page. */
    @Test
    public void helpRowOpensTheHelpPage() throws Exception {
        host.launch();
        MainActivity main = host.login(ChatTest.ALICE, ChatTest.PWD);
        clickRow(host, messageList(main.getSupportFragmentManager()), "s_12");
        assertNotNull(host.waitFor(HelpActivity.class));
    }

    /** J31: a leave message pushed to the user is listed with its sender. */
    @Test
    public void leaveMessageIsListed() throws Exception {
        host.launch();
        MainActivity main = host.login(ChatTest.BOB, ChatTest.PWD);
        host.server.push(bob, 33, 11, "{\"d\":\"m1\",\"n\":\"Parent Li\",\"t\":\"" + System.currentTimeMillis()
                + "\",\"c\":\"Please call me\"}");
        host.idle(1000);
        main.startActivity(new android.content.Intent(main, LeaveMessageActivity.class));
        final Activity leave = host.waitFor(LeaveMessageActivity.class);
        assertTrue(host.waitFor(() -> AppHost.texts(leave).contains("Parent Li")));
        assertTrue(AppHost.texts(leave).contains("Please call me"));
    }

    /** Taps the list row of the chat box chatId, as a finger on the list would. */
    public static void clickRow(AppHost host, MessageListFragment list, String chatId) {
        // the list's own header and the search box come first
        list.eListView.getRefreshableView().performItemClick(null, row(list, chatId) + 2, 0);
        host.idle(100);
    }

    /** The adapter row of the chat box chatId. */
    static int row(MessageListFragment list, String chatId) {
        for (int i = 0; i < list.mListAdapter.getCount(); i++) {
            if (chatId.equals(list.mListAdapter.getData(i - list.mListAdapter.getTitleCount()).getChatId())) {
                return i;
            }
        }
        throw new AssertionError("no row " + chatId);
    }

    public static MessageListFragment messageList(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof MessageListFragment) {
                return (MessageListFragment) f;
            }
            MessageListFragment found = messageList(f.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
