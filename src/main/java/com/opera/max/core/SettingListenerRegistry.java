/*
 * Keeps one SettingNotifier per registered listener and fans each change out to all of them.
 * Because each notifier only enqueues a message, notifyListeners returns at once even while
 * AppSettings holds its lock.
 */
package com.opera.max.core;

import java.util.ArrayList;
import java.util.List;

final class SettingListenerRegistry {

    final AppSettings settings;
    private final List<SettingNotifier> listeners;

    SettingListenerRegistry(AppSettings settings) {
        this.settings = settings;
        this.listeners = new ArrayList<SettingNotifier>();
    }

    /**
     * Duplicates are not checked, so registering the same listener twice gives it two
     * notifications per change.
     */
    public synchronized void addListener(SettingListener listener) {
        listeners.add(new SettingNotifier(settings, listener));
    }

    /**
     * Matches by identity and removes only the first match. It returns false when the listener was
     * never added.
     */
    public synchronized boolean removeListener(SettingListener listener) {
        boolean listenerRemoved = false;

        for (int i = 0; i < listeners.size(); i++) {
            SettingNotifier notifier = listeners.get(i);
            if (notifier.listener == listener) {
                // Drops queued, undelivered callbacks so the removed listener gets nothing further
                // from its pending messages.
                notifier.cancelPending();
                listeners.remove(i);
                listenerRemoved = true;
                break;
            }
        }

        return listenerRemoved;
    }

    public synchronized void notifyListeners(SettingKey key) {
        for (SettingNotifier notifier : listeners) {
            notifier.notifySettingChanged(key);
        }
    }
}
