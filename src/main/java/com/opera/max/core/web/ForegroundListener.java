package com.opera.max.core.web;

/**
 * Callback receiving the new foreground app id from ForegroundAppMonitor, on the looper it
 * registered with.
 */
public interface ForegroundListener {
    void onStateChanged(int i);
}
