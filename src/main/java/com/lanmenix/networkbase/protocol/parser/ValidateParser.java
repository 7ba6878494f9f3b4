package com.lanmenix.networkbase.protocol.parser;

import com.lanmenix.networkbase.protocol.impl.ValidateRspEntity;

import java.util.Map;

/**
 * Reads the validate reply (101/1) and the version push (96/7):
 * {@code <r><i>userId</i><a>PA ip</a><b>PA port</b><k>key</k><u>upgrade indicator</u>
 * <h>main version</h><o>sub version</o><l>upgrade url</l><d>upgrade text</d></r>}; every tag may
 * be left out.
 */
public class ValidateParser {

	/** The entity, or null when the body is no such XML. */
	public static ValidateRspEntity parseValiateRsp(String body) {
		Map<String, String> map = AuthParser.parseNodes(body);
		if (map == null) {
			return null;
		}
		ValidateRspEntity entity = new ValidateRspEntity();
		entity.setUserId(toInt(map.get("i")));
		entity.setPaIp(map.get("a"));
		entity.setPaPort(map.get("b"));
		entity.setKey(map.get("k"));
		entity.setUpgradeIndicator(toInt(map.get("u")));
		entity.setMainVer(map.get("h"));
		entity.setSubVer(map.get("o"));
		entity.setUpgradeUrl(map.get("l"));
		entity.setUpgradeDesc(map.get("d"));
		return entity;
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
