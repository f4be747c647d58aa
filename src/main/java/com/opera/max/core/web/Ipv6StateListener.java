package com.opera.max.core.web;

/**
 * Callback told the current IPv6 enabled value by Ipv6StateNotifier.
 */
public interface Ipv6StateListener {
    void onEnabledChanged(boolean enabled);
}
