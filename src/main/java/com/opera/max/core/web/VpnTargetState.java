/*
 * Desired VPN state as one of three values; each predicate tests for exactly one of them.
 */
package com.opera.max.core.web;

enum VpnTargetState {
    TARGET_UNDEFINED,
    TARGET_STARTED,
    TARGET_STOPPED,
    ;

    public final boolean isTargetStarted() {
        return this == TARGET_STARTED;
    }

    public final boolean isTargetStopped() {
        return this == TARGET_STOPPED;
    }

    public final boolean isTargetUndefined() {
        return this == TARGET_UNDEFINED;
    }
}
