/*
 * Callback that NetworkMonitor invokes after the active network changes.
 */
package com.opera.max.core.vpn;

public interface NetworkChangeListener {
    void onChanged();
}
