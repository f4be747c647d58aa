package com.opera.max.core.sync;

import android.os.Parcelable;

/**
 * A profile that a ProfileSyncer fetches as JSON. Subclasses read it in parse, or in
 * parseFromJson, which parse hands on to, and may set how often it is fetched again.
 */
public abstract class ProfileBase implements Parcelable {
    private long updateInterval = ProfileSyncer.UPDATE_INTERVAL;

    /** Reads the JSON text into this profile; false when it is not a valid profile. */
    protected boolean parse(String json) {
        return parseFromJson(json);
    }

    protected boolean parseFromJson(String json) {
        return false;
    }

    /** How long, in ms, the profile serves before it is fetched again. */
    protected final void setUpdateInterval(long interval) {
        updateInterval = interval;
    }

    final long getUpdateInterval() {
        return updateInterval;
    }
}
