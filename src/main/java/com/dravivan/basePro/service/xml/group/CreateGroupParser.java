package com.dravivan.basePro.service.xml.group;

import com.dravivan.basePro.service.xml.BaseQueryParser;

/**
 * Reads the reply to 98/1 (create a group): {@code <r><g>new group id</g></r>}. Group bodies use
 * the tags of the group requests: {@code <g>} group id, {@code <n>} group name (as 98/2 sends
 * it), {@code <i>} the user acting or concerned, {@code <u>} a member id; pushes add
 * {@code <y>} kind of change and {@code <d>} time in ms.
 */
public class CreateGroupParser {

	/** The group id, or null when the body is no such XML or has no {@code <g>}. */
	public static String parseGroupId(String body) {
		return BaseQueryParser.firstText(BaseQueryParser.parseNodes(body), "g");
	}
}
