/*
 * Key prefixes for stored timestamps; RunOnceTracker prepends LAST_RUN_TIMESTAMP's name.
 */
package com.opera.max.core.util;

enum TimestampKey {
    LAST_RUN_TIMESTAMP;
}
