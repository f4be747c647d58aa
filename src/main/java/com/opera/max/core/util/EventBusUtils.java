package com.opera.max.core.util;

/**
 * Registers subscribers on the app's EventBus.
 */
public final class EventBusUtils {
    public static void register(Object subscriber) {
        EventBus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.unregister(subscriber);
    }
}
