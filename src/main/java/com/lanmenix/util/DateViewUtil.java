/*
 * Turns epoch-millisecond timestamps into display strings, using localized text from the Resources
 * passed in. getTimeString buckets a time against today's start from DateUtil. getAgoTime compares
 * calendar year and day-of-year to build relative text such as minutes or days ago.
 */
package com.lanmenix.util;

import android.content.res.Resources;

import com.dravivan.baseui.R;

import java.util.Calendar;
import java.util.Date;

public class DateViewUtil {
    
    public static String getTimeString(long time, Resources resources) {
        long todayTime0 = DateUtil.getTodayHour0Times(DateUtil.currentTime());
        String timeString;
        // 86400000 ms is one day, so with today starting at T, times before T-86400000 show a
        // date, times in [T-86400000, T) show yesterday plus hour:minute, and later times,
        // including future ones, show only hour:minute.
        if (time < todayTime0 - 86400000L) { // 两天前
            timeString = DateUtil.formatYMD(time);
        } else {
            if (time < todayTime0) {// 昨天
                timeString = resources.getString(R.string.yestoday) + " " + DateUtil.formatHM(time);
            } else {
                timeString = DateUtil.formatHM(time);
            }
        }
        return timeString;
    }

    public static String getTimeString(String timestamp,Resources resources){
        // Long.parseLong throws NumberFormatException if the string is not a plain decimal long.
        return getTimeString(Long.parseLong(timestamp),resources);
    }

    public static String getAgoTime(long times, Resources resources){
        // Today's fields are read before setTime moves this same Calendar to the given time, so
        // this order must stay.
        Calendar calendar = Calendar.getInstance();
        //当前日期的年和天
        int toYear = calendar.get(Calendar.YEAR);
        int today = calendar.get(Calendar.DAY_OF_YEAR);

        Date date = new Date(times);
        calendar.setTime(date);
        //要比较日期的年和天
        int timeYear = calendar.get(Calendar.YEAR);
        int timeDay = calendar.get(Calendar.DAY_OF_YEAR);
        String timesAgo      = "";
        if(toYear == timeYear){
            if (today ==  timeDay) {
                long curTimes = DateUtil.currentTime();
                long timesValue = curTimes - times;
                // A future time on the same day gives a negative difference and also lands here as
                // "just".
                if(timesValue < 1) {
                    timesAgo = resources.getString(R.string.str_time_ago_just);
                }else {
                    // Example: a difference of 5,400,000 ms gives min 90 and hour 1, so the hour
                    // string is shown with 1.
                    long min = timesValue / 1000 /60;
                    long hour = min / 60;
                    if(hour < 1) {
                        if(min < 1) {
                            timesAgo = resources.getString(R.string.str_time_ago_just);
                        }else {
                            timesAgo = String.format(resources.getString(R.string.str_time_ago_min), min);
                        }
                    } else {
                        timesAgo = String.format(resources.getString(R.string.str_time_ago_hour), hour);
                    }
                }
            } else {
                // Example: today is day 100 and the time is day 97, so daySize is 3 and the day
                // string gets 3.
                int daySize = today - timeDay;
                if(daySize == 1) {
                    timesAgo = resources.getString(R.string.str_time_ago_yestody);
                } else {
                    timesAgo = String.format(resources.getString(R.string.str_time_ago_day),daySize);
                }
            }
        }else {
            // Any different calendar year falls through here, even the last day of the previous
            // year.
            timesAgo =  DateUtil.formatYMD(String.valueOf(times));
        }
        return timesAgo;

    }
}
