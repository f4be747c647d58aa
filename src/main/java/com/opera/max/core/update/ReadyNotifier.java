/*
 * One-shot ready flag for PassReadyListener tasks: markReady posts all registered tasks the first
 * time only, and a task added afterwards is posted at once. Synchronization keeps a task added
 * during markReady from being missed.
 */
package com.opera.max.core.update;

import com.opera.max.core.util.ListenerRegistry;

final class ReadyNotifier extends ListenerRegistry<PassReadyListener, ReadyCallback> {
    private boolean ready;

    @Override
    public synchronized void addListenerTask(ReadyCallback task) {
        super.addListenerTask(task);
        if (ready) task.post();
    }

    public synchronized void markReady() {
        if (!ready) {
            ready = true;
            postAll();
        }
    }

    public synchronized boolean isMarkedReady() {
        return ready;
    }
}
