/*
 * STAND-IN SERVER for the app's own server, which can't be had. A plain JDK program on this
 * machine's loopback; one listener serves both the CA (module 101, one request per connection)
 * and the PA (everything else) sides, with the frame codec of NativeDecoder.
 *
 * Start:  java -cp target/classes standin.server.StandInServer [port]
 * Settings: port = argument, else -Dstandin.port, else 4010 (strings.xml server_port);
 *           -Dstandin.data = accounts file (default target/standin/users.properties);
 *           -Dstandin.paHost = PA host named in the validate reply (default 127.0.0.1).
 *
 * Modelled: 101/1 validate, 101/2 code (no SMS here: the code is printed and sentCode(phone) gives
 * it), 101/3 register and 101/4 new password with that code, 101/5 register (no code), 96/1 auth, 96/5 re-auth, 96/2 logout, 96/3 and 96/8 heartbeat; a login
 * kicks the user's older connection (push 96/4); acks (status 0) are never answered and clear
 * their push; pushes to an offline user wait for the next login. Built from what clients sent:
 * - FriendCommands, 99: 1 invite (push 99/6), 7 answer, 21 add at once, 2 delete (these three
 *   push 99/8 to the other user), 19 list since <t>, 5 search, 10/11/12 user records, 14 edit,
 *   15 password, 16 head photo file id (the user id), 18 nickname (push 100/1 to friends),
 *   13 and 17 binding a phone;
 * - ImRelay, 97: 1-8, 22, 23, 43, 45 relayed to <c> (offline: cids 10-17, 24, 25, 44, 46), 9 file
 *   id; 98: 1 create, 2 invite, 4 exit, 7 members (pushes 98/3 and 98/6); GroupCommands, 98: 5
 *   dismiss, 8 remove a member;
 * - OrgCommands: 32/* and the 0xFE content pushes; EnterpriseCommands: 33/*; CircleCommands: 34/*;
 *   SchoolData, SchoolCommands and SchoolMoreCommands: 0x81/* (SchoolCommands replaces the plain
 *   school report of ReportCommands). Each file's comment tells what it models.
 * Accounts, friends, invitations and groups are kept in the data file; queues in memory.
 * Status codes: 0 ok, 1 unknown user (validate again), 3 not logged in (auth again), 4 bad body,
 * 6 no such account (or invitation), 8 wrong password, 10 wrong or no code, 18 name already registered, 19 not a
 * member of the group, 33 no such group, and UNSUPPORTED (7) with an empty body for every request
 * not modelled yet. Add a command with register(mid, cid, Command).
 */
package standin.server;

import com.lanmenix.networkbase.protocol.impl.NativeDecoder;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
	public static final int DEFAULT_PORT = 4010;
	/** Status of every request the server does not model (ERRCODE_SYSERR). */
	public static final int UNSUPPORTED = 7;
	static final int OK = 0, REVALIDATE = 1, NOT_AUTHED = 3, BAD_BODY = 4, NO_ACCOUNT = 6,
			WRONG_PASSWORD = 8, WRONG_CODE = 10, NAME_TAKEN = 18, NOT_MEMBER = 19, NO_GROUP = 33;
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final byte PUSH = (byte) 0xff;

	/** One decoded request. */
	public static class Request {
		public int mid, cid, status, seq, userId;
		public String body;
	}

	/** A reply: status and body. */
	public static class Reply {
		final int status;
		final String body;

		public Reply(int status, String body) {
			this.status = status;
			this.body = body == null ? "" : body;
		}
	}

	/** A modelled request of a logged-in user; returns the reply, or null for none. */
	public interface Command {
		Reply handle(StandInServer server, int userId, Request request);
	}

	/** A push; cid when sent live, offlineCid when it waited for the user's login. */
	private static class Push {
		final int mid, cid, offlineCid;
		final String body;
		final boolean acked;

		Push(int mid, int cid, int offlineCid, String body, boolean acked) {
			this.mid = mid;
			this.cid = cid;
			this.offlineCid = offlineCid;
			this.body = body;
			this.acked = acked;
		}
	}

	private final int port;
	private final String paHost;
	private final Users users;
	private final NativeDecoder codec = new NativeDecoder();
	private final SecureRandom random = new SecureRandom();
	private final Map<Integer, Command> commands = new HashMap<Integer, Command>();
	private final Map<Integer, Conn> online = new HashMap<Integer, Conn>();
	private final Map<Integer, List<Push>> offline = new HashMap<Integer, List<Push>>();
	/** The last code sent to each phone, until a register or new password uses it. */
	private final Map<String, String> codes = new HashMap<String, String>();
	private ServerSocket listener;

	public StandInServer(int port, File dataFile, String paHost) throws IOException {
		this.port = port;
		this.paHost = paHost;
		this.users = new Users(dataFile);
		FriendCommands.register(this);
		ImRelay.register(this);
		ReportCommands.register(this);
		OrgCommands.register(this);
		EnterpriseCommands.register(this);
		CircleCommands.register(this);
		SchoolCommands.register(this);
		SchoolMoreCommands.register(this);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0])
				: Integer.getInteger("standin.port", DEFAULT_PORT);
		File data = new File(System.getProperty("standin.data", "target/standin/users.properties"));
		StandInServer server = new StandInServer(port, data,
				System.getProperty("standin.paHost", "127.0.0.1"));
		System.out.println("standin: listening on port " + server.start() + ", accounts in " + data);
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			server.stop();
		}
	}

	/** Opens the listener (port 0 picks a free one) and returns its port. */
	public int start() throws IOException {
		listener = new ServerSocket(port, 50, InetAddress.getByName("0.0.0.0"));
		Thread accept = new Thread(new Runnable() {
			public void run() {
				while (!listener.isClosed()) {
					try {
						final Conn c = new Conn(listener.accept());
						Thread t = new Thread(new Runnable() {
							public void run() {
								serve(c);
							}
						}, "standin-conn");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}, "standin-accept");
		accept.setDaemon(true);
		accept.start();
		return listener.getLocalPort();
	}

	public synchronized void stop() throws IOException {
		listener.close();
		for (Conn c : new ArrayList<Conn>(online.values())) {
			c.close();
		}
	}

	public void register(int mid, int cid, Command command) {
		commands.put(((mid & 0xff) << 8) | (cid & 0xff), command);
	}

	/** Sends a push to the user now, or keeps it for the user's next login, until it is acked. */
	public void push(int userId, int mid, int cid, String body) {
		push(userId, mid, cid, cid, body, true);
	}

	/**
	 * Sends a push to the user now with cid, or keeps it for the user's next login and then sends
	 * it with offlineCid. An acked push is sent again after a reconnect until the client acks it.
	 */
	public synchronized void push(int userId, int mid, int cid, int offlineCid, String body, boolean acked) {
		Push p = new Push(mid, cid, offlineCid, body, acked);
		Conn c = online.get(userId);
		if (c == null || !c.send(p, false)) {
			queue(userId).add(p);
		}
	}

	/** Drops the pushes of module mid with one of cids about chat {@code <c>} still waiting for the user's login. */
	synchronized void dropQueued(int userId, int mid, int[] cids, String chat) {
		for (Iterator<Push> i = queue(userId).iterator(); i.hasNext();) {
			Push p = i.next();
			if (p.mid == mid && Arrays.binarySearch(cids, p.cid) >= 0 && chat.equals(tag(p.body, "c"))) {
				i.remove();
			}
		}
	}

	Users users() {
		return users;
	}

	/** {@code <name>text</name>}. */
	static String node(String name, Object text) {
		return "<" + name + ">" + text + "</" + name + ">";
	}

	/** {@code <name><![CDATA[text]]></name>}. */
	static String cdata(String name, String text) {
		return "<" + name + "><![CDATA[" + (text == null ? "" : text) + "]]></" + name + ">";
	}

	/** The text of the first {@code <name>} element of a flat XML body (CDATA unwrapped), or null. */
	public static String tag(String body, String name) {
		List<String> texts = tags(body, name);
		return texts.isEmpty() ? null : texts.get(0);
	}

	/** The texts of every {@code <name>} element of a flat XML body, in order. */
	static List<String> tags(String body, String name) {
		List<String> texts = new ArrayList<String>();
		Matcher m = Pattern.compile("<" + name + ">(?:<!\\[CDATA\\[(.*?)\\]\\]>|(.*?))</" + name + ">",
				Pattern.DOTALL).matcher(body == null ? "" : body);
		while (m.find()) {
			texts.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		return texts;
	}

	/** True when more and a closing root tag still fit in a frame after body. */
	static boolean fits(StringBuilder body, String more) {
		return (body + more + "</r>").getBytes(UTF8).length <= NativeDecoder.MAX_BODY;
	}

	private List<Push> queue(int userId) {
		List<Push> q = offline.get(userId);
		if (q == null) {
			q = new ArrayList<Push>();
			offline.put(userId, q);
		}
		return q;
	}

	private void serve(Conn c) {
		try {
			DataInputStream in = new DataInputStream(c.socket.getInputStream());
			while (true) {
				int head = in.readUnsignedShort();
				if ((head >> 12) != 3) {
					break;
				}
				byte[] frame = new byte[(head & 0xfff) + 2];
				frame[0] = (byte) (head >> 8);
				frame[1] = (byte) head;
				in.readFully(frame, 2, frame.length - 2);
				handle(c, frame);
			}
		} catch (IOException e) {
			// the client closed, or stayed silent too long
		} finally {
			closed(c);
		}
	}

	private void handle(Conn c, byte[] frame) throws IOException {
		byte[] head = codec.ParseRecvHead(frame, frame.length);
		if (head == null) {
			return;
		}
		ByteBuffer h = ByteBuffer.wrap(head);
		Request r = new Request();
		r.mid = h.get() & 0xff;
		r.cid = h.get() & 0xff;
		r.status = h.get() & 0xff;
		r.seq = h.get();
		r.userId = h.getInt();
		int len = h.getInt();
		Users.User u = users.byId(r.userId);
		String key;
		if (r.mid == 101) {
			key = String.valueOf(r.userId);
		} else if (r.mid == 96 && r.cid == 1) {
			key = u == null ? "" : u.pkey;
		} else {
			key = c.userId != 0 ? c.key : u == null ? "" : u.key;
		}
		r.body = len == 0 ? "" : new String(codec.ParseRecvData(key, frame, len), UTF8);
		if (r.status == 0) {
			c.acked(r);
			return;
		}
		if (c.kicked) {
			return;
		}
		Reply reply = dispatch(c, r, u);
		if (reply != null) {
			c.write(r.mid, r.cid, (byte) reply.status, (byte) r.seq, r.userId, reply.body, key);
		}
	}

	private Reply dispatch(Conn c, Request r, Users.User u) {
		if (r.mid == 101) {
			switch (r.cid) {
				case 1:
					return validate(r);
				case 2:
					return sendCode(r);
				case 3:
				case 5:
					return register(r);
				case 4:
					return newPassword(r);
				default:
					return new Reply(UNSUPPORTED, "");
			}
		}
		if (r.mid == 96 && (r.cid == 1 || r.cid == 5)) {
			return login(c, r, u);
		}
		if (r.mid == 96 && r.cid == 2) {
			logout(c);
			return null;
		}
		if (c.userId == 0) {
			return new Reply(u == null ? REVALIDATE : NOT_AUTHED, "");
		}
		if (r.mid == 96 && (r.cid == 3 || r.cid == 8)) {
			String location = tag(r.body, "a");
			if (location != null) {
				synchronized (users) {
					users.byId(c.userId).location = location;
					users.save();
				}
			}
			return new Reply(OK, "");
		}
		Command command = commands.get((r.mid << 8) | r.cid);
		return command == null ? new Reply(UNSUPPORTED, "") : command.handle(this, c.userId, r);
	}

	/** 101/1: the account of {@code <n>} gets a fresh auth key and the PA address. */
	private Reply validate(Request r) {
		Users.User u = users.byName(tag(r.body, "n"));
		if (u == null) {
			return new Reply(NO_ACCOUNT, "");
		}
		synchronized (users) {
			u.pkey = newKey();
			users.save();
		}
		return new Reply(OK, "<r><i>" + u.id + "</i><a>" + paHost + "</a><b>" + listener.getLocalPort()
				+ "</b><k>" + u.pkey + "</k><u>0</u></r>");
	}

	/**
	 * An account made on the server's side, as a finished registration leaves it; password is the
	 * md5 text the client sends. Returns its id, or -1 when the name is taken.
	 */
	public int addAccount(String name, String password, String nick) {
		Users.User u = users.create(name, password, nick);
		return u == null ? -1 : u.id;
	}

	/** 101/2: a new six-digit code for the phone {@code <m>}, printed in place of the SMS. */
	private Reply sendCode(Request r) {
		String phone = tag(r.body, "m");
		if (phone == null || phone.isEmpty()) {
			return new Reply(BAD_BODY, "");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		synchronized (codes) {
			codes.put(phone, code);
		}
		System.out.println("standin: SMS to " + phone + ": code " + code);
		return new Reply(OK, "");
	}

	/** The code last texted to phone and not used yet, or null: what the phone's SMS says. */
	public String sentCode(String phone) {
		synchronized (codes) {
			return codes.get(phone);
		}
	}

	/** True when code is the one texted to phone, which it then uses up. */
	private boolean useCode(String phone, String code) {
		synchronized (codes) {
			return code != null && phone != null && code.equals(codes.get(phone)) && codes.remove(phone) != null;
		}
	}

	/**
	 * 101/3 with the texted code {@code <c>}, 101/5 without: a new account named {@code <m>},
	 * password {@code <w>}, nickname {@code <n>}.
	 */
	private Reply register(Request r) {
		if (r.cid == 3 && users.byName(tag(r.body, "m")) == null && !useCode(tag(r.body, "m"), tag(r.body, "c"))) {
			return new Reply(WRONG_CODE, "");
		}
		Users.User u = users.create(tag(r.body, "m"), tag(r.body, "w"), tag(r.body, "n"));
		if (u == null) {
			return new Reply(NAME_TAKEN, "");
		}
		System.out.println("standin: registered " + u.name + " as " + u.id);
		return new Reply(OK, "<r><i>" + u.id + "</i></r>");
	}

	/** 101/4: sets the password {@code <w>} of the account {@code <m>}, given the texted code {@code <c>}. */
	private Reply newPassword(Request r) {
		Users.User u = users.byName(tag(r.body, "m"));
		if (u == null) {
			return new Reply(NO_ACCOUNT, "");
		}
		if (!useCode(u.name, tag(r.body, "c"))) {
			return new Reply(WRONG_CODE, "");
		}
		synchronized (users) {
			u.pwd = tag(r.body, "w");
			users.save();
		}
		return new Reply(OK, "");
	}

	/** 96/1 auth (new session key) or 96/5 re-auth (same key); the reply goes out before the bind. */
	private Reply login(Conn c, Request r, Users.User u) {
		boolean auth = r.cid == 1;
		if (u == null) {
			return new Reply(auth ? REVALIDATE : NOT_AUTHED, "");
		}
		String pwd = tag(r.body, "w");
		if (pwd == null || (!auth && (!u.pwd.equals(pwd) || u.key.isEmpty()))) {
			// no readable body: the client's key is stale, so it goes back one step
			return new Reply(auth ? REVALIDATE : NOT_AUTHED, "");
		}
		if (!u.pwd.equals(pwd)) {
			return new Reply(WRONG_PASSWORD, "");
		}
		String time = Long.toHexString(System.currentTimeMillis() / 1000);
		String body;
		synchronized (users) {
			if (auth) {
				body = "<r><t>" + time + "</t><k>" + (u.key = newKey()) + "</k><f>" + u.device + "</f></r>";
				String device = tag(r.body, "d");
				u.device = device == null ? "" : device;
				users.save();
			} else {
				body = "<r><t>" + time + "</t></r>";
			}
		}
		c.write(r.mid, r.cid, (byte) OK, (byte) r.seq, u.id, body, auth ? u.pkey : u.key);
		bind(c, u);
		System.out.println("standin: " + u.name + " logged in");
		return null;
	}

	private synchronized void bind(Conn c, Users.User u) {
		Conn old = online.put(u.id, c);
		if (old != null && old != c) {
			old.kick();
		}
		c.userId = u.id;
		c.key = u.key;
		List<Push> q = offline.remove(u.id);
		if (q != null) {
			for (Push p : q) {
				if (!c.send(p, true)) {
					queue(u.id).add(p);
				}
			}
		}
	}

	private synchronized void logout(Conn c) {
		if (online.get(c.userId) == c) {
			online.remove(c.userId);
		}
		c.requeue();
		c.userId = 0;
	}

	private synchronized void closed(Conn c) {
		logout(c);
		c.close();
	}

	String newKey() {
		return Long.toHexString(random.nextLong() | Long.MIN_VALUE);
	}

	/** One client connection, PA or CA. */
	private class Conn {
		final Socket socket;
		final OutputStream out;
		int userId;
		String key;
		boolean kicked;
		byte pushSeq;
		final Map<Integer, Push> unacked = new LinkedHashMap<Integer, Push>();

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			socket.setSoTimeout(10 * 60 * 1000);
			out = new BufferedOutputStream(socket.getOutputStream());
		}

		synchronized boolean write(int mid, int cid, byte status, byte seq, int userId, String body,
				String key) {
			byte[] b = body.getBytes(UTF8);
			byte[] frame = codec.CreateSendData((byte) mid, (byte) cid, status, seq, userId,
					b.length == 0 ? null : b, b.length, key);
			try {
				out.write(frame);
				out.flush();
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		synchronized boolean send(Push p, boolean waited) {
			byte seq = pushSeq++;
			int cid = waited ? p.offlineCid : p.cid;
			if (!write(p.mid, cid, PUSH, seq, userId, p.body, key)) {
				return false;
			}
			if (p.acked) {
				unacked.put(((p.mid & 0xff) << 16) | ((cid & 0xff) << 8) | (seq & 0xff), p);
			}
			return true;
		}

		synchronized void acked(Request r) {
			unacked.remove((r.mid << 16) | (r.cid << 8) | (r.seq & 0xff));
		}

		/** Pushes still unacked wait for the user's next login. Called under the server lock. */
		synchronized void requeue() {
			if (userId != 0 && !unacked.isEmpty()) {
				queue(userId).addAll(0, unacked.values());
			}
			unacked.clear();
		}

		/** Push 96/4 to the older connection of a user who logged in again, then end it. */
		synchronized void kick() {
			write(96, 4, PUSH, pushSeq++, userId, "", key);
			requeue();
			kicked = true;
			userId = 0;
			try {
				socket.shutdownOutput();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
