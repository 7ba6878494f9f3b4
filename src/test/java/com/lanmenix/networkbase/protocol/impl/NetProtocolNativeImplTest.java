/*
 * Drives the client's TCP login through NetProtocolNativeImpl against a StandInServer on loopback,
 * with a fresh user file in a temporary folder for each test. Protocol events and login result
 * codes arrive on other threads and are collected in blocking queues that the test thread reads
 * with 10-second timeouts. register sends the CA registration request, login goes through
 * asyncLogin, and call opens its own raw socket with the NativeDecoder codec to act as a second
 * phone. Teardown logs a logged-in client out before stopping the server.
 */
package com.lanmenix.networkbase.protocol.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.RequestParam;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.networkbase.protocol.EventListener;
import com.lanmenix.networkbase.protocol.LoginCallback;
import com.lanmenix.networkbase.protocol.LogoutCallback;
import com.lanmenix.networkbase.protocol.VersionInfo;
import com.lanmenix.networkbase.protocol.parser.ValidateParser;
import com.lanmenix.util.CharacterUtil;
import com.lanmenix.util.StringCommonUtil;

import java.io.DataInputStream;
import java.io.File;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** Login over TCP against the stand-in server, through the client's own protocol code. */
@RunWith(RobolectricTestRunner.class)
public class NetProtocolNativeImplTest {
	private static final String PHONE = "13800000001";
	private static final String PASSWORD = "secret";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInServer server;
	private int port;
	private NetProtocolNativeImpl protocol;
	/**
	 * Each event is stored as "STATE/REASON", the same form awaitEvent compares against.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private final BlockingQueue<Byte> loginCodes = new LinkedBlockingQueue<Byte>();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server pick a free port; start returns the port it actually listens on.
		server = new StandInServer(0, new File(tmp.getRoot(), "users.properties"), "127.0.0.1");
		port = server.start();
		protocol = new NetProtocolNativeImpl(RuntimeEnvironment.getApplication());
		// The last two arguments point the client at the loopback server started above.
		protocol.initProtocol("10", "1", "3", "2", "127.0.0.1", String.valueOf(port));
		protocol.setEventListener(new EventListener() {
			@Override
			public void onEvent(StateHandler.PROTOCOL_STATE state, StateHandler.EXCEPTION_REASON reason) {
				events.add(state + "/" + reason);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		if (protocol.getLoginStatus()) {
			// a logged-in client would log in again once the server is gone
			final BlockingQueue<Boolean> done = new LinkedBlockingQueue<Boolean>();
			protocol.asyncLogout(new LogoutCallback() {
				@Override
				public void callback() {
					done.add(true);
				}
			});
			// The result of poll is ignored, so a missing logout callback only delays teardown by
			// up to ten seconds before the server is stopped.
			done.poll(10, TimeUnit.SECONDS);
		}
		server.stop();
	}

	@Test
	public void registeredUserLogsInAndConnects() throws Exception {
		int uid = register();
		login(PASSWORD, false);
		// If no code arrives in time, poll returns null and unboxing it throws, which fails the
		// test.
		assertEquals(0, (byte) loginCodes.poll(10, TimeUnit.SECONDS));
		StateHandler.PROTOCOL_STATE state = protocol.getProtocolStatus();
		// Either connected state is accepted, since which one is reached depends on the network
		// type the runtime reports.
		assertTrue(state.toString(), state == StateHandler.PROTOCOL_STATE.STATE_MOBILE_CONNECTED
				|| state == StateHandler.PROTOCOL_STATE.STATE_WIFI_CONNECTED);
		assertTrue(protocol.getLoginStatus());
		assertEquals(uid, protocol.getUid());
	}

	@Test
	public void wrongPasswordEndsInPasswordError() throws Exception {
		register();
		login("wrong", true);
		assertEquals(8, (byte) loginCodes.poll(10, TimeUnit.SECONDS));
		awaitEvent("STATE_EXCEPTION/EXCEPTION_PASSWORD_ERROR");
		assertFalse(protocol.getLoginStatus());
	}

	@Test
	public void secondLoginKicksTheFirst() throws Exception {
		register();
		login(PASSWORD, false);
		assertEquals(0, (byte) loginCodes.poll(10, TimeUnit.SECONDS));
		// another phone logs in as the same user
		String[] validate = call(101, 1, 77, "<r><n>" + PHONE + "</n></r>", "77");
		// The first reply gives the user id and key; the second request authenticates with them
		// under a different device id, which the server accepts with status "0" while the first
		// connection is expected to be kicked.
		ValidateRspEntity entity = ValidateParser.parseValiateRsp(validate[1]);
		String[] auth = call(96, 1, entity.getUserId(), "<r><w>" + CharacterUtil.md5Encode(PASSWORD)
				+ "</w><d>other-phone</d></r>", entity.getKey());
		assertEquals("0", auth[0]);
		awaitEvent("STATE_EXCEPTION/EXCEPTION_KICKED");
		assertFalse(protocol.getLoginStatus());
	}

	/** Registers PHONE through the CA request the registration screen sends; returns the user id. */
	private int register() throws Exception {
		RequestParam req = new RequestParam((byte) 101, (byte) 5);
		req.setRequestBody("<r><m>" + PHONE + "</m><w>" + StringCommonUtil.getMd5Password(PASSWORD)
				+ "</w><n><![CDATA[Tester]]></n><p>10</p><h>1</h><o>3</o><c>2</c></r>");
		final BlockingQueue<ResponseParam> replies = new LinkedBlockingQueue<ResponseParam>();
		protocol.asyncCARequest(req, new IRequestCallback() {
			@Override
			public void callback(ResponseParam rspParam) {
				replies.add(rspParam);
			}
		});
		ResponseParam rsp = replies.poll(10, TimeUnit.SECONDS);
		assertNotNull(rsp);
		assertEquals(0, rsp.getRspCode());
		// The new user id is read from the "i" element of the reply body.
		return Integer.parseInt(StandInServer.tag(rsp.getReceiveBody(), "i"));
	}

	/** Logs PHONE in; with autoLoginCallback the protocol's own login callback sees the result too. */
	private void login(String password, final boolean autoLoginCallback) {
		protocol.asyncLogin(PHONE, password, new LoginCallback() {
			@Override
			public void callback(byte rspCode, VersionInfo versionInfo) {
				loginCodes.add(rspCode);
				if (autoLoginCallback) {
					protocol.mLoginCallback.callback(rspCode, versionInfo);
				}
			}
		});
	}

	private void awaitEvent(String event) throws InterruptedException {
		// One deadline covers the whole wait; events other than the one wanted are dropped and
		// waiting continues with the remaining time.
		long end = System.currentTimeMillis() + 10000;
		String seen;
		// Once the remaining time reaches zero or below, poll returns null at once when the queue
		// is empty, which ends the loop with a failure.
		while ((seen = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
			if (seen.equals(event)) {
				return;
			}
		}
		throw new AssertionError("no event " + event);
	}

	/** One request on its own connection, as another phone sends it; returns status and body. */
	private String[] call(int mid, int cid, int userId, String body, String key) throws Exception {
		NativeDecoder codec = new NativeDecoder();
		Socket socket = new Socket("127.0.0.1", port);
		try {
			byte[] b = body.getBytes("UTF-8");
			socket.getOutputStream().write(codec.CreateSendData((byte) mid, (byte) cid, (byte) 1,
					(byte) 0, userId, b, b.length, key));
			DataInputStream in = new DataInputStream(socket.getInputStream());
			int head = in.readUnsignedShort();
			// The low 12 bits of the head are the frame length minus 2; a head of 0x3014 gives 20
			// + 2 = 22 bytes, a 12-byte body after the 10-byte head.
			byte[] frame = new byte[(head & 0xfff) + 2];
			// The head is written back into the buffer so the body sits at offset HEAD_SIZE, where
			// ParseRecvData reads it.
			ByteBuffer.wrap(frame).putShort((short) head);
			in.readFully(frame, 2, frame.length - 2);
			byte[] data = codec.ParseRecvData(key, frame, frame.length - NativeDecoder.HEAD_SIZE);
			// Byte 4 is the status; as a signed byte a value of 0xff would read "-1".
			return new String[] {String.valueOf(frame[4]), new String(data, "UTF-8")};
		} finally {
			// Each call uses and closes its own connection, even when reading fails.
			socket.close();
		}
	}
}
