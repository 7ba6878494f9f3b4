/*
 * STAND-IN SERVER part: the school data of the stand-in server, shared by SchoolCommands and
 * SchoolMoreCommands. The school's own data, which no screen creates, comes from a settings file
 * (-Dstandin.school, default target/standin/school.properties) or from load(text):
 *   school.<id>=<name>
 *   class.<id>=<school id>,<name>
 *   class.<id>.subjects=<subject>,...
 *   class.<id>.teachers=<account>,...        accounts that teach the class
 *   class.<id>.pupils=<account>[:<nick>],... pupils; a pupil with no account gets one (no password)
 *   parent.<account>=<pupil account>,...     the parent's children
 * Accounts are named as they log in and are looked up at each request, so they may register
 * later. What the app publishes (notices, homework, comments, times, activities, ...) is kept in
 * memory as JSON objects with the keys of the app's SchoolPackge, by kind (entries(kind)).
 * Bodies are read and written with the small JSON reader/writer below (no org.json off Android),
 * which the other command files of the stand-in server use too, with ok(body) for their replies.
 */
package standin.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;

public class SchoolData {

	/** A school. */
	public static class School {
		public final String id;
		public String name = "";
		public final List<Clazz> classes = new ArrayList<Clazz>();

		School(String id) {
			this.id = id;
		}
	}

	/** A class of a school: its subjects, teacher and pupil accounts (by name). */
	public static class Clazz {
		public final String id;
		public String schoolId = "", name = "";
		public final List<String> subjects = new ArrayList<String>();
		public final Set<String> teachers = new LinkedHashSet<String>();
		public final Set<String> pupils = new LinkedHashSet<String>();

		Clazz(String id) {
			this.id = id;
		}
	}

	private static final Map<StandInServer, SchoolData> ALL = new WeakHashMap<StandInServer, SchoolData>();

	private final Users users;
	private final Map<String, School> schools = new LinkedHashMap<String, School>();
	private final Map<String, Clazz> classes = new LinkedHashMap<String, Clazz>();
	/** parent account -> pupil accounts. */
	private final Map<String, Set<String>> parents = new LinkedHashMap<String, Set<String>>();
	private final Map<String, List<Map<String, Object>>> entries = new LinkedHashMap<String, List<Map<String, Object>>>();
	private long lastTime;
	private int nextId = 1;
	/** All settings read so far, for parts that read keys of their own (school2: exam.*). */
	public final Properties settings = new Properties();
	private final List<Listener> listeners = new ArrayList<Listener>();

	/** Hears each entry that add stores (school2: campus news). */
	public interface Listener {
		void added(String kind, Map<String, Object> entry);
	}

	public synchronized void listen(Listener listener) {
		listeners.add(listener);
	}

	private SchoolData(Users users) {
		this.users = users;
	}

	/** The school data of a server, read from the settings file on first use. */
	public static synchronized SchoolData of(StandInServer server) {
		SchoolData data = ALL.get(server);
		if (data == null) {
			data = new SchoolData(server.users());
			ALL.put(server, data);
			Properties p = readSettings("standin.school", "target/standin/school.properties", "school");
			if (p != null) {
				data.load(p);
			}
		}
		return data;
	}

	/** The settings of the file a system property names (else path), or null with none or unread. */
	static Properties readSettings(String property, String path, String what) {
		File file = new File(System.getProperty(property, path));
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				Properties p = new Properties();
				p.load(new java.io.InputStreamReader(in, "UTF-8"));
				return p;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			System.out.println("standin: " + what + " settings not read: " + e);
			return null;
		}
	}

	/** Settings text (the file's format) as Properties. */
	static Properties properties(String text) {
		Properties p = new Properties();
		try {
			p.load(new StringReader(text));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		return p;
	}

	/** Adds the schools, classes and parents of settings text (the file's format). */
	public void load(String text) {
		load(properties(text));
	}

	public synchronized void load(Properties p) {
		settings.putAll(p);
		for (String key : p.stringPropertyNames()) {
			String[] k = key.split("\\.");
			String value = p.getProperty(key).trim();
			if (k.length == 2 && k[0].equals("school")) {
				school(k[1]).name = value;
			} else if (k.length == 2 && k[0].equals("class")) {
				String[] v = value.split(",", 2);
				Clazz c = clazz(k[1], true);
				c.schoolId = v[0].trim();
				c.name = v.length > 1 ? v[1].trim() : "";
				if (!school(c.schoolId).classes.contains(c)) {
					school(c.schoolId).classes.add(c);
				}
			} else if (k.length == 3 && k[0].equals("class")) {
				Clazz c = clazz(k[1], true);
				for (String item : list(value)) {
					if (k[2].equals("subjects")) {
						c.subjects.add(item);
					} else if (k[2].equals("teachers")) {
						c.teachers.add(item);
					} else if (k[2].equals("pupils")) {
						String[] pupil = item.split(":", 2);
						c.pupils.add(pupil[0]);
						users.create(pupil[0], "", pupil.length > 1 ? pupil[1] : pupil[0]);
					}
				}
			} else if (k.length == 2 && k[0].equals("parent")) {
				Set<String> children = parents.get(k[1]);
				if (children == null) {
					parents.put(k[1], children = new LinkedHashSet<String>());
				}
				children.addAll(list(value));
			}
		}
	}

	private School school(String id) {
		School s = schools.get(id);
		if (s == null) {
			schools.put(id, s = new School(id));
		}
		return s;
	}

	private Clazz clazz(String id, boolean create) {
		Clazz c = classes.get(id);
		if (c == null && create) {
			classes.put(id, c = new Clazz(id));
		}
		return c;
	}

	private static List<String> list(String value) {
		List<String> items = new ArrayList<String>();
		for (String item : value.split(",")) {
			if (!item.trim().isEmpty()) {
				items.add(item.trim());
			}
		}
		return items;
	}

	public synchronized School school(Object id) {
		return id == null ? null : schools.get(String.valueOf(id));
	}

	public synchronized Clazz clazz(Object id) {
		return id == null ? null : classes.get(String.valueOf(id));
	}

	/** The id of an account name, or 0 while it has no account. */
	public int id(String account) {
		Users.User u = users.byName(account);
		return u == null ? 0 : u.id;
	}

	/** The account name of a user id, or null. */
	public String account(int userId) {
		Users.User u = users.byId(userId);
		return u == null ? null : u.name;
	}

	/** The nickname of a user, or "". */
	public String nick(int userId) {
		Users.User u = users.byId(userId);
		return u == null ? "" : u.nick;
	}

	public synchronized boolean teaches(int userId, Clazz c) {
		return c != null && c.teachers.contains(account(userId));
	}

	public synchronized boolean isPupil(int userId, Clazz c) {
		return c != null && c.pupils.contains(account(userId));
	}

	/** Ids of the user's children in the class (empty when the user is no parent there). */
	public synchronized List<Integer> children(int userId, Clazz c) {
		List<Integer> ids = new ArrayList<Integer>();
		Set<String> mine = parents.get(account(userId));
		for (String pupil : c.pupils) {
			if (mine != null && mine.contains(pupil) && id(pupil) != 0) {
				ids.add(id(pupil));
			}
		}
		return ids;
	}

	/** Ids of the parents of a pupil. */
	public synchronized List<Integer> parentsOf(int pupilId) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Map.Entry<String, Set<String>> e : parents.entrySet()) {
			if (e.getValue().contains(account(pupilId)) && id(e.getKey()) != 0) {
				ids.add(id(e.getKey()));
			}
		}
		return ids;
	}

	/** True when the user teaches, learns in, or has a child in the class. */
	public synchronized boolean inClass(int userId, Clazz c) {
		return c != null && (teaches(userId, c) || isPupil(userId, c) || !children(userId, c).isEmpty());
	}

	/** The classes of a user (taught, learnt in, or with a child in them). */
	public synchronized List<Clazz> classesOf(int userId) {
		List<Clazz> list = new ArrayList<Clazz>();
		for (Clazz c : classes.values()) {
			if (inClass(userId, c)) {
				list.add(c);
			}
		}
		return list;
	}

	/** Ids of every member of a class with an account: teachers, pupils and their parents. */
	public synchronized Set<Integer> members(Clazz c) {
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (String t : c.teachers) {
			ids.add(id(t));
		}
		for (String pupil : c.pupils) {
			ids.add(id(pupil));
			ids.addAll(parentsOf(id(pupil)));
		}
		ids.remove(0);
		return ids;
	}

	/** Ids of the teachers of a class with an account. */
	public synchronized Set<Integer> teachers(Clazz c) {
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (String t : c.teachers) {
			ids.add(id(t));
		}
		ids.remove(0);
		return ids;
	}

	/** Role flags "teacher parent pupil", e.g. "110"; "" with no class at all. */
	public synchronized String role(int userId) {
		boolean teacher = false, parent = false, pupil = false;
		for (Clazz c : classes.values()) {
			teacher |= teaches(userId, c);
			parent |= !children(userId, c).isEmpty();
			pupil |= isPupil(userId, c);
		}
		return teacher || parent || pupil ? (teacher ? "1" : "0") + (parent ? "1" : "0") + (pupil ? "1" : "0") : "";
	}

	/** The class object {c,t,gi,s} as the user sees it, with the user's children "ch". */
	public synchronized Map<String, Object> classJson(Clazz c, int userId) {
		Map<String, Object> o = obj("c", c.id, "t", c.name, "gi", 0, "s", new ArrayList<Object>(c.subjects));
		o.put("ch", new ArrayList<Object>(children(userId, c)));
		return o;
	}

	/** The user object U {i,j,n,hd,p,a:[school {x,t,a:[class]}]} of 0x81/1 and 16. */
	public synchronized Map<String, Object> userJson(int userId) {
		Users.User u = users.byId(userId);
		Map<String, Object> o = obj("i", userId, "n", u == null ? "" : u.nick, "p", u == null ? "" : u.name,
				"hd", u != null && "1".equals(u.head) ? 1 : 0);
		String role = role(userId);
		if (!role.isEmpty()) {
			o.put("j", role);
			List<Object> list = new ArrayList<Object>();
			for (School s : schools.values()) {
				List<Object> mine = new ArrayList<Object>();
				for (Clazz c : s.classes) {
					if (inClass(userId, c)) {
						mine.add(classJson(c, userId));
					}
				}
				if (!mine.isEmpty()) {
					list.add(obj("x", s.id, "t", s.name, "a", mine));
				}
			}
			o.put("a", list);
		}
		return o;
	}

	// ---- published entries

	/** The stored entries of a kind (e.g. "notice"), oldest first; callers lock this object. */
	public synchronized List<Map<String, Object>> entries(String kind) {
		List<Map<String, Object>> list = entries.get(kind);
		if (list == null) {
			entries.put(kind, list = new ArrayList<Map<String, Object>>());
		}
		return list;
	}

	/** Stores entry under kind with a new id under idKey, the publisher "i" and the time "v". */
	public synchronized Map<String, Object> add(String kind, String idKey, Map<String, Object> entry, int publisher) {
		entry.put(idKey, kind + (nextId++));
		entry.put("i", publisher);
		entry.put("v", now());
		entries(kind).add(entry);
		for (Listener listener : listeners) {
			listener.added(kind, entry);
		}
		return entry;
	}

	/** The entry of a kind whose idKey is id, or null. */
	public synchronized Map<String, Object> find(String kind, String idKey, Object id) {
		for (Map<String, Object> e : entries(kind)) {
			if (String.valueOf(e.get(idKey)).equals(String.valueOf(id))) {
				return e;
			}
		}
		return null;
	}

	/** A server time in ms, later than every one given before. */
	public synchronized long now() {
		lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
		return lastTime;
	}

	/**
	 * Newest first, at most 20: upDown 1 those newer than time "v" = from, else those older than
	 * from (0 = from the newest).
	 */
	public static List<Map<String, Object>> page(List<Map<String, Object>> list, int upDown, long from) {
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : list) {
			long v = num(e.get("v"));
			if (upDown == 1 ? v > from : from == 0 || v < from) {
				page.add(e);
			}
		}
		Collections.reverse(page);
		return page.size() > 20 ? new ArrayList<Map<String, Object>>(page.subList(0, 20)) : page;
	}

	// ---- JSON

	/** A JSON object of key, value pairs, in order. */
	public static Map<String, Object> obj(Object... keyValues) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			o.put((String) keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	/** The number in a JSON value (number or numeric text), or 0. */
	public static long num(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return Long.parseLong(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The text of a JSON value, or null for none. */
	public static String str(Object value) {
		return value == null ? null : value instanceof Double && (Double) value == Math.rint((Double) value)
				? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
	}

	/** A JSON body as Map (object), List (array), String, Long/Double, Boolean or null; null if bad. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> parse(String body) {
		try {
			int[] at = {0};
			Object v = value(body == null ? "" : body, at);
			return v instanceof Map ? (Map<String, Object>) v : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static Object value(String s, int[] at) {
		skip(s, at);
		char ch = s.charAt(at[0]);
		if (ch == '{') {
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			at[0]++;
			skip(s, at);
			if (s.charAt(at[0]) == '}') {
				at[0]++;
				return o;
			}
			while (true) {
				String key = (String) value(s, at);
				skip(s, at);
				at[0]++; // ':'
				o.put(key, value(s, at));
				skip(s, at);
				if (s.charAt(at[0]++) == '}') {
					return o;
				}
			}
		}
		if (ch == '[') {
			List<Object> a = new ArrayList<Object>();
			at[0]++;
			skip(s, at);
			if (s.charAt(at[0]) == ']') {
				at[0]++;
				return a;
			}
			while (true) {
				a.add(value(s, at));
				skip(s, at);
				if (s.charAt(at[0]++) == ']') {
					return a;
				}
			}
		}
		if (ch == '"') {
			StringBuilder b = new StringBuilder();
			for (at[0]++; s.charAt(at[0]) != '"'; at[0]++) {
				char c = s.charAt(at[0]);
				if (c == '\\') {
					c = s.charAt(++at[0]);
					if (c == 'u') {
						c = (char) Integer.parseInt(s.substring(at[0] + 1, at[0] + 5), 16);
						at[0] += 4;
					} else if (c == 'n') {
						c = '\n';
					} else if (c == 't') {
						c = '\t';
					} else if (c == 'r') {
						c = '\r';
					} else if (c == 'b') {
						c = '\b';
					} else if (c == 'f') {
						c = '\f';
					}
				}
				b.append(c);
			}
			at[0]++;
			return b.toString();
		}
		int start = at[0];
		while (at[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(at[0])) < 0) {
			at[0]++;
		}
		String word = s.substring(start, at[0]);
		if (word.equals("null")) {
			return null;
		} else if (word.equals("true") || word.equals("false")) {
			return Boolean.valueOf(word);
		}
		return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
	}

	private static void skip(String s, int[] at) {
		while (Character.isWhitespace(s.charAt(at[0]))) {
			at[0]++;
		}
	}

	/** An OK reply with body as JSON text ("" for none). */
	static StandInServer.Reply ok(Object body) {
		return new StandInServer.Reply(StandInServer.OK, body == null ? "" : json(body));
	}

	/** A value as JSON text. */
	public static String json(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v) {
		if (v instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (e.getValue() != null) {
					b.append(sep);
					write(b, String.valueOf(e.getKey()));
					b.append(':');
					write(b, e.getValue());
					sep = ",";
				}
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			String sep = "";
			for (Object item : (List<?>) v) {
				b.append(sep);
				write(b, item);
				sep = ",";
			}
			b.append(']');
		} else if (v instanceof Number || v instanceof Boolean || v == null) {
			b.append(v);
		} else {
			b.append('"');
			for (char c : String.valueOf(v).toCharArray()) {
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		}
	}
}
