package com.opera.max.core.sync;

import android.os.Parcelable;

/**
 * A profile that a ProfileSyncer fetches as JSON. Subclasses read it in parse, or in
 * parseFromJson, which parse hands on to, and may set how often it is fetched again and when it
 * expires.
 */
public abstract class ProfileBase implements Parcelable {
    private long updateInterval = ProfileSyncer.UPDATE_INTERVAL;
    private long expireTime;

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

    /** When, in ms since 1970, the profile stops serving; 0 for never. */
    protected final void setExpireTime(long time) {
        expireTime = time;
    }

    final boolean isExpired(long now) {
        return expireTime > 0 && now >= expireTime;
    }
}
