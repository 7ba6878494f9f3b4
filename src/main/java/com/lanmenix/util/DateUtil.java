package com.lanmenix.util;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具类. Times are milliseconds since 1970; "now" is the server's clock once login has set
 * timeA.
 */
public class DateUtil {

    /**
     * Server time minus SystemClock.elapsedRealtime(), set when login answers with the server
     * time; 0 until then.
     */
    public static long timeA = 0;

    /**
     * The server's current time once timeA is set, else the device clock.
     */
    public static long currentTime() {
        return timeA == 0 ? System.currentTimeMillis() : SystemClock.elapsedRealtime() + timeA;
    }

    /**
     * Formats a duration, such as 65000 ms with "mm:ss" giving "01:05". It is read in UTC, so
     * the device's time zone does not shift it.
     */
    public static String format(long duration, String fmt) {
        SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(duration));
    }

    private static String formatLocal(long time, String fmt) {
        return new SimpleDateFormat(fmt, Locale.getDefault()).format(new Date(time));
    }

    public static String formatYMD(long time) {
        return formatLocal(time, "yyyy-MM-dd");
    }

    /**
     * The String overloads take the time as decimal milliseconds, such as "1709618700000".
     */
    public static String formatYMD(String time) {
        return formatYMD(Long.parseLong(time));
    }

    public static String formatHM(long time) {
        return formatLocal(time, "HH:mm");
    }

    public static String formatHM(String time) {
        return formatHM(Long.parseLong(time));
    }

    public static String formatMD(String time) {
        return formatLocal(Long.parseLong(time), "MM-dd");
    }

    public static String formatMDHM(long time) {
        return formatLocal(time, "MM-dd HH:mm");
    }

    public static String formatMDHM(String time) {
        return formatMDHM(Long.parseLong(time));
    }

    /**
     * Month, day and weekday, such as "03-05 Tuesday".
     */
    public static String formatMDW(long time) {
        return formatLocal(time, "MM-dd EEEE");
    }

    public static String formatYYYY(long time) {
        return formatLocal(time, "yyyy");
    }

    public static String formatYYYYMM(long time) {
        return formatLocal(time, "yyyy-MM");
    }

    public static String formatYMDHM(long time) {
        return formatLocal(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * With a 12-hour clock and its AM/PM marker.
     */
    public static String formatYMDHMA(String time) {
        return formatLocal(Long.parseLong(time), "yyyy-MM-dd hh:mm a");
    }

    /**
     * Digits only, such as "20240305140501", so it can name a file.
     */
    public static String formatYMDHMS(long time) {
        return formatLocal(time, "yyyyMMddHHmmss");
    }

    /**
     * Today's times show as "HH:mm", this year's as "MM-dd HH:mm", older ones with the year.
     */
    public static String getDateByteTime(long time) {
        long now = currentTime();
        if (time >= getTodayHour0Times(now)) {
            return formatHM(time);
        }
        return time >= getTodayYear0Times(now) ? formatMDHM(time) : formatYMDHM(time);
    }

    public static String getCommentDate(long time) {
        return getDateByteTime(time);
    }

    public static String getDiaryDate(long time) {
        return getDateByteTime(time);
    }

    /**
     * 当天零点: the first moment of the day that holds time.
     */
    public static long getTodayHour0Times(long time) {
        Calendar c = calendar(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * 当年零点: the first moment of the year that holds time.
     */
    public static long getTodayYear0Times(long time) {
        Calendar c = calendar(getTodayHour0Times(time));
        c.set(Calendar.DAY_OF_YEAR, 1);
        return c.getTimeInMillis();
    }

    /**
     * The month's name in Chinese, such as "三月".
     */
    public static String getMonthZh(long time) {
        return new SimpleDateFormat("MMMM", Locale.CHINA).format(new Date(time));
    }

    public static int getMonthDay(long time) {
        return calendar(time).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * month is zero-based, as in Calendar.
     */
    public static boolean isToday(int year, int month, int day) {
        Calendar c = calendar(currentTime());
        return c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == month
                && c.get(Calendar.DAY_OF_MONTH) == day;
    }

    public static int getYear() {
        return calendar(currentTime()).get(Calendar.YEAR);
    }

    /**
     * Zero-based, as in Calendar.
     */
    public static int getMonth() {
        return calendar(currentTime()).get(Calendar.MONTH);
    }

    public static int getDay() {
        return calendar(currentTime()).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * month is one-based: (2024, 3, 5) gives "2024-03-05".
     */
    public static String getDate(int year, int month, int day) {
        return String.format(Locale.getDefault(), "%d-%02d-%02d", year, month, day);
    }

    /**
     * The first moment of the given day; month is one-based.
     */
    public static long getTimesByDate(int year, int month, int day) {
        Calendar c = calendar(0);
        c.set(year, month - 1, day, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Today's place in a week that starts on Monday: Monday 0 to Sunday 6.
     */
    public static int getIndexToDayInWeek() {
        return (calendar(currentTime()).get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    private static Calendar calendar(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c;
    }
}
