/*
 * Holds one pass activation in progress: its key, creation time, current stage, optional message
 * and the callbacks to inform. notifyListeners fills in the result's stage and duration before
 * handing it to every registered callback.
 */
package com.opera.max.core.update;

import com.opera.max.core.util.TimeRange;

import java.util.ArrayList;
import java.util.List;

final class ActivationEntry {
    private final String key;
    private final long createdTime;
    private final List<PassCallback> listeners = new ArrayList<PassCallback>();
    private ActivationState state = ActivationState.UNSPECIFIED;
    private String message;

    public ActivationEntry(String key, PassCallback listener) {
        this.key = key;
        this.createdTime = TimeRange.currentTimeMillis();
        addListener(listener);
    }

    public final void notifyListeners(ActivationResult result) {
        if (!result.status.isOk()) {
            result.state = this.state;
        }
        // On failure the result carries the stage this entry had reached. Duration is the result
        // time minus the creation time, clamped at zero, so an entry created at 1000 and finished
        // at 4500 gives 3500.
        result.durationMillis = result.timestamp > this.createdTime
                ? result.timestamp - this.createdTime
                : 0;
        for (PassCallback listener : this.listeners) {
            listener.onResult(this.key, result);
        }
    }

    public final boolean setState(ActivationState state) {
        assert state != null;
        boolean updated = false;
        if (state != null) {
            this.state = state;
            updated = true;
        }
        return updated;
    }

    public final boolean addListener(PassCallback listener) {
        // Null and duplicate callbacks are refused, so each listener is told only once.
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
            return true;
        }
        return false;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final String getMessage() {
        return this.message;
    }
}
