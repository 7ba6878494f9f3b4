package com.lanmenix.networkbase.protocol.parser;

import android.text.TextUtils;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the auth (96/1) and re-auth (96/5) replies: {@code <r><t>hex seconds</t><k>key</k>
 * <f>last device id</f></r>}.
 */
public class AuthParser {

	/** The tags of the reply mapped to their texts, or null when the body is no such XML. */
	public static Map<String, String> parseAuthResponse(String body) {
		return parseNodes(body);
	}

	/** The server time (hex seconds) of a re-auth reply, or "" when it has none. */
	public static String parseReAuthResponse(String body) {
		Map<String, String> map = parseNodes(body);
		String time = map == null ? null : map.get("t");
		return time == null ? "" : time;
	}

	/** The child elements of the root of a flat XML body, tag to text; null on bad XML. */
	static Map<String, String> parseNodes(String body) {
		if (TextUtils.isEmpty(body)) {
			return null;
		}
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(body));
			Map<String, String> map = new HashMap<String, String>();
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					String name = parser.getName();
					map.put(name, parser.nextText());
				}
				event = parser.next();
			}
			return map;
		} catch (Exception e) {
			return null;
		}
	}
}
