/*
 * Outcome of one activation attempt. Status, message and timestamp are fixed when the result is
 * built, while durationMillis and state are filled in by ActivationEntry.notifyListeners.
 */
package com.opera.max.core.update;

import com.opera.max.core.util.TimeRange;

public final class ActivationResult {
    public final ResultStatus status;
    long durationMillis;
    final String message;
    final long timestamp;
    ActivationState state = ActivationState.UNSPECIFIED;

    public ActivationResult(ResultStatus status) {
        this.status = status;
        this.message = null;
        this.timestamp = TimeRange.currentTimeMillis();
    }

    public ActivationResult(ResultStatus status, String message) {
        this.status = status;
        this.message = message;
        this.timestamp = TimeRange.currentTimeMillis();
    }
}
