/*
 * Activation outcome: only OK is success, and the other values pick ActivationManager's retry
 * delay.
 */
package com.opera.max.core.update;

public enum ResultStatus {
    OK,
    SERVER_ERROR,
    NETWORK_ERROR,
    TIMEOUT,
    CANCEL;

    public final boolean isOk() {
        return this == OK;
    }
}
