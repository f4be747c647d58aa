package com.opera.max.core.util;

import android.app.Notification;
import android.app.NotificationManager;

public final class NotificationHelper {

    private static NotificationGuard guard = new NotificationGuard();

    /**
     * A SecurityException from notify is swallowed, so the notification is silently dropped.
     */
    public static void notifySafely(NotificationManager manager, int first, Notification notification) {
        try {
            manager.notify(first, notification);
        } catch (SecurityException e) {
        }
    }

    public static void notifySafely(NotificationManager manager, String second, Notification notification) {
        try {
            // Tagged posts always use id 4, so the same tag replaces the earlier one.
            manager.notify(second, 4, notification);
        } catch (SecurityException e) {
        }
    }
}
