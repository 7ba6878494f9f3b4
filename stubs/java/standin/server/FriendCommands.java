/*
 * STAND-IN SERVER part: the friend and profile commands (module 99) over the stored accounts,
 * with the pushes that tell the other user: 99/6 an invitation, 99/8 a change of the friend list
 * (acked), 100/1 a friend's new nickname (not acked). A friend list changes only by 99/7 (an
 * accepted 99/1 invitation), 99/21 and 99/2; its version, sent as <t>, is the time of its last
 * change. 99/13 asks a code for binding a cell phone and 99/17 binds it: the phone becomes the
 * account name the user logs in with; a phone that names another account is refused. No SMS is
 * sent for 99/13, so 99/17 takes any non-empty code. The online status push 99/9 is not sent.
 */
package standin.server;

import static standin.server.StandInServer.cdata;
import static standin.server.StandInServer.node;
import static standin.server.StandInServer.tag;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Request;
import standin.server.Users.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class FriendCommands implements StandInServer.Command {
	private static final int[] CIDS = {1, 2, 5, 7, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 21};

	static void register(StandInServer server) {
		FriendCommands commands = new FriendCommands();
		for (int cid : CIDS) {
			server.register(99, cid, commands);
		}
	}

	public Reply handle(StandInServer server, int userId, Request r) {
		Users users = server.users();
		synchronized (users) {
			User me = users.byId(userId);
			User other = users.byId(String.valueOf(tag(r.body, "i")));
			switch (r.cid) {
				case 1:
					if (other == null || other == me) {
						return new Reply(StandInServer.NO_ACCOUNT, "");
					}
					other.invites.add(me.id);
					users.save();
					String nick = tag(r.body, "n");
					server.push(other.id, 99, 6, "<r>" + node("i", me.id)
							+ cdata("n", nick == null || nick.isEmpty() ? me.nick : nick)
							+ node("t", System.currentTimeMillis()) + "</r>");
					return ok("");
				case 2:
					if (other == null) {
						return new Reply(StandInServer.NO_ACCOUNT, "");
					}
					boolean were = me.friends.remove(other.id) | other.friends.remove(me.id);
					changed(me);
					if (were) {
						changed(other);
						server.push(other.id, 99, 8, "<r>" + node("t", other.friendTime) + node("d", me.id) + "</r>");
					}
					users.save();
					return ok("<r>" + node("t", me.friendTime) + "</r>");
				case 5:
					return ok(search(users, tag(r.body, "x")));
				case 7:
					if (other == null || !me.invites.remove(other.id)) {
						return new Reply(StandInServer.NO_ACCOUNT, "");
					}
					users.save();
					if (!"1".equals(tag(r.body, "f"))) {
						return ok("");
					}
					befriend(server, me, other);
					return ok("<r>" + node("t", me.friendTime) + "</r>");
				case 21:
					if (other == null || other == me) {
						return new Reply(StandInServer.NO_ACCOUNT, "");
					}
					me.invites.remove(other.id);
					befriend(server, me, other);
					return ok("");
				case 10:
					StringBuilder body = new StringBuilder("<r>");
					for (String id : StandInServer.tags(r.body, "i")) {
						User u = users.byId(id);
						String record = u == null ? "" : "<u>" + fields(u, "inhms") + "</u>";
						if (StandInServer.fits(body, record)) {
							body.append(record);
						}
					}
					return ok(body + "</r>");
				case 11:
				case 12:
					if (other == null) {
						return new Reply(StandInServer.NO_ACCOUNT, "");
					}
					return ok("<r>" + fields(other, r.cid == 11 ? "inhmsd" : "ibsd") + "</r>");
				case 13:
				case 17:
					String phone = tag(r.body, "m"), code = tag(r.body, "c");
					if (phone == null || phone.trim().isEmpty() || (r.cid == 17 && (code == null || code.isEmpty()))) {
						return new Reply(StandInServer.BAD_BODY, "");
					}
					User owner = users.byName(phone.trim());
					if (owner != null && owner != me) {
						return new Reply(StandInServer.NAME_TAKEN, "");
					}
					if (r.cid == 17) {
						users.rename(me, phone.trim());
						users.save();
					}
					return ok("");
				case 14:
					String birthday = tag(r.body, "b"), sex = tag(r.body, "s"), signature = tag(r.body, "d");
					me.birthday = birthday == null ? me.birthday : birthday;
					me.sex = sex == null ? me.sex : sex;
					me.signature = signature == null ? me.signature : signature;
					users.save();
					return ok("");
				case 15:
					String pwd = tag(r.body, "w");
					if (!me.pwd.equals(tag(r.body, "o"))) {
						return new Reply(StandInServer.WRONG_PASSWORD, "");
					}
					if (pwd == null || pwd.isEmpty()) {
						return new Reply(StandInServer.BAD_BODY, "");
					}
					me.pwd = pwd;
					users.save();
					return ok("");
				case 16:
					// the head photo is stored under the user's id, where HeadView downloads it
					me.head = "1";
					users.save();
					return ok("<s>" + node("f", me.id) + node("k", server.newKey()) + "</s>");
				case 18:
					String newNick = tag(r.body, "n");
					if (newNick == null) {
						return new Reply(StandInServer.BAD_BODY, "");
					}
					me.nick = newNick;
					users.save();
					for (int friend : me.friends) {
						server.push(friend, 100, 1, 1, "<r>" + node("y", 1) + node("i", me.id) + cdata("n", newNick)
								+ "</r>", false);
					}
					return ok("");
				default:
					return refresh(me, tag(r.body, "t"));
			}
		}
	}

	/** 99/19: nothing when the client's version is the current one, else the whole list. */
	private static Reply refresh(User me, String time) {
		String mine = me.friendTime.isEmpty() ? "0" : me.friendTime;
		if (mine.equals(time == null || time.isEmpty() ? "0" : time.trim())) {
			return ok("");
		}
		StringBuilder body = new StringBuilder("<r>" + node("f", 1) + node("t", mine));
		for (int friend : me.friends) {
			if (StandInServer.fits(body, node("i", friend))) {
				body.append(node("i", friend));
			}
		}
		return ok(body + "</r>");
	}

	/** 99/5: users whose id or name (the phone) is text, or whose nickname contains it. */
	private static String search(Users users, String text) {
		String x = text == null ? "" : text.trim();
		List<User> all = users.all();
		Collections.sort(all, new Comparator<User>() {
			public int compare(User a, User b) {
				return a.id - b.id;
			}
		});
		StringBuilder body = new StringBuilder("<r>");
		for (User u : all) {
			boolean match = String.valueOf(u.id).equals(x) || u.name.equals(x)
					|| (!x.isEmpty() && u.nick.toLowerCase(Locale.ROOT).contains(x.toLowerCase(Locale.ROOT)));
			String record = "<u>" + fields(u, "inhms") + "</u>";
			if (match && StandInServer.fits(body, record)) {
				body.append(record);
			}
		}
		return body + "</r>";
	}

	/** Makes a and b friends and tells b with push 99/8. */
	private static void befriend(StandInServer server, User a, User b) {
		a.friends.add(b.id);
		b.friends.add(a.id);
		changed(a);
		changed(b);
		server.users().save();
		server.push(b.id, 99, 8, "<r>" + node("t", b.friendTime) + node("i", a.id) + "</r>");
	}

	private static void changed(User u) {
		long last = u.friendTime.isEmpty() ? 0 : Long.parseLong(u.friendTime);
		u.friendTime = String.valueOf(Math.max(System.currentTimeMillis(), last + 1));
	}

	/**
	 * The user tags of BaseQueryParser named by the letters of tags: i id, n nickname, h head
	 * flag, m cell phone (the account name), s sex, b birthday, d signature; empty ones left out.
	 */
	static String fields(User u, String tags) {
		StringBuilder b = new StringBuilder(node("i", u.id));
		for (char t : tags.substring(1).toCharArray()) {
			String value = t == 'n' ? u.nick : t == 'h' ? u.head : t == 'm' ? u.name : t == 's' ? u.sex
					: t == 'b' ? u.birthday : u.signature;
			if (!value.isEmpty()) {
				b.append(t == 'n' || t == 'd' ? cdata(String.valueOf(t), value) : node(String.valueOf(t), value));
			}
		}
		return b.toString();
	}

	private static Reply ok(String body) {
		return new Reply(StandInServer.OK, body);
	}
}
