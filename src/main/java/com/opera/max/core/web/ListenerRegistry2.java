/*
 * Holds UsageListener callbacks and hands each NetworkUsage to every listener in registration
 * order. All three methods synchronize on the registry, so listeners run while its lock is held.
 * Duplicates are allowed, and removeListener drops only the first matching entry.
 */
package com.opera.max.core.web;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ListenerRegistry2
{
    private final List<UsageListener> listeners;
    
    ListenerRegistry2() {
        this.listeners = new ArrayList<UsageListener>();
    }
    
    public final synchronized void addListener(final UsageListener usageListener) {
        this.listeners.add(usageListener);
    }
    
    public final synchronized void removeListener(final UsageListener usageListener) {
        this.listeners.remove(usageListener);
    }
    
    public final synchronized void notifyListeners(final NetworkUsage networkUsage) {
        final Iterator<UsageListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onUsage(networkUsage);
        }
    }
}
