/*
 * Receives each NetworkUsage that WebUsageManager stores, before it is queued.
 */
package com.opera.max.core.web;

public interface UsageListener {
    void onUsage(NetworkUsage networkUsage);
}
