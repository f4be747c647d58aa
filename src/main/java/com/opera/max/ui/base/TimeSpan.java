/*
 * Rounds a millisecond duration up to a whole count of the largest unit it reaches among weeks,
 * days, hours and minutes. Display code can then show one number with one unit. The private
 * remainder keeps the leftover, or a substitute step when the division is exact.
 */
package com.opera.max.ui.base;

public final class TimeSpan {
    public final DurationUnit unit;
    public final int count;

    private final long remainder;

    private TimeSpan(DurationUnit unit, int count, long remainder) {
        this.unit = unit;
        this.count = count;
        this.remainder = remainder;
    }

    public static TimeSpan fromMillis(final long milliseconds) {
        int count = 0;
        DurationUnit unit = DurationUnit.MINUTES;
        long remainder = 0L;

        // An exact multiple keeps its count and any leftover rounds it up, e.g. 8 days is 1 week
        // plus 1 day, giving 2 weeks.
        if (milliseconds >= 604800000L) { // one week
            count = (int) (milliseconds / 604800000L);
            remainder = milliseconds % 604800000L;
            if (remainder == 0) {
                remainder = count > 1 ? 604800000L : 86400000L;
            } else {
                ++count;
            }

            // A single week is reported as 7 days.
            if (count == 1) {
                unit = DurationUnit.DAYS;
                count = 7;
            } else {
                unit = DurationUnit.WEEKS;
            }
        } else if (milliseconds >= 86400000L) { // one day
            // E.g. 36 hours is 1 day with 12 hours left, which rounds up to 2 days.
            count = (int) (milliseconds / 86400000L);
            remainder = milliseconds % 86400000L;
            if (remainder == 0) {
                remainder = count > 1 ? 86400000L : 3600000L;
            } else {
                ++count;
            }

            unit = DurationUnit.DAYS;
        } else if (milliseconds >= 3600000L) { // one hour
            count = (int) (milliseconds / 3600000L);
            remainder = milliseconds % 3600000L;
            if (remainder == 0) {
                remainder = count > 1 ? 3600000L : 60000L;
            } else {
                ++count;
            }

            // Partial hours that round up to 24, e.g. 23.5 hours, become 1 day.
            if (count == 24) {
                unit = DurationUnit.DAYS;
                count = 1;
            } else {
                unit = DurationUnit.HOURS;
            }

        } else if (milliseconds > 0) { // under one hour
            // Any positive duration under a minute rounds up to 1 minute; 59.5 minutes rounds to
            // 60 and becomes 1 hour.
            count = (int) (milliseconds / 60000L);
            remainder = milliseconds % 60000L;
            if (remainder == 0) {
                remainder = count > 1 ? 60000L : 60000L;
            } else {
                ++count;
            }

            if (count == 60) {
                unit = DurationUnit.HOURS;
                count = 1;
            } else {
                unit = DurationUnit.MINUTES;
            }
        }

        // Zero or negative input matches no branch and yields 0 MINUTES with remainder 0.
        return new TimeSpan(unit, count, remainder);
    }

}
