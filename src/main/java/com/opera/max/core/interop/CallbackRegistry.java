/*
 * register wraps each ChangeCallback in a ListenerTask bound to a looper, notifyListeners posts
 * every task, and unregister cancels and drops a task. All three hold the registry's lock.
 */
package com.opera.max.core.interop;

import android.os.Looper;

import com.opera.max.core.util.ListenerTask;

import java.util.ArrayList;
import java.util.List;

/**
 * ChangeCallbacks, each called on the looper it registered with (the main looper without one).
 */
public final class CallbackRegistry {
    private final List<ListenerTask<ChangeCallback>> tasks = new ArrayList<ListenerTask<ChangeCallback>>();

    public final synchronized void register(ChangeCallback callback, Looper looper) {
        tasks.add(new ListenerTask<ChangeCallback>(callback, looper != null ? looper : Looper.getMainLooper()) {
            @Override
            protected final void run() {
                listener.onChanged();
            }
        });
    }

    public final synchronized boolean unregister(ChangeCallback callback) {
        for (int i = 0; i < tasks.size(); i++) {
            // Callbacks are matched by identity; a callback registered twice loses only its first
            // task per call.
            if (tasks.get(i).listener == callback) {
                tasks.remove(i).cancel();
                return true;
            }
        }
        return false;
    }

    public final synchronized void notifyListeners() {
        for (ListenerTask<ChangeCallback> task : tasks) {
            task.post();
        }
    }
}
