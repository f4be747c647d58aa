/*
 * Keeps ActionCallbacks, each wrapped in its own ActionTask, and on notifyCallbacks posts every
 * task so the callbacks run through HandlerTask rather than inline. All three methods synchronize
 * on the dispatcher, so adds, removes and notifications do not interleave.
 */
package com.opera.max.core.web;

import java.util.ArrayList;
import java.util.List;

public final class ActionDispatcher {
    private final List<ActionTask> callbacks;

    ActionDispatcher() {
        this.callbacks = new ArrayList<ActionTask>();
    }

    public final synchronized void addCallback(ActionCallback callback) {
        this.callbacks.add(new ActionTask(callback));
    }

    /**
     * Matches by identity and removes only the first entry, so a callback added twice needs two
     * removals; cancel drops a pending run of that task.
     */
    public final synchronized boolean removeCallback(ActionCallback callback) {
        for (int i = 0; i < this.callbacks.size(); i++) {
            ActionTask task = this.callbacks.get(i);
            if (task.callback == callback) {
                task.cancel();
                this.callbacks.remove(i);
                return true;
            }
        }
        return false;
    }

    public final synchronized void notifyCallbacks() {
        for (ActionTask callback : this.callbacks) {
            callback.post();
        }
    }
}
