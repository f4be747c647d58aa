/*
 * Single-method callback; ListenerNotifier invokes onChanged when its task runs.
 */
package com.opera.max.core.update;

public interface ChangeListener {
    void onChanged();
}
