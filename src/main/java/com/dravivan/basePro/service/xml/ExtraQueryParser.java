package com.dravivan.basePro.service.xml;

import com.dravivan.basePro.service.entity.UserEntity;

/**
 * Reads the reply to 99/12 (extra information of one user) with the user tags of
 * BaseQueryParser: {@code <r><i>user id</i><b>birthday</b><s>sex, 1 = male</s>
 * <d><![CDATA[signature]]></d><a>display id</a></r>}, the tags that 99/14 sets.
 */
public class ExtraQueryParser {

	/** The user, or null when the body is no such XML or has no numeric {@code <i>}. */
	public static UserEntity parseUser(String body) {
		return BaseQueryParser.parseUser(body);
	}
}
