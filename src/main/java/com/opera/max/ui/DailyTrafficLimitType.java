/*
 * Kinds of daily traffic limit; UserSettings stores their ordinal.
 */
package com.opera.max.ui;

public enum DailyTrafficLimitType {
    RATIO, VALUE;
}
