/*
 * MessageHandlerBase bound to one listener, matched by identity in MessageListenerRegistry; its
 * handler uses the constructing thread's looper.
 */
package com.opera.max.core.util;

public abstract class MessageListenerTask<L> extends MessageHandlerBase {
    public final L listener;

    public MessageListenerTask(L listener) {
        super();
        this.listener = listener;
    }
}
