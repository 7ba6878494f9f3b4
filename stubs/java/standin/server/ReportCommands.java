/*
 * STAND-IN SERVER part: the login report of the school module (0x81/1): the user's stored profile
 * with no role and no schools. The department report (33/1) is EnterpriseCommands'.
 */
package standin.server;

import static standin.server.SchoolData.json;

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
		return new Reply(StandInServer.OK, "{\"i\":" + u.id + ",\"n\":" + json(u.nick) + ",\"p\":" + json(u.name)
				+ ",\"hd\":" + ("1".equals(u.head) ? 1 : 0) + "}");
	}
}
