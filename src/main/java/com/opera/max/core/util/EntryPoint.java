/*
 * Places a saving toggle can come from, reported as the ENTRY value.
 */
package com.opera.max.core.util;

public enum EntryPoint {
    ON_VPN_DIALOG,
    ON_MY_TRAFFIC_PAGE
}
