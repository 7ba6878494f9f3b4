package com.lanmenix.util;

import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.widget.TextView;

/**
 * 字符串工具类
 */
public class StringCommonUtil {

    /**
     * True when the view holds no text, or only white space.
     */
    public static boolean isTextEmpte(TextView view) {
        return TextUtils.isEmpty(view.getText().toString().trim());
    }

    /**
     * 手机号: 11 digits starting with 13 to 19.
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * True for a whole http or https address, such as "http://example.com/a".
     */
    public static boolean isUrl(String str) {
        return URLUtil.isNetworkUrl(str) && Patterns.WEB_URL.matcher(str).matches();
    }

    /**
     * Removes every space, tab and line break; null gives "".
     */
    public static String replaceBlank(String str) {
        return str == null ? "" : str.replaceAll("\\s", "");
    }

    /**
     * 密码加密: the same MD5 hex that the login sends (CharacterUtil.md5Encode), so a password
     * set or changed here matches the one checked at login.
     */
    public static String getMd5Password(String password) {
        return CharacterUtil.md5Encode(password);
    }
}
