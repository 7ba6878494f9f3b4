package com.dravivan.basePro.service.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept for the app as a whole, outside any user's database (for example the version
 * whose guide pages or help chat were last shown), in the shared preferences file "config".
 */
public class ConfigFile {

	private static final String FILE_NAME = "config";

	private ConfigFile() {
	}

	public static void save(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * The value saved under key, or defValue when none was saved.
	 */
	public static Object getData(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
}
