/*
 * Represents a half-open span of epoch milliseconds, [start, end), with static helpers for day and
 * month boundaries in the default time zone. Day and month ranges come from calendar arithmetic
 * rather than fixed millisecond counts, so days with clock changes get their real length.
 */
package com.opera.max.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeRange {
    private final long start;
    private final long length;
    private final long end; // start + length

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long startOfDay(long time) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The hour of the day now, 0 to 23. */
    public static int getCurrentHour() {
        return new GregorianCalendar().get(Calendar.HOUR_OF_DAY);
    }

    public static int dayOfMonth() {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.DATE);
    }

    /**
     * Steps one calendar day from midnight and subtracts 1 ms, giving the day's last millisecond,
     * such as 23:59:59.999, even on 23- or 25-hour days.
     */
    public static long endOfDay(long time) {
        return startOfNextDay(startOfDay(time)) - 1L;
    }

    /**
     * Returns the Calendar itself, still mutable, so currentMonth can move it to day 1.
     */
    public static Calendar startOfToday() {
        // Get current time in local timezone
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static long startOfTodayMillis() {
        return startOfToday().getTimeInMillis();
    }

    private static long startOfNextDay(long time) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * True from local midnight up to, but not including, the next midnight.
     */
    public static boolean isInToday(long time) {
        long from = startOfToday().getTimeInMillis();
        long to = startOfNextDay(from);
        return new TimeRange(from, to - from).contains(time);
    }

    /**
     * Runs from midnight on the 1st to midnight on the 1st of the next month; a 30-day month
     * without clock changes has length 2,592,000,000 ms.
     */
    public static TimeRange currentMonth() {
        Calendar calendar = startOfToday();
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        long start = calendar.getTimeInMillis();

        calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(start);
        calendar.add(Calendar.MONTH, 1);
        long end = calendar.getTimeInMillis();
        return new TimeRange(start, end - start);
    }

    public static TimeRange between(long start, long end) {
        assert (start <= end);
        // Outside assertions a reversed pair still works because of min and abs; equal times give
        // length 0, which the constructor's assertion rejects when assertions are on.
        return new TimeRange(Math.min(start, end), Math.abs(end - start));
    }

    public TimeRange(long start, long length) {
        assert (start >= 0 && length > 0);
        this.start = start;
        this.length = length;
        this.end = start + length;
    }

    public final long getStart() {
        return start;
    }

    public final long getLength() {
        return length;
    }

    public final long getEnd() {
        return end;
    }

    public final boolean contains(long time) {
        // end is excluded, so back-to-back ranges never both contain a moment.
        return time >= start && time < end;
    }

    public final boolean isAtOrAfterEnd(long time) {
        return time >= end;
    }

    public final boolean containsNow() {
        return contains(System.currentTimeMillis());
    }

    @Override
    public String toString() {
        // Uses the default locale and time zone, and prints end, which the range itself excludes.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date startDate = new Date(start);
        Date endDate = new Date(end);

        return "From [" + format.format(startDate) + "] to [" + format.format(endDate) + "]";
    }
}
