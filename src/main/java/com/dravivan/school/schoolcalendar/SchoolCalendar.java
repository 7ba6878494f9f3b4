/*
 * Computes weeks for the calendar strip around an anchor Sunday held as year, 0-based month and
 * day of month. The constructor sets the anchor to the Sunday that ends the current
 * Monday-to-Sunday week. toLastWeek and toNextWeek shift it by seven days, carrying into the month
 * and year. The no-argument generate methods expand the anchor into the Monday-to-Sunday days of
 * that week, and Day is the plain value passed between the calendar and the fragment.
 */
package com.dravivan.school.schoolcalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日历数据
 * Class: SchoolCalendar
 */

public class SchoolCalendar {

    public int[] currentData;
    public int[] lastData;
    public int[] nextData;

    private int year;
    private int month;
    private int day;

    private int sunday;

    public boolean pointAtRight = true;

    /**
     * Anchors on the Sunday ending this Monday-to-Sunday week: today if it is a Sunday, else day
     * plus the days left until Sunday. Example: Wednesday 28 February 2024 gives 32, which exceeds
     * 29, so sunday becomes 3 and month moves to March (2).
     */
    public SchoolCalendar() {
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        int dw = cal.get(Calendar.DAY_OF_WEEK);

        if (dw == Calendar.SUNDAY) {
            sunday = day;
        } else if (dw == Calendar.MONDAY) {
            sunday = day + 6;
        } else if (dw == Calendar.TUESDAY) {
            sunday = day + 5;
        } else if (dw == Calendar.WEDNESDAY) {
            sunday = day + 4;
        } else if (dw == Calendar.THURSDAY) {
            sunday = day + 3;
        } else if (dw == Calendar.FRIDAY) {
            sunday = day + 2;
        } else if (dw == Calendar.SATURDAY) {
            sunday = day + 1;
        }

        // month is 0-based here while getDaysOfMonth takes a 1-based month, hence month + 1; an
        // anchor past December rolls into January of the next year.
        int daysOfMonth = getDaysOfMonth(isLeapYear(year), month + 1);
        if (sunday > daysOfMonth) {
            sunday = sunday - daysOfMonth;
            month += 1;

            if (month == 12) {
                month = 0;
                year += 1;
            }
        }
    }

    /**
     * Moves the anchor Sunday back seven days, borrowing the previous month's length when it drops
     * below 1. Example: 3 March 2024 gives -4, then +29 gives 25 February.
     */
    public SchoolCalendar toLastWeek() {
        sunday -= 7;

        if (sunday < 1) {
            month -= 1;
            if (month == -1) {
                month = 11;
                year -= 1;
            }

            int daysOfMonth = getDaysOfMonth(isLeapYear(year), month + 1);
            sunday += daysOfMonth;
        }
        return this;
    }

    /**
     * Example: anchor 25 February 2024 plus 7 is 32, over 29, so it becomes 3 March. From 28
     * December the result is 4 January of the next year.
     */
    public SchoolCalendar toNextWeek() {
        sunday += 7;

        int daysOfMonth = getDaysOfMonth(isLeapYear(year), month + 1);
        if (sunday > daysOfMonth) {
            sunday = sunday - daysOfMonth;
            month += 1;

            if (month == 12) {
                month = 0;
                year += 1;
            }
        }

        return this;
    }

    public int getYear() {
        return year;
    }

    /**
     * Returns the month 1-based, while the field and obtainSunday keep it 0-based.
     */
    public int getMonth() {
        return month + 1;
    }

    //本年本月一共有多少天
    public int getDaysOfMonth(boolean isLeapyear, int month) {
        // The parameter is 1-based, unlike the field. Any value outside 1 to 12, such as 0 or 13,
        // keeps this 31.
        int daysOfMonth = 31;

        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysOfMonth = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                daysOfMonth = 30;
                break;
            case 2:
                if (isLeapyear) {
                    daysOfMonth = 29;
                } else {
                    daysOfMonth = 28;
                }
        }
        return daysOfMonth;
    }

    public boolean isLeapYear(int year) {
        // Gregorian rule: 2000 is a leap year (divisible by 400), 1900 is not, and 2024 is.
        return (year % 100 == 0 && year % 400 == 0) || (year % 100 != 0 && year % 4 == 0);
    }

    /**
     * Order {year, 0-based month, anchor day} is the order generateWeekData(int[]) reads.
     */
    public int[] obtainSunday() {
        return new int[]{year, month, sunday};
    }


    /**
     * 根据给定日期所在的天，生成一周
     */
    public int[] generateWeekData(int year, int month, int day) {
        // Builds the days of month from Monday up to the given date. Calendar.MONTH is 0-based, so
        // month must be too.
        int[] weekInts = new int[7];

        // java中月份是从0开始的,所以显示的月份要+1
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);

        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // 判断要计算的日期是否是周日，如果是则减一个星期，以计算本周日期正确
        int week[] = new int[]{7, 1, 2, 3, 4, 5, 6};
        // Maps Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7, so a Sunday becomes 7.
        dayOfWeek = week[dayOfWeek - 1];
        if (dayOfWeek != 7) {
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else {
            // With Sunday as first day of week, setting MONDAY on a Sunday would land on the next
            // day. Stepping back a week first gives the Monday six days earlier: Sunday 10 March
            // 2024 goes to 3 March, then to Monday 4 March.
            c.add(Calendar.WEEK_OF_MONTH, -1);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        }
        // 从周一开始生成本周日期
        for (int i = 1; i < dayOfWeek; i++) {
            // For a Sunday the loop runs six times and fills all seven slots, writing Monday at
            // index 0 first. For an earlier weekday d only slots 0 to d-1 are filled, and a Monday
            // fills none. The no-argument callers always pass the anchor, a Sunday.
            if (i == 1) {
                weekInts[i - 1] = c.get(Calendar.DAY_OF_MONTH);
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
            // Holds only the day of month, so a week crossing months reads 26, 27, 28, 29, 1, 2, 3
            // for the week ending Sunday 3 March 2024.
            weekInts[i] = c.get(Calendar.DAY_OF_MONTH);
        }
        return weekInts;
    }

    /**
     * Same walk as generateWeekData, but each Day keeps its year and 0-based month, so weeks that
     * cross a month or year stay exact.
     */
    public List<Day> generateWeekListData(int year, int month, int day) {
        List<Day> days = new ArrayList<>();

        // java中月份是从0开始的,所以显示的月份要+1
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);

        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // 判断要计算的日期是否是周日，如果是则减一个星期，以计算本周日期正确
        int week[] = new int[]{7, 1, 2, 3, 4, 5, 6};
        dayOfWeek = week[dayOfWeek - 1];
        if (dayOfWeek != 7) {
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else {
            c.add(Calendar.WEEK_OF_MONTH, -1);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        }
        // 从周一开始生成本周日期
        for (int i = 1; i < dayOfWeek; i++) {
            if (i == 1) {
                days.add(new Day(c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH)));
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
            days.add(new Day(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
        }

        return days;
    }


    public int[] generateWeekData(int[] data) {
        return generateWeekData(data[0], data[1], data[2]);
    }

    public int[] generateWeekData() {
        int[] data = obtainSunday();
        return generateWeekData(data);
    }

    public List<Day> generateWeekListData() {
        int[] data = obtainSunday();
        return generateWeekListData(data[0], data[1], data[2]);
    }

    /**
     * month is 0-based, as Calendar.MONTH gives it; the fragment adds 1 before calling DateUtil.
     */
    static class Day {
        int year, month, day;

        public Day(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

        @Override
        public String toString() {
            return "Day [year=" + year + ", month=" + month + ", day=" + day
                    + "]";
        }
    }
}
