/*
 * STAND-IN SERVER part: the login report of the school module (0x81/1): the user's stored profile
 * with no role and no schools. The department report (33/1) is EnterpriseCommands'.
 */
package standin.server;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Request;
import standin.server.Users.User;

class ReportCommands implements StandInServer.Command {

	static void register(StandInServer server) {
		ReportCommands commands = new ReportCommands();
		server.register(0x81, 1, commands);
	}

	public Reply handle(StandInServer server, int userId, Request r) {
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
