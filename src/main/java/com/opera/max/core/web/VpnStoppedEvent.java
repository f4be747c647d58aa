/*
 * Event that VpnStartController posts when a permission request ends without approval.
 */
package com.opera.max.core.web;

public final class VpnStoppedEvent {
    public VpnStoppedEvent() {
    }
}
