/*
 * Receives UpgradeManager outcomes: onCancelled when a sync finishes or is skipped, and
 * onUpgradeAvailable with a profile's title and notification.
 */
package com.opera.max.core.upgrade;

public interface UpgradeCallback {

    void onCancelled();

    void onUpgradeAvailable(String title, String notice);
}
