/*
 * Holds the Ipv6StateNotifier tasks for one Ipv6Manager and posts each of them when the manager's
 * enabled state flips; the list is public and filled by callers.
 */
package com.opera.max.core.web;

import java.util.ArrayList;
import java.util.List;

public final class Ipv6NotifierList {
    public final List<Ipv6StateNotifier> notifiers;
    public final Ipv6Manager manager;

    Ipv6NotifierList(Ipv6Manager ipv6Manager) {
        this.notifiers = new ArrayList<Ipv6StateNotifier>();
        this.manager = ipv6Manager;
    }

    public final void notifyListeners() {
        for (Ipv6StateNotifier notifier : this.notifiers) {
            notifier.post();
        }
    }
}
