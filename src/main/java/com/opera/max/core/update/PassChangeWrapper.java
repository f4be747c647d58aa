/*
 * Adapts the registry's integer-and-object messages to PassChangeListener calls. The int is a
 * PassState ordinal, as sent by PassManager.notifyPassState, and the object is the Pass.
 */
package com.opera.max.core.update;

import com.opera.max.core.util.MessageListenerTask;

/**
 * Delivers pass state broadcasts to a {@link PassChangeListener}.
 */
final class PassChangeWrapper extends MessageListenerTask<PassChangeListener> {
    public PassChangeWrapper(PassChangeListener listener) {
        super(listener);
    }

    @Override
    protected boolean onMessage(int state, Object pass) {
        listener.onPassStateChanged((Pass) pass, PassState.values()[state]);
        return true;
    }
}
