/*
 * An hour-and-minute pair with parsing from "H:M" text and a test of whether the current time
 * falls in a daily range. isNowWithin converts both ends into today's millis through toMillis and
 * compares them with the system clock. Ranges that cross midnight are handled as well.
 */
package com.opera.max.core.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class TimeOfDay {
	public final int hour;
	public final int minute;

	/**
	 * Values are stored as given, without range checks.
	 */
	public TimeOfDay(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
	}

	@Override
	public final boolean equals(Object obj) {
		return obj instanceof TimeOfDay
				&& ((TimeOfDay) obj).hour == hour
				&& ((TimeOfDay) obj).minute == minute;
	}

	@Override
	public final String toString() {
		return String.format(Locale.getDefault(), "", hour, minute);
	}

	/**
	 * For example, "7:30" gives 7 and 30, and "7:30:15" ignores the seconds. Inputs such as "7",
	 * "7:xx" or null print a stack trace and return defaultValue.
	 */
	public static TimeOfDay parse(String text, TimeOfDay defaultValue) {
		try {
			String[] vals = text.split(":");
			int hour = Integer.parseInt(vals[0]);
			int minute = Integer.parseInt(vals[1]);
			return new TimeOfDay(hour, minute);
		}
		catch (Exception e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	// A start later than the end means the range wraps past midnight.
	public static boolean isNowWithin(TimeOfDay starTimeOfDay, TimeOfDay endTimeOfDay) {
		long now = System.currentTimeMillis();
		long start = toMillis(starTimeOfDay);
		long end = toMillis(endTimeOfDay);
		// For example, with 22:00 to 06:00, the second test holds at 23:00 and the first at 05:00.
		// The end is exclusive, and equal start and end never match.
		return start > end ? (start - 86400000L <= now && now < end || start <= now && now < end + 86400000L) : (start <= now && now < end);
	}

	/**
	 * Uses today's date in the default time zone and calendar, with seconds and milliseconds set
	 * to zero.
	 */
	public static long toMillis(TimeOfDay time) {
		Calendar cal = GregorianCalendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, time.hour);
		cal.set(Calendar.MINUTE, time.minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
}
