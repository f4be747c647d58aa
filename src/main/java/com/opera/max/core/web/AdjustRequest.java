/*
 * Immutable request handed to AdjustTask, carrying the adjuster, the roaming state and the VPN
 * flag that reconciled mobile bytes are charged to.
 */
package com.opera.max.core.web;

final class AdjustRequest
{
    final TrafficAdjuster owner;
    public final RoamingState2 carrier;
    public final boolean vpnActive;
    
    public AdjustRequest(final TrafficAdjuster owner, final RoamingState2 carrier, final boolean vpnActive) {
        this.owner = owner;
        this.carrier = carrier;
        this.vpnActive = vpnActive;
    }
}
