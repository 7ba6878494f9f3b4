package com.dravivan.basePro.service.xml;

import java.util.List;

/**
 * Reads a whole friend list: push 99/4, or a reply to 99/19 marked with {@code <f>1</f>}:
 * {@code <r><f>1</f><t>timestamp</t><i>friend id</i>...</r>}. A reply to 99/19 without that mark
 * is a change list (PartSyncParser); an empty one means no change.
 */
public class FullSyncParser {

	/** True when the body carries {@code <f>1</f>}. */
	public static boolean isFullSync(String body) {
		return "1".equals(BaseQueryParser.firstText(BaseQueryParser.parseNodes(body), "f"));
	}

	/**
	 * Adds the text of each {@code <i>} to userIds and returns the {@code <t>} timestamp, or null
	 * when the body is no such XML or has no timestamp.
	 */
	public static String parseUserIds(String body, List<String> userIds) {
		List<String[]> nodes = BaseQueryParser.parseNodes(body);
		if (nodes == null) {
			return null;
		}
		for (String[] node : nodes) {
			if ("i".equals(node[0]) && node[1] != null) {
				userIds.add(node[1].trim());
			}
		}
		return BaseQueryParser.firstText(nodes, "t");
	}
}
