/*
 * Tests the login record, config, message, chat box and friend invite tables, and
 * ReqTimeLogService, against real SQLite files under Robolectric. setUp initialises ProductConfig
 * and ServiceManager. login() repeats a successful sign-in: it records the user, closes the open
 * per-user database and opens the one named by the user id. tearDown closes both databases and
 * clears the DatabaseManager and ReqTimeLogService singletons by reflection, so the next test
 * opens new handles instead of reusing ones bound to this test's files.
 */
package com.dravivan.basePro.service.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.ReqTimeLogService;
import com.dravivan.basePro.service.entity.ChatBox;
import com.dravivan.basePro.service.entity.FriendInvite;
import com.dravivan.basePro.service.entity.ImMessage;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.entity.MessageSearchResult;
import com.dravivan.basePro.service.impl.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The login, chat, chat list and friend invite rules, through the tables and the per-user
 * database that DatabaseManager opens as the login does.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTablesTest {

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        ProductConfig.init(app);
        ServiceManager.getInstance().init(app);
    }

    @After
    public void tearDown() throws Exception {
        DatabaseManager.getInstance().releaseDatabase();
        DatabaseManager.getInstance().releaseRecordDatabase();
        // the singletons keep handles on this test's files
        resetSingleton(DatabaseManager.class);
        resetSingleton(ReqTimeLogService.class);
    }

    /**
     * Nulls the static field "instance" so the next getInstance builds a new object; this throws
     * if the class has no field of that name.
     */
    private static void resetSingleton(Class<?> type) throws Exception {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** As AuthService does on a successful login. */
    private static void login(String name, int uid) {
        // Record first, then release, then init: the release drops the previous user's handle, so
        // init opens the database named by this uid, e.g. "1001".
        LoginRecordTable.getInstance().insert(name, uid, true);
        DatabaseManager.getInstance().releaseDatabase();
        DatabaseManager.getInstance().initDatabase(String.valueOf(uid));
    }

    @Test
    public void latestLoginChoosesTheUserAndTheDatabase() {
        // With no login record, the latest entry has id -1 and no database is open yet.
        assertEquals(-1, LoginRecordTable.getInstance().queryLatestUserId().getId());
        assertNull(DatabaseManager.getInstance().getDatabase());

        LoginRecordTable.getInstance().insert("alice", 1001, true);
        LoginRecordTable.getInstance().insert("bob", 1002, true);
        // The latest insert wins: bob after alice gives 1002, and inserting alice again makes her
        // the latest.
        assertEquals(1002, LoginRecordTable.getInstance().queryLatestUserId().getId());
        LoginRecordTable.getInstance().insert("alice", 1001, true);
        assertEquals("alice", LoginRecordTable.getInstance().queryLatestUserId().getUserName());
        // Lookup by name returns that user's id, and -1 for a name never recorded.
        assertEquals(1002, LoginRecordTable.getInstance().queryLastUserId("bob"));
        assertEquals(-1, LoginRecordTable.getInstance().queryLastUserId("carol"));

        // the latest user's database opens on first use and keeps that user's settings
        assertNotNull(DatabaseManager.getInstance().getDatabase());
        // This config lands in alice's database, opened by getDatabase for the latest user. bob's
        // database has no config row, and switching back to alice finds her settings again.
        ConfigTable.getInstance().updateConfig(1001, "alice", "secret", true, true, "");
        assertEquals("secret", ConfigTable.getInstance().getConfig().getPassword());
        login("bob", 1002);
        assertNull(ConfigTable.getInstance().getConfig());
        login("alice", 1001);
        assertTrue(ConfigTable.getInstance().getConfig().isRememberPwd());
    }

    private static ImMessage message(String chatId, int chatType, String content, long time) {
        // Each helper message starts unread, so the unread counts below begin from all rows.
        ImMessage msg = new ImMessage(7, chatId, 0, content, time);
        msg.setChatType(chatType);
        msg.setReadStatus(IMessageInterface.UNRED);
        return msg;
    }

    @Test
    public void chatMessagesAreReadBackByChatWithTheirStatus() {
        login("alice", 1001);
        MessageTable table = new MessageTable();
        ImMessage first = message("7", 1, "hello there", 1000);
        ImMessage second = message("7", 1, "hello again", 2000);
        // Inserted newest first; the query still returns first then second, and leaves out the
        // type 2 message and chat 8.
        table.insertMessage(second);
        table.insertMessage(first);
        table.insertMessage(message("7", 2, "group hello", 1500));
        table.insertMessage(message("8", 1, "bye", 1200));

        List<IMessageInterface> chat = new ArrayList<IMessageInterface>();
        table.queryMessageByChatId("7", chat, 0, 1);
        assertEquals(Arrays.<IMessageInterface>asList(first, second), chat);
        assertEquals(IMessageInterface.SEND_STEP_INIT, chat.get(0).getStatus());

        // Status and timestamp change together, found by message id.
        table.setMessageStatusbyMsgId(first.getMessageId(), IMessageInterface.SENT_ERROR, 3000);
        IMessageInterface stored = table.queryMessageByMsgId(first.getMessageId());
        assertEquals(IMessageInterface.SENT_ERROR, stored.getStatus());
        assertEquals(3000, stored.getTimestamp());

        // Chat 7 of type 1 has two unread messages; after they are marked read, 2 unread remain
        // overall: the type 2 message and chat 8.
        assertEquals(2, table.queryUnreadMessageCountByChatId("7", 1));
        table.setMessageReadByChatId("7", 1);
        assertEquals(0, table.queryUnreadMessageCountByChatId("7", 1));
        assertEquals(2, table.queryUnreadmessageCount());

        List<MessageSearchResult> found = new ArrayList<MessageSearchResult>();
        // The three "hello" messages, two of type 1 and one of type 2, all have chat id 7, so they
        // come back as one result with count 3.
        table.queryMessageByCondition("hello", found, -1);
        assertEquals(1, found.size());
        assertEquals("7", found.get(0).chatId);
        assertEquals(3, found.get(0).resultCount);

        // Deleting by chat id and type empties chat 7 of type 1.
        table.delMessageByChatId("7", 1);
        chat.clear();
        table.queryMessageByChatId("7", chat, 0, 1);
        assertTrue(chat.isEmpty());
    }

    private static void box(String chatId, int chatType, String content, long time) {
        ChatboxTable.getInstance().insertChatbox(new ChatBox(chatId, "title " + chatId, content, time, 0, chatType));
    }

    private static List<String> chatIds(int chatType) {
        List<ChatBox> boxes = new ArrayList<ChatBox>();
        ChatboxTable.getInstance().queryChatbox(boxes, chatType);
        List<String> ids = new ArrayList<String>();
        for (ChatBox box : boxes) {
            ids.add(box.getChatId());
        }
        return ids;
    }

    @Test
    public void chatListKeepsPinAndQuietAcrossNewMessages() {
        login("alice", 1001);
        ChatboxTable table = ChatboxTable.getInstance();
        box("7", 1, "hi", 1000);
        box("g1", 2, "welcome", 2000);
        box("0", 7, "notice", 1500);
        // Type 0 lists every box, newest first: g1 at 2000, the notice at 1500, then 7 at 1000.
        assertEquals(Arrays.asList("g1", "0", "7"), chatIds(0));

        table.updateTopTimestamp("5000", "7", 1);
        table.updateNobother(true, "7", 1);
        // A new box for chat 7 replaces its content and time but keeps the pin and quiet flags set
        // just before.
        box("7", 1, "later", 3000);
        List<ChatBox> boxes = new ArrayList<ChatBox>();
        table.queryChatbox(boxes, 0);
        assertEquals(Arrays.asList("7", "g1", "0"), chatIds(0));
        assertEquals("later", boxes.get(0).getChatContent());
        assertTrue(table.isChatTop("7", 1));
        assertTrue(table.isNobother("7", 1));
        // The quiet flag belongs to a chat id and type pair; chat 7 with type 2 is not set.
        assertFalse(table.isNobother("7", 2));
        assertEquals(Arrays.asList("g1"), chatIds(2));

        // a school push box is set by its type alone
        table.updateNobother(true, "", 7);
        assertTrue(table.isNobother("0", 7));
        assertNotNull(table.queryChatboxByType(7));
        // No box of type 6 exists, so the lookup gives null.
        assertNull(table.queryChatboxByType(6));

        table.updateChatTitle("Tom", "7", 1);
        // Chat 7 is the only type 1 box, so the lookup by type finds it with its new title.
        assertEquals("Tom", table.queryChatboxByType(1).getChatTitle());
        // An empty top timestamp unpins the chat.
        table.updateTopTimestamp("", "7", 1);
        assertFalse(table.isChatTop("7", 1));

        table.delChatById("g1", 2);
        table.delChatByType(7);
        assertEquals(Arrays.asList("7"), chatIds(0));
        // cleanChats removes every box that is left.
        table.cleanChats();
        assertTrue(chatIds(0).isEmpty());
    }

    @Test
    public void friendInviteIsKeptUntilReplied() {
        login("alice", 1001);
        FriendInviteTable table = FriendInviteTable.getInstance();
        table.insertInvite(7, "Tom");
        table.insertInvite(8, "Ann");
        assertEquals(2, table.queryInviteCount());
        assertTrue(table.existNotProcRecord(7));

        table.updateInviteStatus(7, 1);
        assertFalse(table.haveUnAgree(7));
        table.updateInviteStatus(Arrays.asList("8"));
        assertFalse(table.haveUnAgree(8));
        List<FriendInvite> invites = new ArrayList<FriendInvite>();
        table.queryInvites(invites);
        assertEquals(2, invites.size());
        assertEquals(1, invites.get(0).getStatus());

        table.updateInviteReadStatus(1);
        assertEquals(0, table.queryInviteCount());
        // a new invite from the same user waits and counts again
        table.insertInvite(7, "Tom");
        assertTrue(table.haveUnAgree(7));
        assertEquals(1, table.queryInviteCount());
    }

    @Test
    public void requestTimesSurviveARestart() throws Exception {
        login("alice", 1001);
        // Two keys are logged under the same module and command. After the singleton is rebuilt,
        // which forces a reload, only the later key "b" counts as recent; "a" needs a request
        // again.
        ReqTimeLogService.getInstance().addLog((byte) 101, (byte) 127, "a");
        ReqTimeLogService.getInstance().addLog((byte) 101, (byte) 127, "b");
        resetSingleton(ReqTimeLogService.class);

        assertFalse(ReqTimeLogService.getInstance().needReq((byte) 101, (byte) 127, "b"));
        assertTrue(ReqTimeLogService.getInstance().needReq((byte) 101, (byte) 127, "a"));
        // a command that is not saved is forgotten
        ReqTimeLogService.getInstance().addLog((byte) 34, (byte) 23, "a");
        resetSingleton(ReqTimeLogService.class);
        assertTrue(ReqTimeLogService.getInstance().needReq((byte) 34, (byte) 23, "a"));
    }
}
