/*
 * Hands out Handlers keyed by string id for ThreadUtils to post work on, and every one of them is
 * bound to the main looper. A null or empty id yields one shared main handler. Any other id gets a
 * handler created on its first request under the class lock, and the registry never removes it.
 */
package com.opera.max.core.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

class HandlerRegistry {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Map<String, Handler> handlers = new HashMap<String, Handler>();

    private HandlerRegistry() {
    }

    // An empty id maps to the shared main handler; named handlers also post to the main looper.
    static Handler getHandler(String id, boolean createIfMissing) {
        Handler handler;
        if (TextUtils.isEmpty(id))
            handler = mainHandler;
        else {
            synchronized (HandlerRegistry.class) {
                handler = handlers.get(id);
                // With createIfMissing false, an unknown id yields null instead of a new handler,
                // which the cancel methods in ThreadUtils check for.
                if (handler == null && createIfMissing) {
                    handler = new Handler(Looper.getMainLooper());
                    handlers.put(id, handler);
                }
            }
        }
        return handler;
    }
}
