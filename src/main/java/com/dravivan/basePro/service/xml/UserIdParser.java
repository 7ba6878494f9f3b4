package com.dravivan.basePro.service.xml;

/**
 * Reads the reply to 101/3 and 101/5 (registration): {@code <r><i>new user id</i></r>}.
 */
public class UserIdParser {

	/** The user id, or null when the body is no such XML or has no numeric {@code <i>}. */
	public static String parseUserIds(String body) {
		String id = BaseQueryParser.firstText(BaseQueryParser.parseNodes(body), "i");
		return BaseQueryParser.toInt(id, 0) > 0 ? id.trim() : null;
	}
}
