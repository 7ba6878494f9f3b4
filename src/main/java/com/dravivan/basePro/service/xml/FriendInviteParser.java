package com.dravivan.basePro.service.xml;

import com.dravivan.basePro.service.entity.FriendInvite;

import java.util.List;

/**
 * Reads push 99/6, an invitation relayed from the sender's 99/1:
 * {@code <r><i>sender id</i><n><![CDATA[sender's nickname]]></n><t>time, ms</t></r>}, where
 * {@code <n>} is the nickname the sender put in 99/1 and {@code <i>} its session user id.
 */
public class FriendInviteParser {

	/** The invitation, or null when the body is no such XML or has no numeric {@code <i>}. */
	public static FriendInvite parseInvite(String body) {
		List<String[]> nodes = BaseQueryParser.parseNodes(body);
		int userId = BaseQueryParser.toInt(BaseQueryParser.firstText(nodes, "i"), 0);
		if (userId <= 0) {
			return null;
		}
		FriendInvite invite = new FriendInvite();
		invite.setUserId(userId);
		invite.setUserName(BaseQueryParser.firstText(nodes, "n"));
		String time = BaseQueryParser.firstText(nodes, "t");
		if (BaseQueryParser.toLong(time, -1) >= 0) {
			invite.setTimestamp(time.trim());
		}
		return invite;
	}
}
