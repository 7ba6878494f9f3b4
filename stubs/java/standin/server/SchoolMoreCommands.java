/*
 * STAND-IN SERVER part: the school commands (0x81/*) of roll call, exams, diary, footprints,
 * milestones, the class mail list and campus news, over SchoolData.
 * Roll call: 51 (teacher of the class) pushes 52 {i pupil, y, p teacher's phone, v} to the
 * pupils' parents: with no "a", y 2 (arrived) for the whole class; else y 1 (not arrived) for the
 * listed pupils. Mail list: 53 pupils {i,n,c,ps parents}, 54 teachers, 48 a user's base info.
 * Footprints (37 add, 38 list, 40 delete), milestones (41, 42, 44) and notes (55 add, 56 list,
 * 57 detail, 58 delete) are kept per user; a parent may also list and keep the milestones and
 * footprints of a child. 38 and 42 answer with status 0 (38 with the count) and send the page as
 * push 39 / 43 (not acked) a moment later, since the 42 reply clears the client's table (an
 * empty footprint page is not pushed: the client reloads on a count of 0).
 * Exams come from the school settings (SchoolData.settings):
 *   exam.<id>=<class id>,<name>[,<yyyy-MM-dd>]
 *   exam.<id>.<pupil account>=<score>  or  <subject>:<score>,<subject>:<score>,...
 * With subjects an exam has flag 2 (its subjects have the ids <exam id>/<subject>, flag 3), else
 * flag 1. 62 lists a class's exams, 66 an exam's subjects and last its total (总分, the exam's id,
 * flag 4), 67 the results (a teacher sees every pupil, others their children or themselves), 64
 * (teacher) publishes them: push 65 {i,t,fl,sr,av,ss,v} to each pupil and the pupil's parents.
 * Campus news is what the school's teachers (its accounts) publish: each stored notice (type 2,
 * push 59), activity (type 1, push 18) and footprint of a teacher or pupil of the school (type 3,
 * push 60) becomes a campus entry {g,x,y,t,o,l,v} pushed to every member of the school, its link
 * "l" a data: page of its title and text; one with a picture is also a headline (type 4, push 61,
 * id + "h"). 19 and 20 list the entries by type.
 * Status: 6 no such class, exam or entry; 19 not a teacher (or member, or owner) for it.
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

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class SchoolMoreCommands implements StandInServer.Command {
	private static final int[] CIDS = {19, 20, 37, 38, 40, 41, 42, 44, 48, 51, 53, 54, 55, 56, 57, 58, 62, 64, 66, 67};
	private static final int MID = 0x81, NOT_FOUND = StandInServer.NO_ACCOUNT, NOT_ALLOWED = StandInServer.NOT_MEMBER;
	private static final String[] KEEP = {"t", "lc", "ad", "w", "f", "z"};

	/** Ids of exams (or exam/subject) whose results were published. */
	private final Set<String> published = new HashSet<String>();

	static void register(final StandInServer server) {
		SchoolMoreCommands commands = new SchoolMoreCommands();
		for (int cid : CIDS) {
			server.register(MID, cid, commands);
		}
		final SchoolData data = SchoolData.of(server);
		data.listen(new SchoolData.Listener() {
			public void added(String kind, Map<String, Object> entry) {
				pushCampus(server, data, kind, entry);
			}
		});
	}

	public Reply handle(StandInServer server, int userId, Request r) {
		SchoolData data = SchoolData.of(server);
		Map<String, Object> q = SchoolCommands.query(r);
		synchronized (data) {
			switch (r.cid) {
				case 51:
					return callRoll(server, data, userId, q);
				case 53:
				case 54:
					return mailList(data, userId, r.cid, q);
				case 48: {
					Users.User u = server.users().byId((int) num(q.get("i")));
					return u == null ? new Reply(NOT_FOUND, "") : ok(obj("i", u.id, "n", u.nick, "p", u.name,
							"hd", "1".equals(u.head) ? 1 : 0, "sx", u.sex, "sg", u.signature));
				}
				case 37:
				case 41:
				case 55:
					return add(data, userId, r.cid, q);
				case 38:
				case 42:
				case 56:
					return list(server, data, userId, r.cid, q);
				case 40:
				case 44:
				case 57:
				case 58:
					return entry(data, userId, r.cid, q);
				case 19:
				case 20:
					return campus(data, userId, r.cid, q);
				default:
					return exams(server, data, userId, r.cid, q);
			}
		}
	}

	// ---- roll call and mail list

	private Reply callRoll(StandInServer server, SchoolData data, int userId, Map<String, Object> q) {
		Clazz c = data.clazz(q.get("c"));
		Reply refused = SchoolCommands.notTeacher(data, userId, c);
		if (refused != null) {
			return refused;
		}
		Object listed = q.get("a");
		String phone = str(q.get("p"));
		if (phone == null || phone.isEmpty()) {
			phone = data.account(userId);
		}
		for (String pupil : c.pupils) {
			int id = data.id(pupil);
			boolean absent = listed instanceof List && ids((List<?>) listed).contains(id);
			if (id != 0 && (listed == null || absent)) {
				String body = json(obj("i", id, "y", absent ? 1 : 2, "p", phone, "v", data.now()));
				for (int parent : data.parentsOf(id)) {
					server.push(parent, MID, 52, body);
				}
			}
		}
		return new Reply(StandInServer.OK, "");
	}

	private static Set<Integer> ids(List<?> list) {
		Set<Integer> ids = new HashSet<Integer>();
		for (Object o : list) {
			ids.add((int) num(o));
		}
		return ids;
	}

	/** 53 pupils with their parents, 54 teachers, of a class the caller is in. */
	private Reply mailList(SchoolData data, int userId, int cid, Map<String, Object> q) {
		Clazz c = data.clazz(q.get("c"));
		if (c == null) {
			return new Reply(NOT_FOUND, "");
		}
		if (!data.inClass(userId, c)) {
			return new Reply(NOT_ALLOWED, "");
		}
		List<Object> list = new ArrayList<Object>();
		if (cid == 54) {
			for (int id : data.teachers(c)) {
				list.add(obj("i", id, "c", c.id));
			}
		} else {
			for (String pupil : c.pupils) {
				int id = data.id(pupil);
				if (id != 0) {
					list.add(obj("i", id, "n", data.nick(id), "c", c.id, "ps", new ArrayList<Object>(data.parentsOf(id))));
				}
			}
		}
		return ok(obj("c", c.id, "a", list));
	}

	// ---- footprints, milestones and notes, kept per user

	private static String kind(int cid) {
		return cid >= 37 && cid <= 40 ? "foot" : cid >= 41 && cid <= 44 ? "mile" : "note";
	}

	/** The caller may keep entries of owner: the caller's own, or a child's. */
	private static boolean mayKeep(SchoolData data, int userId, int owner) {
		if (owner == userId) {
			return true;
		}
		for (Clazz c : data.classesOf(userId)) {
			if (data.children(userId, c).contains(owner)) {
				return true;
			}
		}
		return false;
	}

	private Reply add(SchoolData data, int userId, int cid, Map<String, Object> q) {
		int owner = cid == 55 || q.get("i") == null ? userId : (int) num(q.get("i"));
		if (!mayKeep(data, userId, owner)) {
			return new Reply(NOT_ALLOWED, "");
		}
		Map<String, Object> e = data.add(kind(cid), "g", SchoolCommands.keep(q, KEEP), owner);
		return ok(obj("g", e.get("g"), "v", e.get("v")));
	}

	private Reply list(StandInServer server, SchoolData data, int userId, int cid, Map<String, Object> q) {
		int owner = cid == 56 || q.get("i") == null ? userId : (int) num(q.get("i"));
		if (!mayKeep(data, userId, owner)) {
			return new Reply(NOT_ALLOWED, "");
		}
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : data.entries(kind(cid))) {
			if (num(e.get("i")) == owner) {
				mine.add(e);
			}
		}
		List<Map<String, Object>> items = page(mine, (int) num(q.get("y")), num(q.get("v")));
		if (cid == 56) {
			return ok(obj("a", items));
		}
		if (cid == 42 || !items.isEmpty()) { // an empty footprint page is told by its count alone
			SchoolCommands.pushLater(server, userId, cid == 38 ? 39 : 43, json(obj("a", items)));
		}
		return cid == 38 ? ok(obj("ct", items.size())) : new Reply(StandInServer.OK, "");
	}

	/** 40, 44, 58 delete and 57 show an entry the caller may keep. */
	private Reply entry(SchoolData data, int userId, int cid, Map<String, Object> q) {
		Map<String, Object> e = data.find(kind(cid), "g", q.get("g"));
		if (e == null) {
			return new Reply(NOT_FOUND, "");
		}
		if (!mayKeep(data, userId, (int) num(e.get("i")))) {
			return new Reply(NOT_ALLOWED, "");
		}
		if (cid == 57) {
			return ok(e);
		}
		data.entries(kind(cid)).remove(e);
		return new Reply(StandInServer.OK, "");
	}

	// ---- campus news

	/** The school of a stored entry as campus news, or null when it is none. */
	private static String campusSchool(SchoolData data, String kind, Map<String, Object> e) {
		if (kind.equals("notice") || kind.equals("active")) {
			Clazz c = data.clazz(e.get("c"));
			return c == null ? null : c.schoolId;
		}
		if (kind.equals("foot")) {
			int owner = (int) num(e.get("i"));
			for (Clazz c : data.classesOf(owner)) {
				if (data.teaches(owner, c) || data.isPupil(owner, c)) {
					return c.schoolId;
				}
			}
		}
		return null;
	}

	/** Campus entries of a stored entry: its type's entry, and a headline when it has a picture. */
	private static List<Map<String, Object>> campusEntries(SchoolData data, String kind, Map<String, Object> e) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String school = campusSchool(data, kind, e);
		if (school == null) {
			return list;
		}
		int type = kind.equals("active") ? 1 : kind.equals("notice") ? 2 : 3;
		String title = str(e.get("t"));
		if (title == null || title.isEmpty()) {
			title = str(e.get("w"));
		}
		String picture = null;
		if (e.get("z") instanceof List) {
			for (Object file : (List<?>) e.get("z")) {
				if (file instanceof Map && num(((Map<?, ?>) file).get("y")) == 1 && picture == null) {
					picture = str(((Map<?, ?>) file).get("q"));
				}
			}
		}
		String text = e.get("w") == null ? "" : str(e.get("w"));
		String page = "<html><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
		String link = "data:text/html;charset=utf-8;base64," + Base64.getEncoder().encodeToString(page.getBytes(StandardCharsets.UTF_8));
		list.add(obj("g", e.get("g"), "x", school, "y", type, "t", title, "o", picture, "l", link, "v", e.get("v")));
		if (picture != null) {
			list.add(obj("g", e.get("g") + "h", "x", school, "y", 4, "t", title, "o", picture, "l", link, "v", e.get("v")));
		}
		return list;
	}

	private static void pushCampus(StandInServer server, SchoolData data, String kind, Map<String, Object> e) {
		List<Map<String, Object>> entries = campusEntries(data, kind, e);
		if (entries.isEmpty()) {
			return;
		}
		Set<Integer> members = new LinkedHashSet<Integer>();
		SchoolData.School school = data.school(entries.get(0).get("x"));
		for (Clazz c : school == null ? new ArrayList<Clazz>() : school.classes) {
			members.addAll(data.members(c));
		}
		for (Map<String, Object> entry : entries) {
			int type = (int) num(entry.get("y"));
			int cid = type == 1 ? 18 : type == 2 ? 59 : type == 3 ? 60 : 61;
			for (int member : members) {
				server.push(member, MID, cid, json(entry));
			}
		}
	}

	/** 19 a page (10) of a type's entries by "u" and "v", 20 the newest 10; of school "x". */
	private Reply campus(SchoolData data, int userId, int cid, Map<String, Object> q) {
		SchoolData.School school = data.school(q.get("x"));
		if (school == null) {
			return new Reply(NOT_FOUND, "");
		}
		int type = (int) num(q.get("y"));
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (String kind : new String[] {"notice", "active", "foot"}) {
			for (Map<String, Object> e : data.entries(kind)) {
				for (Map<String, Object> entry : campusEntries(data, kind, e)) {
					if (school.id.equals(entry.get("x")) && num(entry.get("y")) == type) {
						all.add(entry);
					}
				}
			}
		}
		Collections.sort(all, new java.util.Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(num(a.get("v")), num(b.get("v")));
			}
		});
		List<Map<String, Object>> items = cid == 20 ? page(all, 2, 0) : page(all, (int) num(q.get("u")), num(q.get("v")));
		return ok(obj("x", school.id, "a", items.size() > 10 ? items.subList(0, 10) : items));
	}

	// ---- exams

	/** An exam of the settings: class, name, day, and scores by pupil account and subject. */
	private static class Exam {
		String id, classId, name;
		long time;
		final Map<String, Map<String, Double>> scores = new TreeMap<String, Map<String, Double>>();
		final List<String> subjects = new ArrayList<String>();

		int flag() {
			return subjects.isEmpty() ? 1 : 2;
		}
	}

	private static Map<String, Exam> exams(SchoolData data) {
		Map<String, Exam> exams = new LinkedHashMap<String, Exam>();
		for (String key : new TreeMap<Object, Object>(data.settings).keySet().toArray(new String[0])) {
			String[] k = key.split("\\.", 3);
			if (!k[0].equals("exam") || k.length < 2) {
				continue;
			}
			Exam exam = exams.get(k[1]);
			if (exam == null) {
				exams.put(k[1], exam = new Exam());
				exam.id = k[1];
			}
			String value = data.settings.getProperty(key).trim();
			if (k.length == 2) {
				String[] v = value.split(",");
				exam.classId = v[0].trim();
				exam.name = v.length > 1 ? v[1].trim() : exam.id;
				try {
					exam.time = v.length > 2 ? new SimpleDateFormat("yyyy-MM-dd").parse(v[2].trim()).getTime() : 1;
				} catch (ParseException e) {
					exam.time = 1;
				}
			} else {
				Map<String, Double> mine = new LinkedHashMap<String, Double>();
				for (String item : value.split(",")) {
					String[] s = item.split(":", 2);
					if (s.length == 2 && !exam.subjects.contains(s[0].trim())) {
						exam.subjects.add(s[0].trim());
					}
					mine.put(s.length == 2 ? s[0].trim() : "", Double.valueOf(s[s.length - 1].trim()));
				}
				exam.scores.put(k[2], mine);
			}
		}
		return exams;
	}

	private Map<String, Object> examJson(Exam exam) {
		return obj("a", exam.id, "c", exam.classId, "t", exam.name, "fl", exam.flag(),
				"st", published.contains(exam.id) ? 1 : 0, "v", exam.time, "cv", exam.time);
	}

	/** A pupil's score in a subject ("" the whole exam), or null with none. */
	private static Double score(Exam exam, String pupil, String subject) {
		Map<String, Double> mine = exam.scores.get(pupil);
		if (mine == null) {
			return null;
		}
		if (!subject.isEmpty() || exam.subjects.isEmpty()) {
			return mine.get(subject);
		}
		double sum = 0;
		for (double s : mine.values()) {
			sum += s;
		}
		return sum;
	}

	/** 1 + the number of pupils with a higher score. */
	private static int rank(Exam exam, String pupil, String subject) {
		int rank = 1;
		double mine = score(exam, pupil, subject);
		for (String other : exam.scores.keySet()) {
			Double s = score(exam, other, subject);
			if (s != null && s > mine) {
				rank++;
			}
		}
		return rank;
	}

	/** The result object of a pupil: for the whole exam with subject scores, else one subject's. */
	private static Map<String, Object> result(SchoolData data, Exam exam, String pupil, String subject) {
		int id = data.id(pupil);
		Map<String, Object> o = obj("i", id, "n", data.nick(id), "sr", score(exam, pupil, subject),
				"rk", rank(exam, pupil, subject));
		if (subject.isEmpty() && !exam.subjects.isEmpty()) {
			List<Object> ss = new ArrayList<Object>();
			for (String s : exam.subjects) {
				if (score(exam, pupil, s) != null) {
					ss.add(obj("t", s, "sr", score(exam, pupil, s), "rk", rank(exam, pupil, s)));
				}
			}
			o.put("ss", ss);
		}
		return o;
	}

	private Reply exams(StandInServer server, SchoolData data, int userId, int cid, Map<String, Object> q) {
		Map<String, Exam> exams = exams(data);
		if (cid == 62) {
			Clazz c = data.clazz(q.get("c"));
			if (c == null) {
				return new Reply(NOT_FOUND, "");
			}
			if (!data.inClass(userId, c)) {
				return new Reply(NOT_ALLOWED, "");
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Exam exam : exams.values()) {
				if (c.id.equals(exam.classId)) {
					list.add(examJson(exam));
				}
			}
			return ok(obj("a", page(list, (int) num(q.get("u")), num(q.get("v")))));
		}
		String id = str(q.get("a"));
		String[] parts = id == null ? new String[] {""} : id.split("/", 2);
		Exam exam = exams.get(parts[0]);
		String subject = parts.length > 1 ? parts[1] : "";
		Clazz c = exam == null ? null : data.clazz(exam.classId);
		if (c == null || (!subject.isEmpty() && !exam.subjects.contains(subject))) {
			return new Reply(NOT_FOUND, "");
		}
		if (!data.inClass(userId, c) || (cid == 64 && !data.teaches(userId, c))) {
			return new Reply(NOT_ALLOWED, "");
		}
		List<Object> list = new ArrayList<Object>();
		if (cid == 66) {
			for (String s : exam.subjects) {
				list.add(obj("a", exam.id + "/" + s, "t", s, "fl", 3));
			}
			list.add(obj("a", exam.id, "t", "总分", "fl", 4));
			return ok(obj("a", list));
		}
		List<Integer> mine = new ArrayList<Integer>();
		for (Clazz each : data.classesOf(userId)) {
			mine.addAll(data.children(userId, each));
		}
		mine.add(userId);
		double sum = 0;
		int count = 0;
		for (String pupil : exam.scores.keySet()) {
			if (score(exam, pupil, subject) != null) {
				sum += score(exam, pupil, subject);
				count++;
				if (cid == 67 && (data.teaches(userId, c) || mine.contains(data.id(pupil)))) {
					list.add(result(data, exam, pupil, subject));
				}
			}
		}
		if (cid == 67) {
			return ok(obj("a", list));
		}
		// 64: every pupil with a result, and the pupil's parents, get it as push 65
		published.add(id);
		String name = subject.isEmpty() ? exam.name : exam.name + " " + subject;
		for (String pupil : exam.scores.keySet()) {
			int pupilId = data.id(pupil);
			if (pupilId == 0 || score(exam, pupil, subject) == null) {
				continue;
			}
			Map<String, Object> r = result(data, exam, pupil, subject);
			String body = json(obj("i", pupilId, "t", name, "fl", subject.isEmpty() ? exam.flag() : 1, "sr", r.get("sr"),
					"av", count == 0 ? 0 : sum / count, "ss", r.get("ss"), "v", data.now()));
			server.push(pupilId, MID, 65, body);
			for (int parent : data.parentsOf(pupilId)) {
				server.push(parent, MID, 65, body);
			}
		}
		return new Reply(StandInServer.OK, "");
	}
}
