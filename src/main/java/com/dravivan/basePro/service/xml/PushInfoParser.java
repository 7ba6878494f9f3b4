package com.dravivan.basePro.service.xml;

import com.dravivan.basePro.service.entity.PushInfoEntity;

import java.util.List;

/**
 * Reads push 100/1, a change of a user's profile: {@code <r><y>type: 1 nickname, 2 head photo</y>
 * <i>user id</i><n><![CDATA[new nickname]]></n></r>}, as sent after that user's 99/18 (type 1)
 * or head photo upload (type 2).
 */
public class PushInfoParser {

	/** The change, or null when the body is no such XML or has no numeric {@code <i>}. */
	public static PushInfoEntity parseUser(String body) {
		List<String[]> nodes = BaseQueryParser.parseNodes(body);
		int userId = BaseQueryParser.toInt(BaseQueryParser.firstText(nodes, "i"), 0);
		if (userId <= 0) {
			return null;
		}
		PushInfoEntity info = new PushInfoEntity();
		info.setUserId(userId);
		info.setType(BaseQueryParser.toInt(BaseQueryParser.firstText(nodes, "y"), 0));
		info.setNickname(BaseQueryParser.firstText(nodes, "n"));
		return info;
	}
}
