/*
 * Allowed or denied outcome that reportVpnDisconnectDialog sends as the DECISION value.
 */
package com.opera.max.core.util;

public enum DecisionResult {
    ALLOWED,
    DENIED
}
