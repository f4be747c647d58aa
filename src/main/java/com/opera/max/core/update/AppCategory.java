/*
 * Categories that AppFilter.matchesCategory distinguishes between.
 */
package com.opera.max.core.update;

public enum AppCategory {
	AVAILABLE, ACTIVE, HISTORY, SUGGESTED, PROMO, REMINDER;
}
