/*
 * Event that VpnStartController posts when VPN permission was granted.
 */
package com.opera.max.core.web;

public final class VpnStartedEvent {
    public VpnStartedEvent() {
    }
}
