package com.dravivan.basePro.service.xml;

import android.text.TextUtils;

import com.dravivan.basePro.service.entity.UserEntity;
import com.lanmenix.util.LogUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the reply to 99/11 (base information of one user). Friend bodies use the tags of the
 * friend requests, one tag for one field of a user wherever it appears:
 * {@code <r><i>user id</i><n><![CDATA[nickname]]></n><h>1 = has a head photo</h>
 * <m>cell phone</m><s>sex, 1 = male</s><b>birthday</b><d><![CDATA[signature]]></d>
 * <a>display id</a></r>}; every tag but {@code <i>} may be left out. This reply carries
 * i, n, h, m, s and d.
 * It also holds the XML reader shared by the parsers of this package, xml.group and xml.msg. No
 * parser throws: a body that is empty or no XML gives null (or adds nothing to a list).
 */
public class BaseQueryParser {

	private static final String TAG = BaseQueryParser.class.getSimpleName();

	/** The user, or null when the body is no such XML or has no numeric {@code <i>}. */
	public static UserEntity parseUser(String body) {
		List<String[]> nodes = parseNodes(body);
		if (nodes == null) {
			return null;
		}
		UserEntity user = new UserEntity();
		for (String[] node : nodes) {
			setField(user, node[0], node[1]);
		}
		return user.getUserId() > 0 ? user : null;
	}

	/** Sets the field of user that tag stands for; other tags are ignored. */
	static void setField(UserEntity user, String tag, String text) {
		if (text == null) {
			return;
		}
		if ("i".equals(tag)) {
			user.setUserId(toInt(text, 0));
		} else if ("n".equals(tag)) {
			user.setUserName(text);
		} else if ("h".equals(tag)) {
			user.setHeadFlag(toInt(text, 0));
		} else if ("m".equals(tag)) {
			user.setCellPhone(text);
		} else if ("s".equals(tag)) {
			user.setSexFlag(toInt(text, 0));
		} else if ("b".equals(tag)) {
			user.setBirthday(text);
		} else if ("d".equals(tag)) {
			user.setSignature(text);
		} else if ("a".equals(tag)) {
			user.setDisplayId(text);
		}
	}

	/**
	 * The elements under the root of an XML body in document order, each as {tag, text, tag of
	 * its parent}. An element is listed when it ends, so the children of a record come before the
	 * record itself, whose text is null. CDATA is read as text. Null when the body is empty, no
	 * XML or cut short.
	 */
	public static List<String[]> parseNodes(String body) {
		if (TextUtils.isEmpty(body)) {
			return null;
		}
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(body));
			List<String[]> nodes = new ArrayList<String[]>();
			List<String> open = new ArrayList<String>();
			StringBuilder text = new StringBuilder();
			boolean leaf = false;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					open.add(parser.getName());
					text.setLength(0);
					leaf = true;
				} else if (event == XmlPullParser.TEXT) {
					text.append(parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					int n = open.size();
					if (n > 1) {
						nodes.add(new String[]{open.get(n - 1), leaf ? text.toString() : null, open.get(n - 2)});
					}
					open.remove(n - 1);
					leaf = false;
				}
				event = parser.next();
			}
			return open.isEmpty() ? nodes : null;
		} catch (Exception e) {
			LogUtil.printInfo(TAG, "parseNodes exp:" + e.toString());
			return null;
		}
	}

	/** The text of the first element named tag, or null. */
	public static String firstText(List<String[]> nodes, String tag) {
		if (nodes != null) {
			for (String[] node : nodes) {
				if (tag.equals(node[0]) && node[1] != null) {
					return node[1];
				}
			}
		}
		return null;
	}

	/** The number in text, or def when there is none. */
	public static int toInt(String text, int def) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** The number in text, or def when there is none. */
	public static long toLong(String text, long def) {
		try {
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
