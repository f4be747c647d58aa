/*
 * Callback that receives a setting key together with its value as read when the notification is
 * delivered.
 */
package com.opera.max.core;

public interface SettingListener {
    public void onSettingChanged(SettingKey key, boolean enabled);
}
