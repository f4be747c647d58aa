/*
 * Wraps a ChangeListener in a ListenerTask tied to the given Looper; running the task calls
 * onChanged.
 */
package com.opera.max.core.update;

import android.os.Looper;

import com.opera.max.core.util.ListenerTask;

final class ListenerNotifier extends ListenerTask<ChangeListener> {

    public ListenerNotifier(ChangeListener listener, Looper looper) {
        super(listener, looper);
    }

    @Override
    protected final void run() {
        listener.onChanged();
    }
}
