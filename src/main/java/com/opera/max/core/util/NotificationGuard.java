package com.opera.max.core.util;

/**
 * Holds no state or behavior.
 */
public final class NotificationGuard {

}
