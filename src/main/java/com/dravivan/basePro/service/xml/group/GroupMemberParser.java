package com.dravivan.basePro.service.xml.group;

import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.xml.BaseQueryParser;

import java.util.List;

/**
 * Reads the reply to 98/7 (members of a group): {@code <r><g>group id</g>
 * <n><![CDATA[group name]]></n><i>creator id</i><u>member id</u>...</r>}.
 */
public class GroupMemberParser {

	/**
	 * Sets the id (when given), name and creator of group and adds a user for each numeric
	 * {@code <u>}; changes nothing when the body is no such XML.
	 */
	public static void parseMember(String body, GroupEntity group, List<UserEntity> users) {
		List<String[]> nodes = BaseQueryParser.parseNodes(body);
		if (nodes == null) {
			return;
		}
		String groupId = BaseQueryParser.firstText(nodes, "g");
		if (groupId != null) {
			group.setGroupId(groupId);
		}
		group.setGroupName(BaseQueryParser.firstText(nodes, "n"));
		group.setSponsorId(BaseQueryParser.toInt(BaseQueryParser.firstText(nodes, "i"), 0));
		for (String[] node : nodes) {
			int userId = "u".equals(node[0]) ? BaseQueryParser.toInt(node[1], 0) : 0;
			if (userId > 0) {
				UserEntity user = new UserEntity();
				user.setUserId(userId);
				users.add(user);
			}
		}
	}
}
