/*
 * Chooses whether TrafficAdjuster listens for network, roaming and VPN changes itself.
 */
package com.opera.max.core.web;

public enum AdjustMode {
    AUTO,
    MANAGED
}
