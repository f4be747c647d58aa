/*
 * Notification kinds whose names reportNotificationClick sends; only UPGRADE exists.
 */
package com.opera.max.core.util;

public enum NotificationType {
    UPGRADE
}
