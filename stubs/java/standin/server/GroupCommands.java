/*
 * STAND-IN SERVER part: the group commands only its creator may give (module 98), beside the ones
 * of ImRelay. 98/5 dismisses the group: the other members get push 98/6 with y 5 and the group is
 * gone. 98/8 removes the member <t>: the removed user and the members left get push 98/6 with y 4
 * and <i> the removed user. Anyone else gets status 19 (not allowed in this group). The group's
 * texts still waiting for the login of a user now out of it are dropped.
 */
package standin.server;

import static standin.server.StandInServer.node;
import static standin.server.StandInServer.tag;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Request;
import standin.server.Users.Group;

import java.util.ArrayList;
import java.util.List;

class GroupCommands implements StandInServer.Command {

	static void register(StandInServer server) {
		GroupCommands commands = new GroupCommands();
		server.register(98, 5, commands);
		server.register(98, 8, commands);
	}

	public Reply handle(StandInServer server, int userId, Request r) {
		Users users = server.users();
		synchronized (users) {
			Group g = users.group(String.valueOf(tag(r.body, "g")));
			if (g == null) {
				return new Reply(StandInServer.NO_GROUP, "");
			}
			if (g.owner != userId) {
				return new Reply(StandInServer.NOT_MEMBER, "");
			}
			long now = System.currentTimeMillis();
			List<Integer> told = new ArrayList<Integer>(g.members);
			String change;
			if (r.cid == 5) {
				users.removeGroup(g);
				change = node("y", 5) + node("i", userId);
			} else {
				int kicked;
				try {
					kicked = Integer.parseInt(String.valueOf(tag(r.body, "t")));
				} catch (NumberFormatException e) {
					return new Reply(StandInServer.BAD_BODY, "");
				}
				if (kicked == userId || !g.members.remove(kicked)) {
					return new Reply(StandInServer.NOT_MEMBER, "");
				}
				change = node("y", 4) + node("i", kicked);
			}
			users.save();
			for (int member : told) {
				if (member != userId) {
					if (r.cid == 5 || !g.members.contains(member)) {
						server.dropQueued(member, 97, ImRelay.GROUP, String.valueOf(g.id));
					}
					server.push(member, 98, 6, "<r>" + node("g", g.id) + change + node("d", now) + "</r>");
				}
			}
			return new Reply(StandInServer.OK, "");
		}
	}
}
