/*
 * Lists notification modes; UserSettings treats SILENTLY as a reason to run silently.
 */
package com.opera.max.core;

public enum NotificationMode {

    NONE, SILENTLY, NORMAL

}
