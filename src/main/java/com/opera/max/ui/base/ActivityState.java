/*
 * Lifecycle stages BaseActivity records as its callbacks run, starting at UNKNOWN.
 */
package com.opera.max.ui.base;

public enum ActivityState {
    UNKNOWN,
    CREATED,
    STARTED,
    RESUMED,
    PAUSED,
    STOPPED,
    DESTROYED
}
