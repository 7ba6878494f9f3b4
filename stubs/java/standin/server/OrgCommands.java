/*
 * STAND-IN SERVER part: the organisation commands (32/*) and the content pushes (32/6, 0xFE/2),
 * over organisations that clients create. JSON bodies with the keys of OrganizePackge and
 * OrganizeParser. An org has a creator, members (rights bit 4, the creator is one), subscribers
 * (bit 1), pending applications and invitations, contents with a running index, sign-ins, shared
 * folders and files (the files themselves go to FileServer under the id given here).
 * - 26 create, 3 detail, 4 rights, 1 my org ids by list (1 subscribed, 2 VIP, 3 member), 2 infos,
 *   18 search by name, 43 recommended (open orgs, most subscribers first), 22 service account
 *   (the creator), 31 edit, 27 delete (the name must match; push 28 to the others);
 * - 19 subscribe, 20 leave (1 unsubscribe, 3 quit), 13 apply (push 14 to the creator), 15 answer
 *   (push 17 to the applicant), 10 invite (push 11), 12 answer (push 29 to the inviter), 21 member
 *   ids, 34 member infos, 33 member detail (the user's signature), 24 remove (push 25);
 * - 5 and 47 publish (push 6 to subscribers and members; an open org's content of links pops up,
 *   0xFE/2, for everyone else), 7 body text, 8 and 9 list by index, 32 report;
 * - 44 sign in, 45 latest sign-ins, 46 sign-ins of a day (yyyyMMdd);
 * - 35-42 folders (the creator makes and deletes them) and files.
 * Errors: 4 bad body, 6 no such user, invitation or file, 50 no right, 51 no such content,
 * 52 no such org, 56 name taken, 57 too many folders, 58 no such folder. State is kept in memory.
 */
package standin.server;

import static standin.server.SchoolData.json;
import static standin.server.SchoolData.num;
import static standin.server.SchoolData.obj;
import static standin.server.SchoolData.ok;
import static standin.server.SchoolData.parse;
import static standin.server.SchoolData.str;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Request;
import standin.server.Users.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class OrgCommands implements StandInServer.Command {
	static final int BAD_BODY = 4, NO_RIGHT = 50, NO_CONTENT = 51, NO_ORG = 52, NAME_TAKEN = 56,
			FOLDER_MAX = 57, NO_FOLDER = 58;
	private static final int[] CIDS = {1, 2, 3, 4, 5, 7, 8, 9, 10, 12, 13, 15, 18, 19, 20, 21, 22, 24, 26, 27,
			31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47};
	private static final int PAGE = 20, MEMBER_PAGE = 50, MAX_FOLDERS = 20;

	static class Org {
		String id, name, subject, logo;
		int creator, allow;
		long time;
		final Set<Integer> members = new LinkedHashSet<Integer>(), subscribers = new LinkedHashSet<Integer>();
		/** applicant -> time; invited user -> inviter */
		final Map<Integer, Long> applications = new LinkedHashMap<Integer, Long>();
		final Map<Integer, Integer> invitations = new LinkedHashMap<Integer, Integer>();
		final List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> signs = new ArrayList<Map<String, Object>>();
		final Map<String, Map<String, Object>> folders = new LinkedHashMap<String, Map<String, Object>>();
		final Map<String, List<Map<String, Object>>> files = new LinkedHashMap<String, List<Map<String, Object>>>();
		/** content id -> times reported (32/32) */
		final Map<String, Integer> reports = new LinkedHashMap<String, Integer>();

		int rights(int userId) {
			return (subscribers.contains(userId) ? 1 : 0) | (members.contains(userId) ? 4 : 0);
		}
	}

	private final Map<String, Org> orgs = new LinkedHashMap<String, Org>();
	private int nextOrg = 1001, nextContent = 1, nextFile = 1;

	static void register(StandInServer server) {
		OrgCommands commands = new OrgCommands();
		for (int cid : CIDS) {
			server.register(32, cid, commands);
		}
	}

	public synchronized Reply handle(StandInServer server, int userId, Request r) {
		Map<String, Object> in = r.body.trim().isEmpty() ? new LinkedHashMap<String, Object>() : parse(r.body);
		if (in == null) {
			return new Reply(BAD_BODY, "");
		}
		User me = server.users().byId(userId);
		switch (r.cid) {
			case 1:
				return myOrgs(userId, num(in.get("y")));
			case 2:
			case 18:
			case 43:
				return orgList(r.cid, in);
			case 26:
				return create(userId, in);
			case 7:
				Map<String, Object> content = content(str(in.get("c")));
				return content == null ? new Reply(NO_CONTENT, "") : ok(obj("c", content.get("c"), "p", content.get("p")));
		}
		Org org = orgs.get(str(in.get("z")));
		if (org == null) {
			return new Reply(NO_ORG, "");
		}
		switch (r.cid) {
			case 3:
				Map<String, Object> detail = info(org);
				detail.put("a", members(server, org, new ArrayList<Integer>(org.members)));
				return ok(detail);
			case 4:
				return ok(obj("e", org.rights(userId)));
			case 22:
				User creator = server.users().byId(org.creator);
				return ok(obj("i", org.creator, "m", creator == null ? "" : creator.nick,
						"hd", creator != null && "1".equals(creator.head) ? 1 : 0));
			case 31:
				if (org.creator != userId) {
					return new Reply(NO_RIGHT, "");
				}
				org.subject = in.containsKey("s") ? str(in.get("s")) : org.subject;
				org.name = in.containsKey("n") ? str(in.get("n")) : org.name;
				return ok(null);
			case 27:
				if (org.creator != userId) {
					return new Reply(NO_RIGHT, "");
				}
				if (!org.name.equals(str(in.get("n")))) {
					return new Reply(BAD_BODY, "");
				}
				orgs.remove(org.id);
				for (int id : everyone(org)) {
					if (id != userId) {
						server.push(id, 32, 28, json(obj("z", org.id, "n", org.name, "i", userId, "m", me.nick)));
					}
				}
				return ok(null);
			case 19:
				org.subscribers.add(userId);
				return ok(null);
			case 20:
				if (num(in.get("y")) == 3) {
					if (org.creator == userId) {
						return new Reply(NO_RIGHT, "");
					}
					org.members.remove(userId);
				} else {
					org.subscribers.remove(userId);
				}
				return ok(null);
			case 13:
				if (!org.members.contains(userId)) {
					org.applications.put(userId, System.currentTimeMillis());
					server.push(org.creator, 32, 14, json(obj("z", org.id, "n", org.name, "o", org.logo,
							"i", userId, "m", me.nick, "v", System.currentTimeMillis())));
				}
				return ok(null);
			case 15:
				return answerApplication(server, me, org, in);
			case 10:
				return invite(server, me, org, in);
			case 12:
				return answerInvitation(server, me, org, in);
			case 21:
				return ok(obj("a", page(new ArrayList<Object>(org.members), num(in.get("p")), MEMBER_PAGE)));
			case 34:
				List<Integer> ids = new ArrayList<Integer>();
				for (Object id : list(in.get("a"))) {
					ids.add((int) num(id));
				}
				return ok(obj("a", members(server, org, ids)));
			case 33:
				User member = server.users().byId((int) num(in.get("i")));
				return member == null ? new Reply(StandInServer.NO_ACCOUNT, "") : ok(obj("c", member.signature));
			case 24:
				int removed = (int) num(in.get("i"));
				if (org.creator != userId || removed == userId) {
					return new Reply(NO_RIGHT, "");
				}
				if (org.members.remove(removed)) {
					server.push(removed, 32, 25, json(obj("z", org.id, "n", org.name, "i", removed)));
				}
				return ok(null);
			case 5:
			case 47:
				return publish(server, userId, org, in);
			case 32:
				Map<String, Object> reported = content(str(in.get("c")));
				if (reported == null || !org.id.equals(reported.get("z"))) {
					return new Reply(NO_CONTENT, "");
				}
				Integer count = org.reports.get(reported.get("c"));
				org.reports.put((String) reported.get("c"), count == null ? 1 : count + 1);
				return ok(null);
			case 8:
			case 9:
				return contents(org, in);
			case 44:
				if (!org.members.contains(userId)) {
					return new Reply(NO_RIGHT, "");
				}
				long now = System.currentTimeMillis();
				org.signs.add(0, obj("i", userId, "l", str(in.get("l")), "g", str(in.get("g")), "v", now));
				return ok(obj("v", now));
			case 45:
			case 46:
				return signs(org, r.cid == 46 ? str(in.get("d")) : null, num(in.get("p")));
			default:
				return folders(r.cid, userId, org, in);
		}
	}

	/** A content by its id (32/7 carries no org id). */
	private Map<String, Object> content(String id) {
		for (Org org : orgs.values()) {
			for (Map<String, Object> c : org.contents) {
				if (c.get("c").equals(id)) {
					return c;
				}
			}
		}
		return null;
	}

	private Reply myOrgs(int userId, long type) {
		List<Object> ids = new ArrayList<Object>();
		for (Org org : orgs.values()) {
			// no VIPs: list type 2 stays empty
			if (type == 1 && org.subscribers.contains(userId) || type == 3 && org.members.contains(userId)) {
				ids.add(org.id);
			}
		}
		return ok(obj("a", ids, "v", System.currentTimeMillis()));
	}

	private Reply orgList(int cid, Map<String, Object> in) {
		List<Org> found = new ArrayList<Org>();
		if (cid == 2) {
			for (Object id : list(in.get("a"))) {
				Org org = orgs.get(str(id));
				if (org != null) {
					found.add(org);
				}
			}
		} else if (cid == 18) {
			String key = str(in.get("n"));
			if (key == null || key.trim().isEmpty()) {
				return new Reply(BAD_BODY, "");
			}
			for (Org org : orgs.values()) {
				if (org.name.toLowerCase(Locale.ROOT).contains(key.trim().toLowerCase(Locale.ROOT))) {
					found.add(org);
				}
			}
			found = page(found, num(in.get("p")), PAGE);
		} else {
			for (Org org : orgs.values()) {
				if (org.allow == 0) {
					found.add(org);
				}
			}
			Collections.sort(found, new Comparator<Org>() {
				public int compare(Org a, Org b) {
					return b.subscribers.size() - a.subscribers.size();
				}
			});
			found = found.subList(0, Math.min(10, found.size()));
		}
		List<Object> infos = new ArrayList<Object>();
		for (Org org : found) {
			infos.add(info(org));
		}
		return ok(obj("a", infos));
	}

	private Reply create(int userId, Map<String, Object> in) {
		String name = str(in.get("n"));
		if (name == null || name.trim().isEmpty()) {
			return new Reply(BAD_BODY, "");
		}
		for (Org org : orgs.values()) {
			if (org.name.equals(name)) {
				return new Reply(NAME_TAKEN, "");
			}
		}
		Org org = new Org();
		org.id = String.valueOf(nextOrg++);
		org.name = name;
		org.subject = str(in.get("s"));
		org.logo = str(in.get("o"));
		org.allow = (int) num(in.get("w"));
		org.creator = userId;
		org.time = System.currentTimeMillis();
		org.members.add(userId);
		org.subscribers.add(userId);
		orgs.put(org.id, org);
		return ok(obj("z", org.id, "v", org.time));
	}

	private Reply answerApplication(StandInServer server, User me, Org org, Map<String, Object> in) {
		int applicant = (int) num(in.get("i"));
		if (org.creator != me.id) {
			return new Reply(NO_RIGHT, "");
		}
		if (org.applications.remove(applicant) == null) {
			return new Reply(StandInServer.NO_ACCOUNT, "");
		}
		int answer = (int) num(in.get("j"));
		if (answer == 2) {
			org.members.add(applicant);
			org.subscribers.add(applicant);
		}
		server.push(applicant, 32, 17, json(obj("z", org.id, "n", org.name, "o", org.logo, "i", me.id,
				"m", me.nick, "j", answer, "v", org.time)));
		return ok(null);
	}

	private Reply invite(StandInServer server, User me, Org org, Map<String, Object> in) {
		if (!org.members.contains(me.id)) {
			return new Reply(NO_RIGHT, "");
		}
		for (Object id : list(in.get("a"))) {
			int invited = (int) num(id);
			if (server.users().byId(invited) != null && !org.members.contains(invited)) {
				org.invitations.put(invited, me.id);
				server.push(invited, 32, 11, json(obj("z", org.id, "n", org.name, "o", org.logo, "i", me.id,
						"m", me.nick, "v", System.currentTimeMillis())));
			}
		}
		return ok(null);
	}

	private Reply answerInvitation(StandInServer server, User me, Org org, Map<String, Object> in) {
		Integer inviter = org.invitations.remove(me.id);
		if (inviter == null) {
			return new Reply(StandInServer.NO_ACCOUNT, "");
		}
		int answer = (int) num(in.get("j"));
		if (answer == 2) {
			org.members.add(me.id);
			org.subscribers.add(me.id);
		}
		server.push(inviter, 32, 29, json(obj("z", org.id, "n", org.name, "o", org.logo, "i", me.id,
				"m", me.nick, "j", answer, "v", System.currentTimeMillis())));
		return ok(null);
	}

	private Reply publish(StandInServer server, int userId, Org org, Map<String, Object> in) {
		if (!org.members.contains(userId)) {
			return new Reply(NO_RIGHT, "");
		}
		String title = str(in.get("t"));
		if (title == null || title.trim().isEmpty()) {
			return new Reply(BAD_BODY, "");
		}
		Map<String, Object> c = new LinkedHashMap<String, Object>(in);
		c.put("z", org.id);
		c.put("c", String.valueOf(nextContent++));
		c.put("i", userId);
		c.put("v", System.currentTimeMillis());
		c.put("x", org.contents.size() + 1);
		if (!c.containsKey("s")) {
			c.put("s", 1);
		}
		org.contents.add(0, c);
		String pushed = json(withoutBody(c));
		Set<Integer> readers = everyone(org);
		for (int id : readers) {
			if (id != userId) {
				server.push(id, 32, 6, pushed);
			}
		}
		// an open org's content of links ("w", the form the app's 0xFE handler stores) pops up
		if (org.allow == 0 && !list(c.get("w")).isEmpty()) {
			for (User u : server.users().all()) {
				if (!readers.contains(u.id)) {
					server.push(u.id, 0xFE, 2, pushed);
				}
			}
		}
		return ok(obj("c", c.get("c"), "v", c.get("v"), "x", c.get("x")));
	}

	/** A content as lists and pushes carry it: the body text "p" is fetched apart (32/7). */
	private static Map<String, Object> withoutBody(Map<String, Object> c) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>(c);
		copy.remove("p");
		return copy;
	}

	private Reply contents(Org org, Map<String, Object> in) {
		long from = num(in.get("b")), to = num(in.get("g"));
		boolean up = num(in.get("u")) == 1;
		List<Object> list = new ArrayList<Object>();
		// newest first; up: newer than b (and older than g when set), else older than b (newer than g)
		for (Map<String, Object> c : org.contents) {
			long x = num(c.get("x"));
			boolean in1 = up ? x > from && (to == 0 || x < to) : (from == 0 || x < from) && x > to;
			if (in1 && list.size() < (up ? PAGE : PAGE / 2)) {
				list.add(withoutBody(c));
			}
		}
		return ok(obj("a", list));
	}

	private Reply signs(Org org, String date, long page) {
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> s : org.signs) {
			if (date == null || date.equals(day.format(new Date(num(s.get("v")))))) {
				list.add(s);
			}
		}
		return ok(obj("a", page(list, page, PAGE)));
	}

	private Reply folders(int cid, int userId, Org org, Map<String, Object> in) {
		String dirId = str(in.get("d"));
		Map<String, Object> dir = dirId == null ? null : org.folders.get(dirId);
		switch (cid) {
			case 35:
				if (org.creator != userId) {
					return new Reply(NO_RIGHT, "");
				}
				if (org.folders.size() >= MAX_FOLDERS) {
					return new Reply(FOLDER_MAX, "");
				}
				String name = str(in.get("n"));
				if (name == null || name.trim().isEmpty()) {
					return new Reply(BAD_BODY, "");
				}
				String id = "d" + nextFile++;
				org.folders.put(id, obj("d", id, "n", name, "1", in.get("1"), "2", in.get("2"), "4", in.get("4")));
				org.files.put(id, new ArrayList<Map<String, Object>>());
				return ok(obj("d", id));
			case 37:
				List<Object> dirs = new ArrayList<Object>();
				for (Map<String, Object> d : org.folders.values()) {
					if (visible(org, userId, d)) {
						dirs.add(d);
					}
				}
				return ok(obj("a", dirs));
		}
		if (dir == null) {
			return new Reply(NO_FOLDER, "");
		}
		if (!visible(org, userId, dir)) {
			return new Reply(NO_RIGHT, "");
		}
		List<Map<String, Object>> files = org.files.get(dirId);
		String fileId = str(in.get("q"));
		switch (cid) {
			case 36:
			case 39:
				if (org.creator != userId) {
					return new Reply(NO_RIGHT, "");
				}
				if (cid == 39) {
					org.folders.remove(dirId);
					org.files.remove(dirId);
				} else {
					for (String right : new String[]{"1", "2", "4"}) {
						dir.put(right, in.get(right));
					}
				}
				return ok(null);
			case 38:
				String name = str(in.get("n"));
				if (name == null || name.isEmpty()) {
					return new Reply(BAD_BODY, "");
				}
				String id = "f" + nextFile++;
				files.add(0, obj("q", id, "n", name, "y", in.get("y"), "i", userId));
				return ok(obj("q", id, "k", id));
			case 40:
				List<Object> list = new ArrayList<Object>(files);
				return ok(obj("a", page(list, num(in.get("p")), PAGE)));
		}
		for (Map<String, Object> f : files) {
			if (f.get("q").equals(fileId)) {
				if (cid == 42) {
					return ok(obj("q", fileId, "k", fileId));
				}
				if (org.creator != userId && num(f.get("i")) != userId) {
					return new Reply(NO_RIGHT, "");
				}
				files.remove(f);
				return ok(null);
			}
		}
		return new Reply(StandInServer.NO_ACCOUNT, "");
	}

	/**
	 * A folder shows to the creator, and to subscribers (1) and members (4) when its right lets them
	 * download (bit 4; 2 is upload, 1 delete).
	 */
	private static boolean visible(Org org, int userId, Map<String, Object> dir) {
		return org.creator == userId || org.members.contains(userId) && (num(dir.get("4")) & 4) != 0
				|| org.subscribers.contains(userId) && (num(dir.get("1")) & 4) != 0;
	}

	private static Set<Integer> everyone(Org org) {
		Set<Integer> ids = new LinkedHashSet<Integer>(org.members);
		ids.addAll(org.subscribers);
		return ids;
	}

	private static Map<String, Object> info(Org org) {
		return obj("z", org.id, "n", org.name, "o", org.logo, "r", org.creator, "v", org.time, "y", 6,
				"s", org.subject, "w", org.allow);
	}

	private static List<Object> members(StandInServer server, Org org, List<Integer> ids) {
		List<Object> list = new ArrayList<Object>();
		for (int id : ids) {
			User u = server.users().byId(id);
			if (u != null && org.members.contains(id)) {
				boolean detail = u.signature != null && !u.signature.isEmpty();
				list.add(obj("i", id, "m", u.nick, "d", detail ? 1 : 0));
			}
		}
		return list;
	}

	/** Page p (1 = the first; 0 counts as 1) of size entries. */
	private static <T> List<T> page(List<T> list, long p, int size) {
		int from = (int) Math.max(0, (Math.max(p, 1) - 1) * size);
		return new ArrayList<T>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
	}

	private static List<?> list(Object o) {
		return o instanceof List ? (List<?>) o : new ArrayList<Object>();
	}
}
