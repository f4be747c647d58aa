package com.opera.max.core.stats;

import com.opera.max.core.web.CarrierType;
import com.opera.max.core.web.RoamingState;

/**
 * The last traffic row written for one app and kind of traffic, so an unchanged one is not
 * written again.
 */
final class CacheEntry {
    final int appId;
    CarrierType carrier;
    RoamingState roaming;
    boolean vpn;
    final boolean compressed;
    final boolean foreground;
    final int profile;
    long time;

    CacheEntry(int appId, CarrierType carrier, RoamingState roaming, boolean vpn, boolean compressed,
               boolean foreground, int profile, long time) {
        this.appId = appId;
        this.carrier = carrier;
        this.roaming = roaming;
        this.vpn = vpn;
        this.compressed = compressed;
        this.foreground = foreground;
        this.profile = profile;
        this.time = time;
    }
}
