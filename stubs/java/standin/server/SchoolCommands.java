/*
 * STAND-IN SERVER part: the school commands (0x81/*) of the calendar, notices, homework and class
 * activities, over SchoolData (schools, classes, teachers, pupils and parents from the school
 * settings file; what the app publishes kept in memory).
 * Base data: 1 the user's school report (role, schools, classes, children; overrides
 * ReportCommands), 15 subjects, 16 another user's report, 45 file id, 46 class, 47 school.
 * Homework: 3 publish (teacher of the class; push 4 to the other class members), 2 list, 5
 * detail, 6 comment (teacher; push 8 type 2 to the others), 10 comments, 11 time spent (push 12
 * to the publisher), 13 and 14 times. Notices: 21 publish (teacher; push 22 to every member,
 * publisher too, asking a receipt), 23 receipt (kept as "receipt" {g,i}). Activities: 27 publish
 * (teacher; push 28 to the others), 25 list, 29 detail, 30 join (member of the class), 32
 * participations (reply, then push 33 a moment later, since the reply clears the client's list).
 * Status: 6 no such class, homework, notice or activity; 19 not a teacher (or member) of the class.
 * Class group chats: the report of 1 and the class of 46 give a member the class's chat group "gi"
 * (a group of ImRelay, made when a member first asks), whose members follow the class's members.
 */
package standin.server;

import static standin.server.SchoolData.json;
import static standin.server.SchoolData.num;
import static standin.server.SchoolData.obj;
import static standin.server.SchoolData.ok;
import static standin.server.SchoolData.page;
import static standin.server.SchoolData.str;

import standin.server.SchoolData.Clazz;
import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SchoolCommands implements StandInServer.Command {
	private static final int[] CIDS = {1, 2, 3, 5, 6, 10, 11, 13, 14, 15, 16, 21, 23, 25, 27, 29, 30, 32, 45, 46, 47};
	private static final int MID = 0x81, NOT_FOUND = StandInServer.NO_ACCOUNT, NOT_TEACHER = StandInServer.NOT_MEMBER;
	/** Class id -> id of its chat group. */
	private final Map<String, Integer> classGroups = new HashMap<String, Integer>();

	static void register(StandInServer server) {
		SchoolCommands commands = new SchoolCommands();
		for (int cid : CIDS) {
			server.register(MID, cid, commands);
		}
	}

	public Reply handle(StandInServer server, int userId, Request r) {
		SchoolData data = SchoolData.of(server);
		Map<String, Object> q = query(r);
		synchronized (data) {
			switch (r.cid) {
				case 1:
					return ok(withClassGroups(server, data, data.userJson(userId), userId));
				case 16:
					return ok(data.userJson((int) num(q.get("i"))));
				case 15: {
					Clazz c = data.clazz(q.get("c"));
					return ok(obj("c", q.get("c"), "s", c == null ? new ArrayList<Object>() : c.subjects));
				}
				case 45:
					return ok(obj("q", server.newKey(), "k", server.newKey()));
				case 46: {
					Clazz c = data.clazz(q.get("c"));
					if (c == null) {
						return new Reply(NOT_FOUND, "");
					}
					Map<String, Object> o = data.classJson(c, userId);
					o.put("x", c.schoolId);
					o.put("gi", data.inClass(userId, c) ? classGroup(server, data, c, userId) : 0);
					return ok(o);
				}
				case 47: {
					SchoolData.School s = data.school(q.get("x"));
					return s == null ? new Reply(NOT_FOUND, "") : ok(obj("x", s.id, "t", s.name));
				}
				case 2:
					return ok(obj("a", inClasses(data, "homework", (int) num(q.get("i")), q)));
				case 25:
					return ok(obj("a", inClasses(data, "active", (int) num(q.get("i")), q)));
				case 3:
					return publishHomework(server, data, userId, q);
				case 5:
				case 13:
				case 14:
					return homework(data, r.cid, q);
				case 6:
					return comment(server, data, userId, q);
				case 10: {
					List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
					for (Map<String, Object> e : data.entries("comment")) {
						if (String.valueOf(e.get("d")).equals(str(q.get("d")))) {
							comments.add(e);
						}
					}
					return ok(obj("a", page(comments, (int) num(q.get("y")), num(q.get("v")))));
				}
				case 11:
					return time(server, data, userId, q);
				case 21:
					return publishNotice(server, data, userId, q);
				case 23: {
					Map<String, Object> notice = data.find("notice", "g", q.get("g"));
					if (notice == null) {
						return new Reply(NOT_FOUND, "");
					}
					if (data.find("receipt", "k", q.get("g") + "/" + userId) == null) {
						data.entries("receipt").add(obj("k", q.get("g") + "/" + userId, "g", q.get("g"), "i", userId));
					}
					return new Reply(StandInServer.OK, "");
				}
				case 27:
					return publishActive(server, data, userId, q);
				case 29: {
					Map<String, Object> active = data.find("active", "g", q.get("g"));
					return active == null ? new Reply(NOT_FOUND, "") : ok(active);
				}
				case 30:
					return join(data, userId, q);
				default:
					return participations(server, data, userId, q);
			}
		}
	}

	/** Sets "gi" of the report's classes to their chat groups. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> withClassGroups(StandInServer server, SchoolData data, Map<String, Object> user, int userId) {
		for (Object s : user.get("a") == null ? new ArrayList<Object>() : (List<Object>) user.get("a")) {
			for (Object o : (List<Object>) ((Map<String, Object>) s).get("a")) {
				((Map<String, Object>) o).put("gi", classGroup(server, data, data.clazz(((Map<String, Object>) o).get("c")), userId));
			}
		}
		return user;
	}

	/** The id of class c's chat group (made when a member first asks), its members synced with the class's. */
	private int classGroup(StandInServer server, SchoolData data, Clazz c, int userId) {
		Users users = server.users();
		synchronized (users) {
			Users.Group g = classGroups.containsKey(c.id) ? users.group(String.valueOf(classGroups.get(c.id))) : null;
			if (g == null) {
				g = users.createGroup(c.name, userId);
				classGroups.put(c.id, g.id);
			}
			g.members.addAll(data.members(c));
			users.save();
			return g.id;
		}
	}

	/** The request's JSON object; empty when there is none. */
	static Map<String, Object> query(Request r) {
		Map<String, Object> q = SchoolData.parse(r.body);
		return q == null ? new LinkedHashMap<String, Object>() : q;
	}

	/** Why the user may not act as a teacher of class c (none, not its teacher), or null. */
	static Reply notTeacher(SchoolData data, int userId, Clazz c) {
		return c == null ? new Reply(NOT_FOUND, "") : data.teaches(userId, c) ? null : new Reply(NOT_TEACHER, "");
	}

	/** Entries of a kind in the classes of user, paged by "y" and "v". */
	private static List<Map<String, Object>> inClasses(SchoolData data, String kind, int user, Map<String, Object> q) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : data.entries(kind)) {
			if (data.inClass(user, data.clazz(e.get("c")))) {
				list.add(e);
			}
		}
		return page(list, (int) num(q.get("y")), num(q.get("v")));
	}

	/** A copy of the request's keys that the entry keeps. */
	static Map<String, Object> keep(Map<String, Object> q, String... keys) {
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		for (String key : keys) {
			if (q.get(key) != null) {
				e.put(key, q.get(key));
			}
		}
		return e;
	}

	/** Pushes an entry to the members of its class, but for one user (0 for none). */
	private static void pushToClass(StandInServer server, SchoolData data, Clazz c, int but, int cid, Map<String, Object> e) {
		for (int member : data.members(c)) {
			if (member != but) {
				server.push(member, MID, cid, json(e));
			}
		}
	}

	private Reply publishHomework(StandInServer server, SchoolData data, int userId, Map<String, Object> q) {
		Clazz c = data.clazz(q.get("c"));
		Reply refused = notTeacher(data, userId, c);
		if (refused != null) {
			return refused;
		}
		Map<String, Object> e = data.add("homework", "d", keep(q, "c", "w", "z", "s", "h"), userId);
		e.put("n", data.nick(userId));
		pushToClass(server, data, c, userId, 4, e);
		return ok(obj("d", e.get("d"), "v", e.get("v")));
	}

	/** 5 the homework, 13 the caller's time on it {d,i,ut}, 14 everyone's times {a:[{i,ut}]}. */
	private Reply homework(SchoolData data, int cid, Map<String, Object> q) {
		Map<String, Object> work = data.find("homework", "d", q.get("d"));
		if (work == null) {
			return new Reply(NOT_FOUND, "");
		}
		if (cid == 5) {
			return ok(work);
		}
		if (cid == 13) {
			Map<String, Object> t = data.find("time", "k", q.get("d") + "/" + str(q.get("i")));
			return ok(t == null ? obj("d", q.get("d"), "i", q.get("i"), "ut", 0) : t);
		}
		List<Object> times = new ArrayList<Object>();
		for (Map<String, Object> t : data.entries("time")) {
			if (String.valueOf(t.get("d")).equals(str(q.get("d")))) {
				times.add(obj("i", t.get("i"), "ut", t.get("ut")));
			}
		}
		return ok(obj("a", times));
	}

	private Reply comment(StandInServer server, SchoolData data, int userId, Map<String, Object> q) {
		Map<String, Object> work = data.find("homework", "d", q.get("d"));
		if (work == null) {
			return new Reply(NOT_FOUND, "");
		}
		Clazz c = data.clazz(work.get("c"));
		if (!data.teaches(userId, c)) {
			return new Reply(NOT_TEACHER, "");
		}
		Map<String, Object> e = data.add("comment", "m", keep(q, "d", "w", "z"), userId);
		e.put("n", data.nick(userId));
		pushToClass(server, data, c, userId, 8, obj("d", work.get("d"), "y", 2, "i", userId));
		return new Reply(StandInServer.OK, "");
	}

	/** 11: the minutes the caller (a pupil or parent of the class) spent; replaces the last. */
	private Reply time(StandInServer server, SchoolData data, int userId, Map<String, Object> q) {
		Map<String, Object> work = data.find("homework", "d", q.get("d"));
		if (work == null) {
			return new Reply(NOT_FOUND, "");
		}
		if (!data.inClass(userId, data.clazz(work.get("c")))) {
			return new Reply(NOT_TEACHER, "");
		}
		String key = work.get("d") + "/" + userId;
		Map<String, Object> t = data.find("time", "k", key);
		if (t == null) {
			data.entries("time").add(t = obj("k", key, "d", work.get("d"), "i", userId));
		}
		t.put("ut", num(q.get("ut")));
		server.push((int) num(work.get("i")), MID, 12, json(obj("d", work.get("d"), "i", userId, "ut", t.get("ut"))));
		return new Reply(StandInServer.OK, "");
	}

	private Reply publishNotice(StandInServer server, SchoolData data, int userId, Map<String, Object> q) {
		Clazz c = data.clazz(q.get("c"));
		Reply refused = notTeacher(data, userId, c);
		if (refused != null) {
			return refused;
		}
		Map<String, Object> e = data.add("notice", "g", keep(q, "x", "c", "t", "y", "w", "f", "l", "pn", "z"), userId);
		e.put("x", c.schoolId);
		e.put("sp", 1);
		e.put("r", 1);
		pushToClass(server, data, c, 0, 22, e);
		return new Reply(StandInServer.OK, "");
	}

	private Reply publishActive(StandInServer server, SchoolData data, int userId, Map<String, Object> q) {
		Clazz c = data.clazz(q.get("c"));
		Reply refused = notTeacher(data, userId, c);
		if (refused != null) {
			return refused;
		}
		Map<String, Object> e = data.add("active", "g", keep(q, "x", "c", "t", "b", "e", "w", "f", "l", "z"), userId);
		e.put("x", c.schoolId);
		pushToClass(server, data, c, userId, 28, e);
		return new Reply(StandInServer.OK, "");
	}

	private Reply join(SchoolData data, int userId, Map<String, Object> q) {
		Map<String, Object> active = data.find("active", "g", q.get("g"));
		if (active == null) {
			return new Reply(NOT_FOUND, "");
		}
		if (!data.inClass(userId, data.clazz(active.get("c")))) {
			return new Reply(NOT_TEACHER, "");
		}
		Map<String, Object> e = data.add("partake", "m", keep(q, "t", "w", "f", "z"), userId);
		e.put("g", active.get("g"));
		e.put("x", active.get("x"));
		e.put("c", active.get("c"));
		return new Reply(StandInServer.OK, "");
	}

	/** 32: status 0 now; the page of participations follows as push 33 (not acked). */
	private Reply participations(StandInServer server, SchoolData data, int userId, Map<String, Object> q) {
		if (data.find("active", "g", q.get("g")) == null) {
			return new Reply(NOT_FOUND, "");
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : data.entries("partake")) {
			if (String.valueOf(e.get("g")).equals(str(q.get("g")))) {
				list.add(e);
			}
		}
		pushLater(server, userId, 33, json(obj("a", page(list, (int) num(q.get("y")), num(q.get("v"))))));
		return new Reply(StandInServer.OK, "");
	}

	/** Pushes body (not acked) to the user with cid a moment later, after the reply has gone. */
	static void pushLater(final StandInServer server, final int userId, final int cid, final String body) {
		Thread later = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
				server.push(userId, MID, cid, cid, body, false);
			}
		}, "standin-school-" + cid);
		later.setDaemon(true);
		later.start();
	}
}
