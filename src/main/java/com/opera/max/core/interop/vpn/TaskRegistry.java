/*
 * Keeps ListenerTasks under one lock: notifyListeners calls post on each registered task, and
 * unregister cancels a task only when it was actually in the list.
 */
package com.opera.max.core.interop.vpn;

import java.util.ArrayList;
import java.util.List;

public final class TaskRegistry {
    private final List<ListenerTask> tasks = new ArrayList<ListenerTask>();

    public final synchronized void register(ListenerTask task) {
        tasks.add(task);
    }

    public final synchronized void unregister(ListenerTask task) {
        if (tasks.remove(task)) {
            task.cancel();
        }
    }

    public final synchronized void notifyListeners() {
        for (ListenerTask task : tasks) {
            task.post();
        }
    }
}
