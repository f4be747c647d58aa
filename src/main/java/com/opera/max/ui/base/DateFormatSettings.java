package com.opera.max.ui.base;

/**
 * The date patterns of the app's locale, set at the app's start.
 */
public final class DateFormatSettings {
    public static String weekdayFormat;
    public static String monthFormat;
    public static String dayFormat;
    public static String monthDayFormat;
    public static String yearFormat;
    public static String yearMonthFormat;
    public static String dayWeekdayFormat;
    public static String fullDateTimeFormat;
}
