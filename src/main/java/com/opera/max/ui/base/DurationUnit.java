package com.opera.max.ui.base;

/**
 * Units TimeSpan rounds to; LocalizedTimeFormatter shows WEEKS as days.
 */
public enum DurationUnit {
    MINUTES,
    HOURS,
    DAYS,
    WEEKS
}
