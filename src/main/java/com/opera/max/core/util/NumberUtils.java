/*
 * Compares longs without the overflow a subtraction could cause, and tests that every bit of flags
 * is set in source.
 */
package com.opera.max.core.util;

public final class NumberUtils {

	public static int compareLongs(long a, long b) {
		return a == b ? 0 : a < b ? -1 : 1;
	}

	/**
	 * For example, hasFlag(6, 2) is true and hasFlag(2, 6) is false, and flags 0 always gives
	 * true.
	 */
	public static boolean hasFlag(int source, int flags) {
		return (source & flags) == flags;
	}

}
