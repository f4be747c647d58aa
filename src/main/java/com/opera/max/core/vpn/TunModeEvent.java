package com.opera.max.core.vpn;

/**
 * Posted when the tunnel mode is settled: tunManMode is false when the root tunnel could not be used.
 */
public final class TunModeEvent {
    public final boolean tunManMode;

    public TunModeEvent(boolean tunManMode) {
        this.tunManMode = tunManMode;
    }
}
