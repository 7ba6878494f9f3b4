package com.dravivan.basePro.service.xml;

/**
 * Reads the friend list version from the replies to 99/2 (delete a friend) and 99/7 (answer an
 * invitation): {@code <r><t>timestamp</t></r>}, the {@code <t>} that 99/19 sends back.
 */
public class TimestampParser {

	/** The timestamp, or null when the body is no such XML or has no {@code <t>}. */
	public static String parseTimestamp(String body) {
		return BaseQueryParser.firstText(BaseQueryParser.parseNodes(body), "t");
	}
}
