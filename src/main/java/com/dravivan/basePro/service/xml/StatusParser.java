package com.dravivan.basePro.service.xml;

import java.util.List;

/**
 * Reads push 99/9, friends gone on or off line: {@code <r><o>online user id</o>...
 * <x>offline user id</x>...</r>}.
 */
public class StatusParser {

	/** Adds each {@code <o>} to onIds and each {@code <x>} to offIds; nothing on a bad body. */
	public static void parseStatus(String body, List<String> onIds, List<String> offIds) {
		List<String[]> nodes = BaseQueryParser.parseNodes(body);
		if (nodes == null) {
			return;
		}
		for (String[] node : nodes) {
			if (node[1] == null) {
				continue;
			}
			if ("o".equals(node[0])) {
				onIds.add(node[1].trim());
			} else if ("x".equals(node[0])) {
				offIds.add(node[1].trim());
			}
		}
	}
}
