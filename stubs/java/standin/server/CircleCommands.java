/*
 * STAND-IN SERVER part: the circle commands (34/*), kept in memory and built only from what
 * clients sent. A share (34/1, or 34/9 forwarded) goes into the feed (list type 1) of its sharer
 * and of the sharer's friends at that time, and into the sharer's own list (type 2); each list
 * numbers its entries 1, 2, ... in order, and the friends get push 3 {"i" sharer}. Praises (34/6,
 * 34/7) and comments (34/17; reply to "r") are counted on the share and pushed to everyone whose
 * feed holds it but the actor: push 8 {"f","i","y" 3 or 4} and push 18 (the comment). A deleted
 * share (34/2, only by its sharer; push 10 {"f"}) or comment (34/21, by its writer or the sharer;
 * push 22 {"m","f"}) keeps its number but comes back in the lists only as {"f"/"m","x","d":1}, so
 * the app drops it from what it shows. 34/12 and 34/13 mark a share for the user's list type 3.
 * 34/14 and 34/19 give a longer text, 34/15 an upload file id and key, 34/23 (and 34/4) a page of
 * a list, 34/20 a page of comments, 34/24 takes a report. Keys are those of the app's
 * CirclePackge / CircleParser. Status 4 bad body, 51 no such share or comment, 6 not the owner.
 */
package standin.server;

import static standin.server.SchoolData.json;
import static standin.server.SchoolData.num;
import static standin.server.SchoolData.obj;
import static standin.server.SchoolData.ok;
import static standin.server.SchoolData.str;

import com.lanmenix.networkbase.protocol.impl.NativeDecoder;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Request;
import standin.server.Users.User;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CircleCommands implements StandInServer.Command {
	private static final int[] CIDS = {1, 2, 4, 6, 7, 9, 12, 13, 14, 15, 17, 19, 20, 21, 23, 24};
	private static final int NO_CONTENT = 51, NOT_OWNER = 6, PAGE = 10, COMMENT_PAGE = 30;

	private static class Share {
		String id;
		int owner;
		long time;
		Map<String, Object> fields;
		boolean deleted;
		final Set<Integer> praisers = new LinkedHashSet<Integer>(), audience = new LinkedHashSet<Integer>();
		final List<Comment> comments = new ArrayList<Comment>();
	}

	private static class Comment {
		String id;
		int user, index;
		long time;
		Map<String, Object> fields;
		boolean deleted;
	}

	private final Map<String, Share> shares = new HashMap<String, Share>();
	private final Map<String, Comment> comments = new HashMap<String, Comment>();
	/** Lists by type (1 feed, 2 own shares, 3 marked) and user: share ids, numbered from 1. */
	private final Map<String, List<String>> lists = new HashMap<String, List<String>>();
	private int nextId;

	static void register(StandInServer server) {
		CircleCommands commands = new CircleCommands();
		for (int cid : CIDS) {
			server.register(34, cid, commands);
		}
	}

	public synchronized Reply handle(StandInServer server, int userId, Request r) {
		Map<String, Object> b = SchoolData.parse(r.body);
		if (b == null && r.cid != 15) {
			return new Reply(StandInServer.BAD_BODY, "");
		}
		if (r.cid == 15) {
			return ok(obj("q", server.newKey(), "k", server.newKey()));
		}
		if (r.cid == 1 || r.cid == 9) {
			return publish(server, userId, b);
		}
		if (r.cid == 4 || r.cid == 23) {
			return ok(obj("a", page(userId, b)));
		}
		Share s = shares.get(str(b.get("f")));
		if (r.cid == 19) {
			Comment c = comments.get(str(b.get("m")));
			return c == null || c.deleted ? new Reply(NO_CONTENT, "") : ok(obj("m", c.id, "p", c.fields.get("p")));
		}
		if (s == null || s.deleted) {
			return new Reply(NO_CONTENT, "");
		}
		switch (r.cid) {
			case 2:
				if (s.owner != userId) {
					return new Reply(NOT_OWNER, "");
				}
				s.deleted = true;
				tell(server, s, userId, 10, obj("f", s.id));
				return ok(null);
			case 6:
			case 7:
				if (r.cid == 6 ? s.praisers.add(userId) : s.praisers.remove(userId)) {
					tell(server, s, userId, 8, obj("f", s.id, "i", userId, "y", r.cid == 6 ? 3 : 4));
				}
				return ok(null);
			case 12:
			case 13:
				List<String> marked = list(3, userId);
				if (r.cid == 12 && !marked.contains(s.id)) {
					marked.add(s.id);
				} else if (r.cid == 13 && marked.contains(s.id)) {
					marked.set(marked.indexOf(s.id), null);
				}
				return ok(null);
			case 14:
				return ok(obj("f", s.id, "p", s.fields.get("p")));
			case 17:
				return comment(server, userId, s, b);
			case 20:
				return ok(obj("a", comments(s, b)));
			case 21:
				Comment c = comments.get(str(b.get("m")));
				if (c == null || c.deleted || !s.comments.contains(c)) {
					return new Reply(NO_CONTENT, "");
				}
				if (c.user != userId && s.owner != userId) {
					return new Reply(NOT_OWNER, "");
				}
				c.deleted = true;
				tell(server, s, userId, 22, obj("m", c.id, "f", s.id));
				return ok(null);
			default: // 24 report: taken
				return ok(null);
		}
	}

	private Reply publish(StandInServer server, int userId, Map<String, Object> b) {
		Share s = new Share();
		s.id = "s" + (++nextId);
		s.owner = userId;
		s.time = System.currentTimeMillis();
		s.fields = b;
		if (empty(b.get("t")) && empty(b.get("p")) && empty(b.get("c")) && empty(b.get("l"))
				&& !(b.get("z") instanceof List && !((List<?>) b.get("z")).isEmpty())) {
			return new Reply(StandInServer.BAD_BODY, "");
		}
		shares.put(s.id, s);
		Users users = server.users();
		Set<Integer> friends;
		synchronized (users) {
			User me = users.byId(userId);
			friends = me == null ? new LinkedHashSet<Integer>() : new LinkedHashSet<Integer>(me.friends);
		}
		s.audience.add(userId);
		s.audience.addAll(friends);
		for (int viewer : s.audience) {
			list(1, viewer).add(s.id);
		}
		list(2, userId).add(s.id);
		for (int friend : friends) {
			server.push(friend, 34, 3, json(obj("i", userId)));
		}
		return ok(obj("f", s.id, "v", s.time, "x", list(1, userId).size()));
	}

	private Reply comment(StandInServer server, int userId, Share s, Map<String, Object> b) {
		if (empty(b.get("t")) && empty(b.get("p"))) {
			return new Reply(StandInServer.BAD_BODY, "");
		}
		Comment c = new Comment();
		c.id = "c" + (++nextId);
		c.user = userId;
		c.time = System.currentTimeMillis();
		c.fields = b;
		s.comments.add(c);
		c.index = s.comments.size();
		comments.put(c.id, c);
		tell(server, s, userId, 18, commentJson(s, c));
		return ok(obj("m", c.id, "v", c.time, "x", c.index));
	}

	/** One page of list y of user i: above b (u 1, the newest) or below it (u 0), short of g. */
	private List<Object> page(int userId, Map<String, Object> b) {
		int type = (int) num(b.get("y"));
		int owner = b.containsKey("i") ? (int) num(b.get("i")) : userId;
		List<String> ids = list(type, type == 2 ? owner : userId);
		int from = (int) num(b.get("b")), to = (int) num(b.get("g"));
		boolean up = num(b.get("u")) == 1;
		int low = up || to != 0 ? Math.min(from, to == 0 ? from : to) : 0;
		int high = !up || to != 0 ? Math.max(from, to) : Integer.MAX_VALUE;
		if (!up && from == 0 && to == 0) {
			high = Integer.MAX_VALUE;
		}
		List<Object> page = new ArrayList<Object>();
		StringBuilder size = new StringBuilder();
		for (int x = Math.min(ids.size(), high - 1); x > low && page.size() < PAGE; x--) {
			String id = ids.get(x - 1);
			Share s = id == null ? null : shares.get(id);
			Map<String, Object> item = s == null || s.deleted || type == 3 && id == null
					? obj("f", id == null ? "-" : id, "x", x, "d", 1) : shareJson(s, userId, x);
			if (!fits(size, item)) {
				break;
			}
			page.add(item);
		}
		return page;
	}

	private Map<String, Object> shareJson(Share s, int viewer, int index) {
		Map<String, Object> item = new LinkedHashMap<String, Object>(s.fields);
		item.putAll(obj("f", s.id, "i", s.owner, "v", s.time, "x", index, "e", s.praisers.size(),
				"pm", s.praisers.contains(viewer) ? 1 : 0, "cx", live(s), "d", 0));
		return item;
	}

	/** The comments of s numbered above b and below g (0: no end), oldest first. */
	private List<Object> comments(Share s, Map<String, Object> b) {
		int from = (int) num(b.get("b")), to = (int) num(b.get("g"));
		List<Object> page = new ArrayList<Object>();
		StringBuilder size = new StringBuilder();
		for (Comment c : s.comments) {
			if (c.index > from && (to == 0 || c.index < to) && page.size() < COMMENT_PAGE) {
				Map<String, Object> item = c.deleted ? obj("m", c.id, "f", s.id, "x", c.index, "d", 1) : commentJson(s, c);
				if (!fits(size, item)) {
					break;
				}
				page.add(item);
			}
		}
		return page;
	}

	private static Map<String, Object> commentJson(Share s, Comment c) {
		return obj("m", c.id, "f", s.id, "i", c.user, "v", c.time, "x", c.index, "t", c.fields.get("t"),
				"p", c.fields.get("p"), "r", c.fields.get("r"), "h", empty(c.fields.get("p")) ? 0 : 1, "d", 0);
	}

	private static int live(Share s) {
		int n = 0;
		for (Comment c : s.comments) {
			n += c.deleted ? 0 : 1;
		}
		return n;
	}

	/** Pushes body with cid to everyone whose feed holds s, but the actor. */
	private static void tell(StandInServer server, Share s, int actor, int cid, Map<String, Object> body) {
		for (int user : s.audience) {
			if (user != actor) {
				server.push(user, 34, cid, json(body));
			}
		}
	}

	private List<String> list(int type, int userId) {
		String key = type + ":" + userId;
		List<String> ids = lists.get(key);
		if (ids == null) {
			ids = new ArrayList<String>();
			lists.put(key, ids);
		}
		return ids;
	}

	/** True when item still fits in a list reply after what size holds (and adds it). */
	private static boolean fits(StringBuilder size, Map<String, Object> item) {
		size.append(json(item)).append(',');
		return size.toString().getBytes(Charset.forName("UTF-8")).length + 8 <= NativeDecoder.MAX_BODY;
	}

	private static boolean empty(Object value) {
		return value == null || String.valueOf(value).trim().isEmpty();
	}
}
