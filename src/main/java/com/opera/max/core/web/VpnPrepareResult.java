/*
 * Outcome of a VPN permission request, passed to VpnPrepareCallback.
 */
package com.opera.max.core.web;

public enum VpnPrepareResult {
    ACCEPT,
    REFUSE,
    ERROR,
    ;
}
