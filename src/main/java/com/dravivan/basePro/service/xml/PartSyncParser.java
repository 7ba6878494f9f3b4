package com.dravivan.basePro.service.xml;

import java.util.List;

/**
 * Reads a change of the friend list: push 99/8, or a reply to 99/19 without {@code <f>1</f>}:
 * {@code <r><t>timestamp</t><i>added friend id</i>...<d>removed friend id</d>...</r>}.
 */
public class PartSyncParser {

	/**
	 * Adds each {@code <i>} to userIds and each {@code <d>} to delIds and returns the {@code <t>}
	 * timestamp, or null when the body is no such XML or has no timestamp.
	 */
	public static String parseUserIds(String body, List<String> userIds, List<String> delIds) {
		List<String[]> nodes = BaseQueryParser.parseNodes(body);
		if (nodes == null) {
			return null;
		}
		for (String[] node : nodes) {
			if (node[1] == null) {
				continue;
			}
			if ("i".equals(node[0])) {
				userIds.add(node[1].trim());
			} else if ("d".equals(node[0])) {
				delIds.add(node[1].trim());
			}
		}
		return BaseQueryParser.firstText(nodes, "t");
	}
}
