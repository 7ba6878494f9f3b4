package com.dravivan.basePro.service.xml;

import com.dravivan.basePro.service.entity.UserEntity;

import java.util.List;

/**
 * Reads the reply to 99/5 (users whose id, name or phone matches {@code <x>}): the same
 * {@code <r><u>...</u>...</r>} records as BatchPushParser.
 */
public class SearchUserParser {

	/** Adds each user found to users; adds nothing when the body is no such XML. */
	public static void parseBatchUsers(String body, List<UserEntity> users) {
		BatchPushParser.parseBatchUsers(body, users);
	}
}
