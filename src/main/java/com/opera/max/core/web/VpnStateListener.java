/*
 * Receives the combined VPN availability value from AvailabilityNotifier.
 */
package com.opera.max.core.web;

public interface VpnStateListener {

    public void onAvailabilityChanged(boolean available);
}
