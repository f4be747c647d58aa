/*
 * Stage an activation entry has reached, reported along with a failed result.
 */
package com.opera.max.core.update;

public enum ActivationState {
    UNSPECIFIED,
    ACTIVATING_DOWNLOAD_PASS,
    WAITING_FOR_APP_INSTALL,
    ACTIVATING_PASS
}
