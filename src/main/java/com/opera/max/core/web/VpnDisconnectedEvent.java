package com.opera.max.core.web;

/**
 * Posted when the VPN went down without being asked to.
 */
public final class VpnDisconnectedEvent {
}
