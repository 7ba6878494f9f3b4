package com.dravivan.basePro.service.xml;

import com.dravivan.basePro.service.entity.UserEntity;

import java.util.List;

/**
 * Reads the reply to 99/10 (base information of the users asked for by their {@code <i>}), one
 * {@code <u>} record a user with the user tags of BaseQueryParser:
 * {@code <r><u><i>user id</i><n><![CDATA[nickname]]></n><h>1 = has a head photo</h>
 * <m>cell phone</m><s>sex</s></u>...</r>}.
 */
public class BatchPushParser {

	/**
	 * Adds each record with a numeric {@code <i>} to users, in body order; adds nothing when the
	 * body is no such XML.
	 */
	public static void parseBatchUsers(String body, List<UserEntity> users) {
		List<String[]> nodes = BaseQueryParser.parseNodes(body);
		if (nodes == null) {
			return;
		}
		UserEntity user = new UserEntity();
		for (String[] node : nodes) {
			if ("u".equals(node[2])) {
				BaseQueryParser.setField(user, node[0], node[1]);
			} else if ("u".equals(node[0]) && node[1] == null) {
				if (user.getUserId() > 0) {
					users.add(user);
				}
				user = new UserEntity();
			}
		}
	}
}
