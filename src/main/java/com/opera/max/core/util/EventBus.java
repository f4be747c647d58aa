/*
 * Static front for one shared bus object obtained from c.a(): post hands any object straight to
 * it. register and unregister are synchronized and first ask bus.b about the object, calling bus.a
 * only when that answer is false and bus.c only when it is true.
 */
package com.opera.max.core.util;

import java.util.EnumMap;
import java.util.List;

import a.a.a.c;

public final class EventBus {
    private static final EventBus instance = new EventBus();
    
    private final EnumMap<EventChannel, List<Object>> listenersByType = new EnumMap<EventChannel, List<Object>>(EventChannel.class);
    private final c bus = c.a();
    
    private EventBus() {
        
    }

    public static void post(Object object) {
        instance.bus.d(object);
    }

    public static synchronized void register(Object object) {
        if(!instance.bus.b(object))
            instance.bus.a(object);
    }

    public static synchronized void unregister(Object object) {
        if(instance.bus.b(object))
            instance.bus.c(object);
    }
}
