package com.opera.max.core.interop;

/**
 * Told when the usage state that the VPN works from changes.
 */
public interface UsageListener {
    void onUsageChanged();
}
