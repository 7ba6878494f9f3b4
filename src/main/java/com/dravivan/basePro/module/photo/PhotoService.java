package com.dravivan.basePro.module.photo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the picture ids whose download failed, so the viewer can say the picture does not
 * exist. A later successful download takes the id off the list.
 */
public class PhotoService {

	private static final Set<String> notExistIds = Collections.synchronizedSet(new HashSet<String>());

	public static void putNotExist(String fileId) {
		notExistIds.add(fileId);
	}

	public static boolean isNotExist(String fileId) {
		return notExistIds.contains(fileId);
	}

	public static void remove(String fileId) {
		notExistIds.remove(fileId);
	}
}
