/*
 * STAND-IN SERVER part: the chat relay (module 97) and the groups it fans out to (module 98).
 * A message goes to its <c> (a user, or a group's members but the sender) with the same cid and
 * the body unchanged but for <i>, set to the sender; a user who is offline gets it after the next
 * login under the offline cid. Groups: 98/1 create, 98/2 invite, 98/4 exit, 98/7 members, with the
 * pushes 98/3 (you were added) and 98/6 (members added, y 3, or left, y 2); GroupCommands adds
 * 98/5 dismiss and 98/8 remove a member.
 */
package standin.server;

import static standin.server.StandInServer.cdata;
import static standin.server.StandInServer.node;
import static standin.server.StandInServer.tag;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Request;
import standin.server.Users.Group;
import standin.server.Users.User;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ImRelay implements StandInServer.Command {
	/** Single-chat cids, then their offline twins. */
	private static final int[] SINGLE = {1, 2, 3, 4, 22, 43}, SINGLE_OFFLINE = {10, 11, 12, 13, 24, 44};
	/** Group cids, then their offline twins. */
	static final int[] GROUP = {5, 6, 7, 8, 23, 45}, GROUP_OFFLINE = {14, 15, 16, 17, 25, 46};
	private static final Pattern SENDER = Pattern.compile("<i>[^<]*</i>");

	static void register(StandInServer server) {
		ImRelay relay = new ImRelay();
		for (int i = 0; i < SINGLE.length; i++) {
			server.register(97, SINGLE[i], relay);
			server.register(97, GROUP[i], relay);
		}
		server.register(97, 9, relay);
		for (int cid : new int[]{1, 2, 4, 7}) {
			server.register(98, cid, relay);
		}
		GroupCommands.register(server);
	}

	public Reply handle(StandInServer server, int userId, Request r) {
		Users users = server.users();
		synchronized (users) {
			if (r.mid == 98) {
				return group(server, users.byId(userId), r);
			}
			if (r.cid == 9) {
				return new Reply(StandInServer.OK, "<s>" + node("f", server.newKey()) + node("k", server.newKey())
						+ "</s>");
			}
			Matcher sender = SENDER.matcher(r.body);
			String body = sender.find() ? sender.replaceFirst(node("i", userId))
					: r.body.replaceFirst("<r>", "<r>" + node("i", userId));
			String chat = String.valueOf(tag(body, "c"));
			int single = indexOf(SINGLE, r.cid);
			if (single >= 0) {
				User to = users.byId(chat);
				if (to == null) {
					return new Reply(StandInServer.NO_ACCOUNT, "");
				}
				server.push(to.id, 97, r.cid, SINGLE_OFFLINE[single], body, true);
				return new Reply(StandInServer.OK, "");
			}
			Group g = users.group(chat);
			if (g == null) {
				return new Reply(StandInServer.NO_GROUP, "");
			}
			if (!g.members.contains(userId)) {
				return new Reply(StandInServer.NOT_MEMBER, "");
			}
			for (int member : g.members) {
				if (member != userId) {
					server.push(member, 97, r.cid, GROUP_OFFLINE[indexOf(GROUP, r.cid)], body, true);
				}
			}
			return new Reply(StandInServer.OK, "");
		}
	}

	private static Reply group(StandInServer server, User me, Request r) {
		Users users = server.users();
		long now = System.currentTimeMillis();
		if (r.cid == 1) {
			Group g = users.createGroup(tag(r.body, "g"), me.id);
			List<Integer> added = add(users, g, r.body);
			users.save();
			for (int member : added) {
				server.push(member, 98, 3, invite(g, me, now));
			}
			return new Reply(StandInServer.OK, "<r>" + node("g", g.id) + "</r>");
		}
		Group g = users.group(String.valueOf(tag(r.body, "g")));
		if (g == null) {
			return new Reply(StandInServer.NO_GROUP, "");
		}
		if (!g.members.contains(me.id)) {
			return new Reply(StandInServer.NOT_MEMBER, "");
		}
		if (r.cid == 7) {
			StringBuilder body = new StringBuilder("<r>" + node("g", g.id) + cdata("n", g.name) + node("i", g.owner));
			for (int member : g.members) {
				if (StandInServer.fits(body, node("u", member))) {
					body.append(node("u", member));
				}
			}
			return new Reply(StandInServer.OK, body + "</r>");
		}
		if (r.cid == 2) {
			List<Integer> old = new ArrayList<Integer>(g.members);
			List<Integer> added = add(users, g, r.body);
			users.save();
			if (!added.isEmpty()) {
				StringBuilder change = new StringBuilder("<r>" + node("g", g.id) + node("y", 3) + node("i", me.id));
				for (int member : added) {
					server.push(member, 98, 3, invite(g, me, now));
					change.append(node("u", member));
				}
				for (int member : old) {
					server.push(member, 98, 6, change + node("d", now) + "</r>");
				}
			}
			return new Reply(StandInServer.OK, "");
		}
		g.members.remove(me.id);
		if (g.members.isEmpty()) {
			users.removeGroup(g);
		}
		users.save();
		for (int member : g.members) {
			server.push(member, 98, 6, "<r>" + node("g", g.id) + node("y", 2) + node("i", me.id) + node("d", now)
					+ "</r>");
		}
		return new Reply(StandInServer.OK, "");
	}

	/** Adds the known users of the body's {@code <u>} that are not members yet; returns them. */
	private static List<Integer> add(Users users, Group g, String body) {
		List<Integer> added = new ArrayList<Integer>();
		for (String id : StandInServer.tags(body, "u")) {
			User u = users.byId(id);
			if (u != null && g.members.add(u.id)) {
				added.add(u.id);
			}
		}
		return added;
	}

	/** Push 98/3 to a user added to g by me. */
	private static String invite(Group g, User me, long now) {
		return "<r>" + node("g", g.id) + node("i", me.id) + cdata("n", g.name) + node("d", now) + "</r>";
	}

	private static int indexOf(int[] cids, int cid) {
		for (int i = 0; i < cids.length; i++) {
			if (cids[i] == cid) {
				return i;
			}
		}
		return -1;
	}
}
