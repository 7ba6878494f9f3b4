package com.lanmenix.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The user's on/off settings (message sound, vibration), kept in the shared preferences file
 * "user_setting".
 */
public class ConstantDefine {

    private static final String SHARE_NAME = "user_setting";

    public static boolean getSharedBooleanData(Context context, String key, boolean defValue) {
        return getShare(context).getBoolean(key, defValue);
    }

    public static void setSharedBooleanData(Context context, String key, boolean value) {
        getShare(context).edit().putBoolean(key, value).commit();
    }

    /**
     * 获取全部设置: every stored setting, by key.
     */
    public static Map<String, ?> getAllBanzi(Context context) {
        return getShare(context).getAll();
    }

    private static SharedPreferences getShare(Context context) {
        return context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
    }
}
