/*
 * STAND-IN SERVER part: the login reports of the school (0x81/1) and department (33/1) modules.
 * No client command stores school or enterprise data, so the school report is the user's stored
 * profile with no role and no schools, and the department report is empty ("no enterprise").
 */
package standin.server;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Request;
import standin.server.Users.User;

class ReportCommands implements StandInServer.Command {

	static void register(StandInServer server) {
		ReportCommands commands = new ReportCommands();
		server.register(0x81, 1, commands);
		server.register(33, 1, commands);
	}

	public Reply handle(StandInServer server, int userId, Request r) {
		if (r.mid == 33) {
			return new Reply(StandInServer.OK, "");
		}
		User u = server.users().byId(userId);
		return new Reply(StandInServer.OK, "{\"i\":" + u.id + ",\"n\":" + quote(u.nick) + ",\"p\":" + quote(u.name)
				+ ",\"hd\":" + ("1".equals(u.head) ? 1 : 0) + "}");
	}

	/** text as a JSON string. */
	private static String quote(String text) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}
}
