/*
 * STAND-IN SERVER part: the account data of the stand-in server (users with their profiles,
 * friends and pending friend invitations, and the groups), kept in one properties file so that a
 * restart keeps them (auto-login skips the validate step and needs the stored keys). Callers
 * change the data while holding this object's lock and then call save().
 */
package standin.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

class Users {

	/** One account. The password is the md5 text the client sends; keys are issued at login. */
	static class User {
		int id;
		String name;
		String pwd = "";
		String nick = "";
		String pkey = "";
		String key = "";
		String device = "";
		String location = "";
		String birthday = "";
		String sex = "";
		String signature = "";
		/** "1" once the user asked for a head photo file id (99/16). */
		String head = "";
		/** Version of the friend list, ms of its last change; "" while it never changed. */
		String friendTime = "";
		final Set<Integer> friends = new LinkedHashSet<Integer>();
		/** Users whose friend invitation (99/1) waits for this user's answer. */
		final Set<Integer> invites = new LinkedHashSet<Integer>();
	}

	/** A chat group made by 98/1. */
	static class Group {
		int id;
		String name = "";
		int owner;
		final Set<Integer> members = new LinkedHashSet<Integer>();
	}

	private static final String[] FIELDS = {"name", "pwd", "nick", "pkey", "key", "device", "location",
			"birthday", "sex", "signature", "head", "friendTime", "friends", "invites"};
	private static final int FIRST_ID = 10001;

	private final File file;
	private final Map<Integer, User> byId = new HashMap<Integer, User>();
	private final Map<String, User> byName = new HashMap<String, User>();
	private final Map<Integer, Group> groups = new HashMap<Integer, Group>();
	private int nextId = FIRST_ID;
	private int nextGroup = 1;

	Users(File file) throws IOException {
		this.file = file;
		if (!file.exists()) {
			return;
		}
		Properties p = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		nextId = Integer.parseInt(p.getProperty("next", String.valueOf(FIRST_ID)));
		for (int id = FIRST_ID; id < nextId; id++) {
			if (p.getProperty(id + ".name") == null) {
				continue;
			}
			String[] v = new String[FIELDS.length];
			for (int i = 0; i < FIELDS.length; i++) {
				v[i] = p.getProperty(id + "." + FIELDS[i], "");
			}
			User u = new User();
			u.id = id;
			u.name = v[0];
			u.pwd = v[1];
			u.nick = v[2];
			u.pkey = v[3];
			u.key = v[4];
			u.device = v[5];
			u.location = v[6];
			u.birthday = v[7];
			u.sex = v[8];
			u.signature = v[9];
			u.head = v[10];
			u.friendTime = v[11];
			split(v[12], u.friends);
			split(v[13], u.invites);
			put(u);
		}
		nextGroup = Integer.parseInt(p.getProperty("nextGroup", "1"));
		for (int id = 1; id < nextGroup; id++) {
			if (p.getProperty("group." + id + ".owner") == null) {
				continue;
			}
			Group g = new Group();
			g.id = id;
			g.name = p.getProperty("group." + id + ".name", "");
			g.owner = Integer.parseInt(p.getProperty("group." + id + ".owner"));
			split(p.getProperty("group." + id + ".members", ""), g.members);
			groups.put(id, g);
		}
	}

	synchronized User byId(int id) {
		return byId.get(id);
	}

	synchronized User byName(String name) {
		return name == null ? null : byName.get(name);
	}

	/** Gives u a new account name (the cell phone it logs in with). */
	synchronized void rename(User u, String name) {
		byName.remove(u.name);
		u.name = name;
		byName.put(name, u);
	}

	/** The user whose id is the number in text, or null. */
	synchronized User byId(String text) {
		try {
			return byId.get(Integer.parseInt(text.trim()));
		} catch (RuntimeException e) {
			return null;
		}
	}

	synchronized List<User> all() {
		return new ArrayList<User>(byId.values());
	}

	/** A new account, or null when the name is taken. */
	synchronized User create(String name, String pwd, String nick) {
		if (name == null || name.isEmpty() || byName.containsKey(name)) {
			return null;
		}
		User u = new User();
		u.id = nextId++;
		u.name = name;
		u.pwd = pwd == null ? "" : pwd;
		u.nick = nick == null ? "" : nick;
		put(u);
		save();
		return u;
	}

	synchronized Group group(String id) {
		try {
			return groups.get(Integer.parseInt(id.trim()));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A new group owned by owner, who is its first member. */
	synchronized Group createGroup(String name, int owner) {
		Group g = new Group();
		g.id = nextGroup++;
		g.name = name == null ? "" : name;
		g.owner = owner;
		g.members.add(owner);
		groups.put(g.id, g);
		return g;
	}

	synchronized void removeGroup(Group g) {
		groups.remove(g.id);
	}

	private void put(User u) {
		byId.put(u.id, u);
		byName.put(u.name, u);
	}

	/** Writes every account and group; call after changing one. */
	synchronized void save() {
		Properties p = new Properties();
		p.setProperty("next", String.valueOf(nextId));
		for (User u : byId.values()) {
			String[] values = {u.name, u.pwd, u.nick, u.pkey, u.key, u.device, u.location, u.birthday,
					u.sex, u.signature, u.head, u.friendTime, join(u.friends), join(u.invites)};
			for (int i = 0; i < FIELDS.length; i++) {
				p.setProperty(u.id + "." + FIELDS[i], values[i] == null ? "" : values[i]);
			}
		}
		p.setProperty("nextGroup", String.valueOf(nextGroup));
		for (Group g : groups.values()) {
			p.setProperty("group." + g.id + ".name", g.name);
			p.setProperty("group." + g.id + ".owner", String.valueOf(g.owner));
			p.setProperty("group." + g.id + ".members", join(g.members));
		}
		try {
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			OutputStream out = new FileOutputStream(file);
			try {
				p.store(out, "stand-in server accounts");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			System.err.println("standin: cannot write " + file + ": " + e);
		}
	}

	private static String join(Collection<Integer> ids) {
		StringBuilder b = new StringBuilder();
		for (Integer id : ids) {
			b.append(b.length() == 0 ? "" : ",").append(id);
		}
		return b.toString();
	}

	private static void split(String text, Set<Integer> ids) {
		for (String id : text.split(",")) {
			if (!id.isEmpty()) {
				ids.add(Integer.valueOf(id));
			}
		}
	}
}
