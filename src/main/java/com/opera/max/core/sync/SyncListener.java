package com.opera.max.core.sync;

/**
 * Told on the main thread how a ProfileSyncer's update ended.
 */
public interface SyncListener {
    void onSyncResult(SyncResult result);
}
