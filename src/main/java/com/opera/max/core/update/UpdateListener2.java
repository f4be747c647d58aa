/*
 * Callback that receives the status of each result the updater broadcasts.
 */
package com.opera.max.core.update;

public interface UpdateListener2 {
    public void onStatus(UpdateStatus updateStatus);
}
