package com.dravivan.basePro.service.xml.group;

import com.dravivan.basePro.service.entity.GroupStatus;
import com.dravivan.basePro.service.xml.BaseQueryParser;

import java.util.List;

/**
 * Reads push 98/6, a change of a group: {@code <r><g>group id</g><y>kind</y><i>user concerned</i>
 * <u>added member id</u>...<d>time, ms</d></r>}. Kinds: 1 created or joined, 2 {@code <i>} left
 * (98/4), 3 members {@code <u>} added (98/2), 4 {@code <i>} kicked out (the {@code <t>} of
 * 98/8), 5 dismissed (98/5).
 */
public class GroupStatusParser {

	/** The change, or null when the body is no such XML or has no {@code <g>}. */
	public static GroupStatus parseGroup(String body) {
		List<String[]> nodes = BaseQueryParser.parseNodes(body);
		String groupId = BaseQueryParser.firstText(nodes, "g");
		if (groupId == null) {
			return null;
		}
		GroupStatus status = new GroupStatus();
		status.setGroupId(groupId);
		status.setStatus(BaseQueryParser.toInt(BaseQueryParser.firstText(nodes, "y"), 0));
		status.setUserId(BaseQueryParser.toInt(BaseQueryParser.firstText(nodes, "i"), 0));
		status.setTime(BaseQueryParser.toLong(BaseQueryParser.firstText(nodes, "d"), 0));
		for (String[] node : nodes) {
			int userId = "u".equals(node[0]) ? BaseQueryParser.toInt(node[1], 0) : 0;
			if (userId > 0) {
				status.users().add(userId);
			}
		}
		return status;
	}
}
