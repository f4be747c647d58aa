/*
 * register wraps each UsageListener in a ListenerTask bound to a looper, notifyListeners posts
 * every task, and unregister cancels and drops a task. All three hold the registry's lock.
 */
package com.opera.max.core.interop;

import android.os.Looper;

import com.opera.max.core.util.ListenerTask;

import java.util.ArrayList;
import java.util.List;

/**
 * UsageListeners, each called on the looper it registered with (the main looper without one).
 */
public final class ListenerRegistry {
    private final List<ListenerTask<UsageListener>> tasks = new ArrayList<ListenerTask<UsageListener>>();

    public final synchronized void register(UsageListener listener, Looper looper) {
        tasks.add(new ListenerTask<UsageListener>(listener, looper != null ? looper : Looper.getMainLooper()) {
            @Override
            protected final void run() {
                listener.onUsageChanged();
            }
        });
    }

    public final synchronized boolean unregister(UsageListener listener) {
        for (int i = 0; i < tasks.size(); i++) {
            // Listeners are matched by identity; a listener registered twice loses only its first
            // task per call.
            if (tasks.get(i).listener == listener) {
                tasks.remove(i).cancel();
                return true;
            }
        }
        return false;
    }

    public final synchronized void notifyListeners() {
        for (ListenerTask<UsageListener> task : tasks) {
            task.post();
        }
    }
}
