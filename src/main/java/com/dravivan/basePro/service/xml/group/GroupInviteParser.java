package com.dravivan.basePro.service.xml.group;

import com.dravivan.basePro.service.entity.GroupStatus;
import com.dravivan.basePro.service.xml.BaseQueryParser;

import java.util.List;

/**
 * Reads push 98/3, sent to each user that a 98/1 or 98/2 adds to a group:
 * {@code <r><g>group id</g><i>inviter id</i><n><![CDATA[group name]]></n><d>time, ms</d></r>}.
 */
public class GroupInviteParser {

	/**
	 * The group, the inviter (as userId) and the time; null when the body is no such XML or has
	 * no {@code <g>}.
	 */
	public static GroupStatus parseGroupInvite(String body) {
		List<String[]> nodes = BaseQueryParser.parseNodes(body);
		String groupId = BaseQueryParser.firstText(nodes, "g");
		if (groupId == null) {
			return null;
		}
		GroupStatus group = new GroupStatus();
		group.setGroupId(groupId);
		group.setUserId(BaseQueryParser.toInt(BaseQueryParser.firstText(nodes, "i"), 0));
		group.setTime(BaseQueryParser.toLong(BaseQueryParser.firstText(nodes, "d"), 0));
		return group;
	}
}
