/*
 * Covers making a group and changing its members, plus group messages reaching members. setUp logs
 * in ALICE and befriends the other three accounts, then waits until all three are stored with a
 * pinyin because the group maker's list is sorted by it. create names the group, ticks rows found
 * by position, confirms, and reads the new group's id from the GroupChatUI intent. Membership is
 * read from GroupMemberTable through memberList, and delivery is checked by logging in a member
 * and querying the IM service.
 */
package com.lanmenix.coreBusi.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.service.database.GroupMemberTable;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.PinYingBaseFragment;
import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.lanmenix.coreBusi.R;
import com.lanmenix.coreBusi.contact.GroupListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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

/** Alice makes a group with her friends Bob and Carol, and chats in it. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    AppHost host;
    /**
     * User ids returned by addAccount; the tests use them to find list rows and to check
     * membership.
     */
    int bob, carol, dave;
    /**
     * The main screen after ALICE logs in; groups and chats are launched from it.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(tmp.getRoot());
        host.addAccount(ChatTest.ALICE, ChatTest.PWD, "Alice");
        bob = host.addAccount(ChatTest.BOB, ChatTest.PWD, "Bob");
        carol = host.addAccount("13800000023", ChatTest.PWD, "Carol");
        dave = host.addAccount("13800000024", ChatTest.PWD, "Dave");
        host.launch();
        main = host.login(ChatTest.ALICE, ChatTest.PWD);
        for (int friend : new int[] {bob, carol, dave}) {
            ServiceManager.getInstance().getIFriendService().addFriendPass(friend, null);
        }
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<UserEntity> friends = new ArrayList<UserEntity>();
                ServiceManager.getInstance().getIFriendService().loadUsersFromDb(friends);
                // with their profiles (the name's pinyin sorts the list)
                for (UserEntity friend : friends) {
                    if (friend.getPinyin() == null) {
                        return false;
                    }
                }
                // Exactly three friends, each with a pinyin, must be stored before any test uses
                // the list.
                return friends.size() == 3;
            }
        }));
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * J25 and J26: the "+" of Bob's chat settings opens the group maker with Bob picked; Carol is
     * ticked too. The group's member screen shows both; Carol is taken out and Dave is added.
     * Carol, away meanwhile, then finds no row of the group in her list, only Alice's later text.
     */
    @Test
    public void groupIsMadeFromAChatAndItsMembersChanged() throws Exception {
        ChatUI.actionLuanch(main, bob, "Bob");
        host.click(host.waitFor(ChatUI.class), R.id.right_img_event_layout);
        ((GridView) host.waitFor(ChatSettingUI.class).findViewById(R.id.grid_member)).performItemClick(null, 1, 0);
        Activity create = host.waitFor(CreateGroupActivity.class);
        // The chip gallery is shown only when something is picked, so here it confirms bob is
        // preselected.
        assertTrue(create.findViewById(R.id.selected_use_gallery).isShown());
        // Ticking carol as well gives a group of bob and carol.
        final String group = create(create, "Team", carol);
        assertTrue(host.waitFor(members(group, 2)));

        GroupChatUI chat = host.waitFor(GroupChatUI.class);
        AppHost.type(chat, R.id.et_content, "hello team");
        host.click(chat, R.id.btn_send);
        assertTrue(host.waitFor(ChatTest.sent(chat, 1)));
        host.click(chat, R.id.right_img_event_layout);
        // In the group chat's menu, item 1 opens the member editor in CreateGroupActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        final Activity edit = host.waitFor(CreateGroupActivity.class);
        final ViewGroup chips = (ViewGroup) edit.findViewById(R.id.selected_use_gallery);
        // The editor loads its members asynchronously, so the test waits until both chips are
        // shown.
        assertTrue(host.waitFor(() -> chips.getChildCount() == 2 && chips.isShown()));
        // a chip shows the last two letters of the name
        for (int i = 0; i < chips.getChildCount(); i++) {
            if ("ol".equals(((TextView) chips.getChildAt(i).findViewById(R.id.tv_head)).getText().toString())) {
                // Clicking the icon on carol's chip unticks her.
                chips.getChildAt(i).findViewById(R.id.user_icon).performClick();
                break;
            }
        }
        ListView list = friends(edit);
        // dave is ticked, then the editor's confirm button saves the changes.
        list.performItemClick(null, position(list.getAdapter(), dave), 0);
        host.click(edit, R.id.right_txt_event_layout);
        assertTrue(host.waitFor(() -> {
            List<Integer> ids = new ArrayList<Integer>();
            for (UserEntity member : memberList(group)) {
                ids.add(member.getUserId());
            }
            Collections.sort(ids);
            // Sorting makes the check independent of the stored order; the members must be exactly
            // bob and dave.
            return ids.equals(Arrays.asList(bob, dave));
        }));

        ChatUI.actionLuanch(main, carol, "Carol");
        ChatUI single = host.waitFor(ChatUI.class);
        // A one-to-one text to carol gives her something to receive, so the test has a sign that
        // her list has loaded.
        AppHost.type(single, R.id.et_content, "bye");
        host.click(single, R.id.btn_send);
        assertTrue(host.waitFor(ChatTest.sent(single, 1)));
        host.logout();
        final MainActivity carols = host.login("13800000023", ChatTest.PWD);
        assertTrue(host.waitFor(() -> AppHost.texts(carols).contains("bye")));
        MessageListFragment messages = MessageListTest.messageList(carols.getSupportFragmentManager());
        for (int i = 0; i < messages.mListAdapter.getCount(); i++) {
            // After removal, none of carol's message list rows may belong to the group.
            assertNotEquals(group, messages.mListAdapter.getData(i - messages.mListAdapter.getTitleCount()).getChatId());
        }
    }

    /** J27 and J29: a text in the group reaches Bob, Dave is invited, and the group is in the list. */
    @Test
    public void groupMessageReachesMembersAndAFriendIsInvited() throws Exception {
        final String group = createGroup("Team", bob, carol);
        GroupChatUI chat = host.waitFor(GroupChatUI.class);
        AppHost.type(chat, R.id.et_content, "hello team");
        host.click(chat, R.id.btn_send);
        assertTrue(host.waitFor(ChatTest.sent(chat, 1)));

        host.click(chat, R.id.right_img_event_layout);
        // In the group chat's menu, item 0 opens the invite screen GroupMemberActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity invite = host.waitFor(GroupMemberActivity.class);
        ListView users = (ListView) invite.findViewById(R.id.lv_member);
        // The invite list loads asynchronously; the test waits for its rows before looking up
        // dave.
        assertTrue(host.waitFor(count(users, 3)));
        users.performItemClick(null, position(users.getAdapter(), dave), 0);
        host.click(invite, R.id.right_txt_event_layout);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<UserEntity> members = new ArrayList<UserEntity>();
                // Polls the stored members until dave shows up among them.
                GroupMemberTable.getInstance().queryMember(members, group, 0);
                for (UserEntity member : members) {
                    if (member.getUserId() == dave) {
                        return true;
                    }
                }
                return false;
            }
        }));

        GroupListActivity.actionLuanch(host.top());
        Activity list = host.waitFor(GroupListActivity.class);
        // The group list shows the new group by its name.
        assertTrue(AppHost.texts(list).contains("Team"));

        host.logout();
        host.login(ChatTest.BOB, ChatTest.PWD);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<IMessageInterface> got = new ArrayList<IMessageInterface>();
                // After bob logs in, the group's text must reach his local store.
                ServiceManager.getInstance().getIImService().queryMessageByChatId(group, got, 0, 2);
                for (IMessageInterface m : got) {
                    if ("hello team".equals(m.getMsgContent())) {
                        return true;
                    }
                }
                return false;
            }
        }));
    }

    /** Creates the group from the friend list as the message tab's menu does; returns its id. */
    String createGroup(String name, int... picked) throws Exception {
        // With both nulls nothing is preselected, as when opening the group maker from the message
        // tab's menu.
        CreateGroupActivity.actionLuanch(main, null, null);
        return create(host.waitFor(CreateGroupActivity.class), name, picked);
    }

    /** Names the group on the group maker, ticks the picked friends and confirms; returns its id. */
    String create(Activity create, String name, int... picked) throws Exception {
        // The group name goes into the searchEt123 field.
        AppHost.type(create, R.id.searchEt123, name);
        ListView list = friends(create);
        for (int id : picked) {
            // the list's adapter counts its header rows too
            list.performItemClick(null, position(list.getAdapter(), id), 0);
        }
        host.click(create, R.id.right_txt_event_layout);
        GroupChatUI chat = host.waitFor(GroupChatUI.class);
        assertNotNull(chat);
        // The group id is read from the intent of the GroupChatUI opened after confirming.
        return chat.getIntent().getStringExtra("EXTRA_ID");
    }

    /** The friend list of the group maker. */
    static ListView friends(Activity create) {
        // The list is nested two fragments deep: fragment_group_style_list inside
        // fragment_create_group's child manager.
        PinYingBaseFragment friends = (PinYingBaseFragment) ((FragmentActivity) create).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_create_group).getChildFragmentManager()
                .findFragmentById(R.id.fragment_group_style_list);
        // The pull-to-refresh wrapper holds the ListView that gets the item clicks.
        return friends.getListView().getRefreshableView();
    }

    /**
     * Returns the adapter index of the user's row, which counts header rows, and skips items that
     * are not UserEntity. Fails the test if the user has no row.
     */
    static int position(ListAdapter adapter, int userId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof UserEntity && ((UserEntity) item).getUserId() == userId) {
                return i;
            }
        }
        throw new AssertionError("no row of user " + userId);
    }

    static Callable<Boolean> members(final String group, final int count) {
        // Needs an exact member count, so a leftover member keeps it false.
        return () -> memberList(group).size() == count;
    }

    /** The group's stored members (without the user). */
    static List<UserEntity> memberList(String group) {
        List<UserEntity> members = new ArrayList<UserEntity>();
        GroupMemberTable.getInstance().queryMember(members, group, 0);
        return members;
    }

    /**
     * Polls the adapter's total row count, header rows included.
     */
    static Callable<Boolean> count(final ListView list, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        };
    }
}
