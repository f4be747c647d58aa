/*
 * Callback that NetworkMonitor calls, outside its lock, after its blocked set has changed.
 */
package com.opera.max.core.web;

public interface NetworkStateListener {
    void onStateChanged();
}
