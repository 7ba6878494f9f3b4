/*
 * Runs registration, login, sending a text and offline delivery end to end through
 * ServiceManager's auth, IM and chat-box services, with a StandInServer on a local port and
 * MgrService created by Robolectric. setUp writes the server's port into Resource.SERVER_PORT
 * before the service is created; tearDown logs out, destroys the service, releases the
 * ServiceManager and JBusiService singletons and stops the server. Requests answer asynchronously
 * through JBusiCallback, so each request gets its own Results whose await blocks until the
 * callback with the expected function id arrives or 15 seconds pass.
 */
package com.dravivan.basePro.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravivan.basePro.MgrService;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.Resource;
import com.dravivan.basePro.service.entity.ChatBox;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.lanmenix.networkbase.protocol.LogoutCallback;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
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
import org.robolectric.android.controller.ServiceController;

import standin.server.StandInServer;

/**
 * Log in and chat through the services against the stand-in server. One phone: the sender logs
 * out and the receiver logs in on it, as the login screen allows.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAndChatTest {
    /**
     * Register and login both use this one password for every account.
     */
    private static final String PASSWORD = "secret";
    private static final String ALICE = "13800000011";
    private static final String BOB = "13800000012";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    private ServiceController<MgrService> mgrService;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; its accounts file sits in the per-test
        // temporary folder.
        server = new StandInServer(0, new File(tmp.getRoot(), "users.properties"), "127.0.0.1");
        // the server setting the application copied from the resources, pointed at this test's port
        Resource.SERVER_PORT = String.valueOf(server.start());
        mgrService = Robolectric.buildService(MgrService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        // a logged-in client would log in again once the server is gone
        final BlockingQueue<Boolean> done = new LinkedBlockingQueue<Boolean>();
        JBusiService.getInstance().asyncLogout(new LogoutCallback() {
            @Override
            public void callback() {
                done.add(true);
            }
        });
        // poll returns null after 10 s without a callback, and teardown goes on either way.
        done.poll(10, TimeUnit.SECONDS);
        mgrService.destroy();
        // Released after the service is destroyed, so the next test does not reuse them.
        ServiceManager.release();
        JBusiService.releaseInstance();
        server.stop();
    }

    @Test
    public void aTextSentByOneUserReachesTheOther() throws Exception {
        int alice = register(ALICE, "Alice");
        int bob = register(BOB, "Bob");
        assertEquals(0, login(ALICE));

        Results sent = new Results();
        ServiceManager.getInstance().getIImService()
                .sendWordMessage("hello [smile]", String.valueOf(bob), 1, sent);
        // 0 is the success code; the send reports under this function id.
        assertEquals(0, sent.await(0x610201));
        // Waits until auto-login is off, so the second login starts from a logged-out client.
        logout();

        assertEquals(0, login(BOB));
        // Bob was offline: the server hands the message on at his login, and the app files such
        // messages in batches on the main thread
        List<IMessageInterface> messages = new ArrayList<IMessageInterface>();
        // Up to 15 s: each round runs the main looper through 500 ms of scheduled time, sleeps 100
        // ms of real time, then queries the chat keyed by the sender's id.
        long end = System.currentTimeMillis() + 15000;
        while (messages.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
            ServiceManager.getInstance().getIImService()
                    .queryMessageByChatId(String.valueOf(alice), messages, 0, 1);
        }
        assertEquals(1, messages.size());
        assertEquals("hello [smile]", messages.get(0).getMsgContent());
        // The sender id on the stored message equals the id returned at registration.
        assertEquals(alice, messages.get(0).getSenderId());

        List<ChatBox> boxes = new ArrayList<ChatBox>();
        ServiceManager.getInstance().getChatBoxService().queryChatbox(boxes, 0);
        assertEquals(1, boxes.size());
        assertEquals(String.valueOf(alice), boxes.get(0).getChatId());
        assertEquals("hello [smile]", boxes.get(0).getChatContent());
        // One chat box, for the sender, holding the last text and one unread message.
        assertEquals(1, boxes.get(0).getUnreadCounte());
    }

    @Test
    public void aTextToAnUnknownUserFails() throws Exception {
        register(ALICE, "Alice");
        assertEquals(0, login(ALICE));

        Results sent = new Results();
        ServiceManager.getInstance().getIImService().sendWordMessage("hello", "99999", 1, sent);
        // "99999" was never registered, so the callback reports a non-zero code, yet the message
        // is still stored locally under that chat id with status SENT_ERROR.
        assertNotEquals(0, sent.await(0x610201));
        List<IMessageInterface> messages = new ArrayList<IMessageInterface>();
        ServiceManager.getInstance().getIImService().queryMessageByChatId("99999", messages, 0, 1);
        assertEquals(1, messages.size());
        assertEquals(IMessageInterface.SENT_ERROR, messages.get(0).getStatus());
    }

    /** Registers an account as this product's screens do (code, then account); returns its id. */
    private int register(String phone, String nick) throws Exception {
        // A verification code is requested first (callback 2), then the account is registered with
        // the code the server recorded for this phone (callback 3); obj holds the new id as a
        // string.
        Results code = new Results();
        ServiceManager.getInstance().getIAuthService().getCode(Resource.PRODUCT_ID, Resource.MAIN_VER,
                Resource.SUB_VER, 2, phone, code);
        assertEquals(0, code.await(2));
        Results results = new Results();
        ServiceManager.getInstance().getIAuthService().regist(phone, PASSWORD, server.sentCode(phone), nick, results);
        assertEquals(0, results.await(3));
        // obj is overwritten by every callback of this Results, so it holds the latest callback's
        // object.
        assertNotNull(results.obj);
        return Integer.parseInt((String) results.obj);
    }

    /** Logs in as the login screen does; returns the error code (0 = logged in). */
    private int login(String phone) throws Exception {
        Results results = new Results();
        ServiceManager.getInstance().getIAuthService().login(phone, PASSWORD, true, true, results);
        return results.await(1);
    }

    private void logout() throws Exception {
        ServiceManager.getInstance().getIAuthService().logout();
        long end = System.currentTimeMillis() + 10000;
        // Polls every 100 ms for up to 10 s; on timeout it returns without failing.
        while (JBusiService.getInstance().isAutoLogin() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    /** The callbacks of one request. */
    private static class Results implements JBusiCallback {
        /**
         * Each entry is a pair {funcId, errorDesc}; obj is volatile so the waiting test thread
         * sees what the callback wrote.
         */
        private final BlockingQueue<int[]> codes = new LinkedBlockingQueue<int[]>();
        volatile Object obj;

        @Override
        public void callback(Object obj, int serviceId, int funcId, int errorDesc) {
            this.obj = obj;
            codes.add(new int[] {funcId, errorDesc});
        }

        /** The error code of the first callback with this function id. */
        int await(int funcId) throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            int[] code;
            // The poll timeout is the time left until the deadline, and callbacks with other
            // function ids are dropped. Past the deadline poll no longer waits and returns null
            // once the queue is empty, ending in the error that names the id in hex.
            while ((code = codes.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                if (code[0] == funcId) {
                    return code[1];
                }
            }
            throw new AssertionError("no callback " + Integer.toHexString(funcId));
        }
    }
}
