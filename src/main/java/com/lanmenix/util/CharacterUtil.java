package com.lanmenix.util;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Byte, number and string helpers for the protocol and the screens.
 */
public class CharacterUtil {

    /**
     * Joins up to 4 bytes into one int, the first byte highest when bigEndian is true:
     * {1, 2, 3} gives 0x010203, or 0x030201 when it is false.
     */
    public static int getInt(byte[] bytes, boolean bigEndian) {
        int value = 0;
        for (int i = 0; i < bytes.length; i++) {
            value = (value << 8) | (bytes[bigEndian ? i : bytes.length - 1 - i] & 0xff);
        }
        return value;
    }

    /**
     * The module id in the high byte and the command id in the low byte.
     */
    public static short getShort(byte high, byte low) {
        return (short) (((high & 0xff) << 8) | (low & 0xff));
    }

    /**
     * MD5 of the UTF-8 bytes of str, as 32 lowercase hex digits.
     */
    public static String md5Encode(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A score with at most one decimal, rounded half up: 88.33 gives "88.3" and 95.0 gives "95".
     */
    public static String getAccuracyValue(double value) {
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    /**
     * The string resource with the given name in the context's package.
     */
    public static String getStringWithName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(id);
    }
}
