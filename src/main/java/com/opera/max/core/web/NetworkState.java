/*
 * An immutable snapshot of the network situation at one moment: carrier, roaming, VPN and app
 * foreground. Each with* method returns a new instance stamped with the current time, so a holder
 * replaces its state instead of changing it. getFlags packs the VPN and foreground bits, and
 * sameAs compares every field except the time.
 */
package com.opera.max.core.web;

import com.opera.max.core.util.TimeRange;

public final class NetworkState {

	public final long timestamp;

	public final CarrierType carrier;

	public final RoamingState roaming;

	public final boolean vpnActive;

	public final boolean appForeground;

	@Override
	public final Object clone() {
		// The copy gets a fresh timestamp, not this one's.
		return this.copyNow();
	}

	public NetworkState(long timestamp, CarrierType carrier, RoamingState roaming, boolean vpn, boolean foreground) {
		// With assertions off, nulls fall back to CARRIER_OTHER and ROAMING_UNKNOWN.
		assert carrier != null && roaming != null;

		this.timestamp = timestamp;
		this.carrier = carrier != null ? carrier : CarrierType.CARRIER_OTHER;
		this.roaming = roaming != null ? roaming : RoamingState.ROAMING_UNKNOWN;
		this.vpnActive = vpn;
		this.appForeground = foreground;
	}

	/**
	 * Exactly one of 1 and 2 is set, and exactly one of 8 and 16. For example, VPN on in the
	 * background gives 2 | 8 = 10.
	 */
	public final int getFlags() {
		return (this.vpnActive ? 2 : 1)
				| (this.appForeground ? 16 : 8);
	}

	public final boolean sameAs(NetworkState other) {
		return this.carrier == other.carrier && this.roaming == other.roaming && this.vpnActive == other.vpnActive
				&& this.appForeground == other.appForeground;
	}

	public final NetworkState copyNow() {
		return new NetworkState(TimeRange.currentTimeMillis(), this.carrier, this.roaming, this.vpnActive, this.appForeground);
	}

	/**
	 * This is the only copier that keeps the caller's time; the others use the current time.
	 */
	public final NetworkState withTimestamp(long newTimestamp) {
		return new NetworkState(newTimestamp, this.carrier, this.roaming, this.vpnActive, this.appForeground);
	}

	public final NetworkState withCarrierRoaming(CarrierType newCarrier, RoamingState newRoaming) {
		return new NetworkState(TimeRange.currentTimeMillis(), newCarrier, newRoaming, this.vpnActive, this.appForeground);
	}

	public final NetworkState withVpnActive(boolean newVpnActive) {
		return new NetworkState(TimeRange.currentTimeMillis(), this.carrier, this.roaming, newVpnActive, this.appForeground);
	}

	public final NetworkState withForeground(boolean newAppForeground) {
		return new NetworkState(TimeRange.currentTimeMillis(), this.carrier, this.roaming, this.vpnActive, newAppForeground);
	}
}
