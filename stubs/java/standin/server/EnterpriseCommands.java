/*
 * STAND-IN SERVER part: the enterprise, department, attendance and approval commands (33/*).
 *
 * No client command creates an enterprise, so enterprises come from settings, read from
 * -Dstandin.enterprise (default target/standin/enterprise.properties) or from load(text):
 *   enterprise.<id>=<name>
 *   enterprise.<id>.point=<longitude>,<latitude>   the punching point (default 0,0)
 *   enterprise.<id>.manager=<account>              may authenticate (33/38) to manage departments
 *   enterprise.<id>.members=<account>,...          members outside any department
 *   enterprise.<id>.hours=<HH:mm>-<HH:mm>          working hours (default 09:00-18:00)
 * Everything else is kept in memory as clients send it:
 * - departments and their employees (33/34-37, with a key from 33/38), listed by 33/4, 33/33, 33/40;
 *   their version is the time of the last change;
 * - punches (33/15, and 33/29 with the client's time), summarised per member and day: the first
 *   on-work and the last off-work punch; status 0 normal, 1 late (on-work after the start or
 *   missing), 2 left early (off-work before the end), 3 both, 4 no punch that day; each punch
 *   type once a day (61). Day and month lists (16-19) carry times as epoch seconds;
 * - requests for approval (33/20): pushed to the approver (21), handled by the approver (22) and
 *   pushed back to the requester (23); 33/31 gives their details, and the reply to the login
 *   report (33/1) is followed by push 30 with the approver's open requests, which the client
 *   cleared when it sent the report.
 * Replies leave after LATENCY ms, as over a network: the client keeps a request's callback only
 * after the send returns, so an instant reply on the loopback could arrive before it.
 * Status codes: 4 bad body, 6 no such user, 8 wrong account or password, 50 not a member or
 * manager, 52 no such enterprise, department or request, 61 already punched.
 */
package standin.server;

import static standin.server.SchoolData.json;
import static standin.server.SchoolData.num;
import static standin.server.SchoolData.obj;
import static standin.server.SchoolData.ok;
import static standin.server.SchoolData.str;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Request;
import standin.server.Users.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;

public class EnterpriseCommands implements StandInServer.Command {
	static final int BAD_BODY = 4, NO_USER = 6, WRONG = 8, NO_RIGHT = 50, NOT_EXIST = 52, PUNCHED = 61;
	private static final int PAGE = 20, LATENCY = 30;
	private static final int[] CIDS = {1, 4, 15, 16, 17, 18, 19, 20, 22, 29, 31, 33, 34, 35, 36, 37, 38, 39, 40};
	private static final Map<StandInServer, EnterpriseCommands> ALL = new WeakHashMap<StandInServer, EnterpriseCommands>();

	static class Enterprise {
		final String id;
		String name = "", manager = "";
		double longitude, latitude;
		int start = 9 * 60, end = 18 * 60;
		final Set<String> members = new LinkedHashSet<String>();
		final Map<String, Department> departments = new LinkedHashMap<String, Department>();
		final Set<String> keys = new HashSet<String>();
		long version;

		Enterprise(String id) {
			this.id = id;
		}
	}

	static class Department {
		final String id, name;
		final Set<Integer> employees = new LinkedHashSet<Integer>();

		Department(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** One punch: who, when (ms), the day yyyyMMdd, the type (1 on, 2 off). */
	static class Punch {
		String enterprise;
		int user, day, type;
		long time;
	}

	static class Demand {
		String id, enterprise, desc;
		int type, originator, handler, result;
		long launched, handled;
		List<Object> attachs;
	}

	private final StandInServer server;
	private final Map<String, Enterprise> enterprises = new LinkedHashMap<String, Enterprise>();
	private final List<Punch> punches = new ArrayList<Punch>();
	private final Map<String, Demand> demands = new LinkedHashMap<String, Demand>();
	private int nextId = 1;

	private EnterpriseCommands(StandInServer server) {
		this.server = server;
	}

	static void register(StandInServer server) {
		EnterpriseCommands commands = of(server);
		for (int cid : CIDS) {
			server.register(33, cid, commands);
		}
	}

	/** The enterprise data of a server, read from the settings file on first use. */
	public static synchronized EnterpriseCommands of(StandInServer server) {
		EnterpriseCommands data = ALL.get(server);
		if (data == null) {
			data = new EnterpriseCommands(server);
			ALL.put(server, data);
			Properties p = SchoolData.readSettings("standin.enterprise", "target/standin/enterprise.properties",
					"enterprise");
			if (p != null) {
				data.load(p);
			}
		}
		return data;
	}

	public void load(String text) {
		load(SchoolData.properties(text));
	}

	public synchronized void load(Properties p) {
		for (String key : p.stringPropertyNames()) {
			String[] k = key.split("\\.");
			String value = p.getProperty(key).trim();
			if (!k[0].equals("enterprise") || k.length < 2) {
				continue;
			}
			Enterprise e = enterprises.get(k[1]);
			if (e == null) {
				enterprises.put(k[1], e = new Enterprise(k[1]));
			}
			String field = k.length > 2 ? k[2] : "";
			if (field.isEmpty()) {
				e.name = value;
			} else if (field.equals("point")) {
				String[] v = value.split(",");
				e.longitude = Double.parseDouble(v[0].trim());
				e.latitude = Double.parseDouble(v[1].trim());
			} else if (field.equals("manager")) {
				e.manager = value;
			} else if (field.equals("members")) {
				for (String m : value.split(",")) {
					e.members.add(m.trim());
				}
			} else if (field.equals("hours")) {
				String[] v = value.split("-");
				e.start = minutes(v[0]);
				e.end = minutes(v[1]);
			}
		}
	}

	private static int minutes(String hhmm) {
		String[] v = hhmm.trim().split(":");
		return Integer.parseInt(v[0]) * 60 + Integer.parseInt(v[1]);
	}

	public Reply handle(StandInServer server, int userId, Request r) {
		try {
			Thread.sleep(LATENCY);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Map<String, Object> body = SchoolData.parse(r.body);
		if (body == null) {
			return new Reply(BAD_BODY, "");
		}
		synchronized (this) {
			User me = server.users().byId(userId);
			if (r.cid == 1 || r.cid == 39) {
				return report(me, r.cid);
			}
			if (r.cid == 31) {
				return details(userId, body);
			}
			Enterprise e = enterprises.get(str(body.get("e")));
			if (e == null) {
				return new Reply(NOT_EXIST, "");
			}
			if (r.cid == 38) {
				return auth(e, body);
			}
			if (!isMember(e, me)) {
				return new Reply(NO_RIGHT, "");
			}
			switch (r.cid) {
				case 4:
				case 40:
					return ok(obj("t", e.version, "e", e.id, "d", departments(e)));
				case 33:
					Department d = e.departments.get(str(body.get("d")));
					return d == null ? new Reply(NOT_EXIST, "") : ok(obj("u", ids(d.employees)));
				case 34:
				case 35:
				case 36:
				case 37:
					return manage(e, r.cid, body);
				case 15:
				case 29:
					return punch(e, userId, r.cid, body);
				case 16:
				case 17:
				case 18:
				case 19:
					return attendance(e, r.cid, body);
				case 20:
					return demand(e, userId, body);
				default:
					return handleDemand(e, userId, body);
			}
		}
	}

	/** 33/1: the user's enterprise ids and the first one's point; 33/39: the user's enterprises. */
	private Reply report(User me, int cid) {
		List<Object> list = new ArrayList<Object>();
		StringBuilder ids = new StringBuilder();
		Enterprise first = null;
		for (Enterprise e : enterprises.values()) {
			if (isMember(e, me)) {
				User manager = server.users().byName(e.manager);
				list.add(obj("e", e.id, "n", e.name, "g", e.longitude, "l", e.latitude, "j",
						manager == null ? 0 : manager.id));
				ids.append(ids.length() == 0 ? "" : ",").append(e.id);
				first = first == null ? e : first;
			}
		}
		if (first == null) {
			return new Reply(StandInServer.OK, "");
		}
		if (cid == 39) {
			return ok(obj("a", list));
		}
		List<Object> open = new ArrayList<Object>();
		for (Demand d : demands.values()) {
			if (d.handler == me.id && d.result == 0) {
				open.add(d.id);
			}
		}
		if (!open.isEmpty()) {
			server.push(me.id, 33, 30, 30, json(obj("m", open)), false);
		}
		return ok(obj("e", ids.toString(), "g", first.longitude, "l", first.latitude));
	}

	/** 33/38: the manager's account and md5 password give a key for managing departments. */
	private Reply auth(Enterprise e, Map<String, Object> body) {
		String name = str(body.get("n"));
		User u = server.users().byName(name);
		if (u == null) {
			u = server.users().byId(String.valueOf(name));
		}
		if (u == null || !u.pwd.equals(str(body.get("w"))) || !u.name.equals(e.manager)) {
			return new Reply(WRONG, "");
		}
		String key = server.newKey();
		e.keys.add(key);
		return ok(obj("k", key, "e", e.id));
	}

	/** 33/34 add and 33/36 delete a department, 33/35 add and 33/37 delete an employee. */
	private Reply manage(Enterprise e, int cid, Map<String, Object> body) {
		if (!e.keys.contains(str(body.get("k")))) {
			return new Reply(WRONG, "");
		}
		String name = str(body.get("n"));
		if (cid == 34) {
			if (name == null || name.trim().isEmpty()) {
				return new Reply(BAD_BODY, "");
			}
			Department d = new Department("d" + nextId++, name.trim());
			e.departments.put(d.id, d);
			changed(e);
			return ok(obj("d", d.id, "n", d.name));
		}
		Department d = e.departments.get(str(body.get("d")));
		if (d == null) {
			return new Reply(NOT_EXIST, "");
		}
		if (cid == 36) {
			e.departments.remove(d.id);
			changed(e);
			return ok(obj("e", e.id, "d", d.id));
		}
		int employee = (int) num(body.get("i"));
		if (cid == 35 && server.users().byId(employee) == null) {
			return new Reply(NO_USER, "");
		}
		boolean done = cid == 35 ? d.employees.add(employee) : d.employees.remove(employee);
		if (done) {
			changed(e);
		}
		return ok(obj("e", e.id, "d", d.id, "i", employee));
	}

	private static void changed(Enterprise e) {
		e.version = Math.max(System.currentTimeMillis(), e.version + 1);
	}

	/** 33/15 a punch now; 33/29 a punch at the client's time "f" (ms). */
	private Reply punch(Enterprise e, int userId, int cid, Map<String, Object> body) {
		int type = (int) num(body.get("c"));
		if (type != 1 && type != 2) {
			return new Reply(BAD_BODY, "");
		}
		Punch p = new Punch();
		p.enterprise = e.id;
		p.user = userId;
		p.type = type;
		p.time = cid == 29 && num(body.get("f")) > 0 ? num(body.get("f")) : System.currentTimeMillis();
		p.day = day(p.time);
		for (Punch old : punches) {
			if (old.enterprise.equals(e.id) && old.user == userId && old.day == p.day && old.type == type) {
				return new Reply(PUNCHED, "");
			}
		}
		punches.add(p);
		int minute = minuteOfDay(p.time);
		int status = type == 1 ? (minute > e.start ? 1 : 0) : (minute < e.end ? 2 : 0);
		return ok(obj("a", "p" + punches.size(), "t", p.time, "s", status));
	}

	/**
	 * 16 the day of every member ("i" asks, page "p"); 17 the days of user "i" in month "m"
	 * (yyyyMM), or only day "d" of it when not 0; 18 the month "d" (yyyyMM) counts of user "i",
	 * or of every member when "i" is 0 (page "p"); 19 the days of user "i" in month "d" with
	 * status "c".
	 */
	private Reply attendance(Enterprise e, int cid, Map<String, Object> body) {
		int user = (int) num(body.get("i"));
		List<Object> list = new ArrayList<Object>();
		if (cid == 16) {
			int today = day(System.currentTimeMillis());
			for (int member : members(e)) {
				list.add(record(e, member, today));
			}
			return ok(obj("a", page(list, (int) num(body.get("p")))));
		}
		String month = cid == 17 ? str(body.get("m")) : str(body.get("d"));
		int day = cid == 17 ? (int) num(body.get("d")) : 0;
		if (cid == 18) {
			for (int member : user == 0 ? members(e) : java.util.Collections.singletonList(user)) {
				int[] counts = new int[4];
				for (int d : days(e, member, month)) {
					int s = (Integer) record(e, member, d).get("s");
					counts[0]++;
					counts[1] += s == 0 ? 1 : 0;
					counts[2] += s & 1;
					counts[3] += (s & 2) >> 1;
				}
				list.add(obj("i", member, "a", counts[0], "b", counts[1], "c", counts[2], "d", counts[3]));
			}
			return ok(obj("a", page(list, (int) num(body.get("p")))));
		}
		for (int d : days(e, user, month)) {
			Map<String, Object> record = record(e, user, d);
			if ((cid == 17 && (day == 0 || day == d % 100))
					|| (cid == 19 && num(body.get("c")) == (Integer) record.get("s"))) {
				list.add(record);
			}
		}
		return ok(obj("a", cid == 17 ? page(list, (int) num(body.get("p"))) : list));
	}

	/** The day record of a member: "i", on-work "k" and off-work "x" (epoch seconds), status "s". */
	private Map<String, Object> record(Enterprise e, int user, int day) {
		Punch on = null, off = null;
		for (Punch p : punches) {
			if (p.enterprise.equals(e.id) && p.user == user && p.day == day) {
				if (p.type == 1) {
					on = p;
				} else {
					off = p;
				}
			}
		}
		Map<String, Object> record = obj("i", user);
		if (on == null && off == null) {
			record.put("s", 4);
			return record;
		}
		int status = on == null || minuteOfDay(on.time) > e.start ? 1 : 0;
		if (off != null && minuteOfDay(off.time) < e.end) {
			status |= 2;
		}
		if (on != null) {
			record.put("k", on.time / 1000);
		}
		if (off != null) {
			record.put("x", off.time / 1000);
		}
		record.put("s", status);
		return record;
	}

	/** The days (yyyyMMdd) of the month (yyyyMM, or MM of this year) on which the user punched. */
	private List<Integer> days(Enterprise e, int user, String month) {
		String m = month == null ? "" : month.trim();
		if (m.length() <= 2) {
			m = new SimpleDateFormat("yyyy").format(new Date()) + (m.length() == 1 ? "0" : "") + m;
		}
		Set<Integer> days = new java.util.TreeSet<Integer>();
		for (Punch p : punches) {
			if (p.enterprise.equals(e.id) && p.user == user && String.valueOf(p.day / 100).equals(m)) {
				days.add(p.day);
			}
		}
		return new ArrayList<Integer>(days);
	}

	private static List<Object> page(List<Object> list, int page) {
		int from = Math.max(page - 1, 0) * PAGE;
		return new ArrayList<Object>(list.subList(Math.min(from, list.size()), Math.min(from + PAGE, list.size())));
	}

	/** 33/20: a request to the approver "h", who must be a member; pushed to the approver (21). */
	@SuppressWarnings("unchecked")
	private Reply demand(Enterprise e, int userId, Map<String, Object> body) {
		int handler = (int) num(body.get("h"));
		if (handler == 0 || handler == userId) {
			return new Reply(BAD_BODY, "");
		}
		if (!isMember(e, server.users().byId(handler))) {
			return new Reply(NO_RIGHT, "");
		}
		Demand d = new Demand();
		d.id = "m" + nextId++;
		d.enterprise = e.id;
		d.type = (int) num(body.get("y"));
		d.desc = str(body.get("c"));
		d.originator = userId;
		d.handler = handler;
		d.launched = System.currentTimeMillis();
		d.attachs = body.get("z") instanceof List ? (List<Object>) body.get("z") : new ArrayList<Object>();
		demands.put(d.id, d);
		server.push(handler, 33, 21, json(fields(d)));
		return ok(obj("m", d.id, "v", d.launched));
	}

	/** 33/22: the approver's result "r" (1 agree, 2 reject, 3 send back), pushed to the requester (23). */
	private Reply handleDemand(Enterprise e, int userId, Map<String, Object> body) {
		Demand d = demands.get(str(body.get("m")));
		int result = (int) num(body.get("r"));
		if (d == null || !d.enterprise.equals(e.id)) {
			return new Reply(NOT_EXIST, "");
		}
		if (d.handler != userId) {
			return new Reply(NO_RIGHT, "");
		}
		if (result < 1 || result > 3) {
			return new Reply(BAD_BODY, "");
		}
		d.result = result;
		d.handled = System.currentTimeMillis();
		Map<String, Object> pushed = fields(d);
		pushed.put("w", d.handled);
		server.push(d.originator, 33, 23, json(pushed));
		return ok(obj("e", e.id, "m", d.id, "r", result));
	}

	/** 33/31: the details of the listed requests that the user launched or is to approve. */
	private Reply details(int userId, Map<String, Object> body) {
		List<Object> list = new ArrayList<Object>();
		Object ids = body.get("m");
		if (ids instanceof List) {
			for (Object id : (List<?>) ids) {
				Demand d = demands.get(str(id));
				if (d != null && (d.originator == userId || d.handler == userId)) {
					list.add(fields(d));
				}
			}
		}
		return ok(obj("a", list));
	}

	private static Map<String, Object> fields(Demand d) {
		return obj("m", d.id, "e", d.enterprise, "y", d.type, "c", d.desc, "o", d.originator, "h", d.handler,
				"v", d.launched, "r", d.result, "z", d.attachs);
	}

	private boolean isMember(Enterprise e, User u) {
		return u != null && members(e).contains(u.id);
	}

	/** The manager, the listed members and every department's employees, by user id. */
	private Set<Integer> members(Enterprise e) {
		Set<Integer> ids = new LinkedHashSet<Integer>();
		List<String> names = new ArrayList<String>(e.members);
		names.add(0, e.manager);
		for (String name : names) {
			User u = server.users().byName(name);
			if (u != null) {
				ids.add(u.id);
			}
		}
		for (Department d : e.departments.values()) {
			ids.addAll(d.employees);
		}
		return ids;
	}

	private static List<Object> departments(Enterprise e) {
		List<Object> list = new ArrayList<Object>();
		for (Department d : e.departments.values()) {
			list.add(obj("d", d.id, "n", d.name, "u", ids(d.employees)));
		}
		return list;
	}

	private static List<Object> ids(Set<Integer> users) {
		List<Object> list = new ArrayList<Object>();
		for (int id : users) {
			list.add(obj("i", id));
		}
		return list;
	}

	private static int day(long time) {
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date(time)));
	}

	private static int minuteOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}
}
