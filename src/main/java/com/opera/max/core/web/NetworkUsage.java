/*
 * Usage by one uid, tagged with the conditions it happened under: carrier, roaming, VPN, flag bits
 * and profile. sameKey decides which records UsageEntry merges, and matchesState ties a record to
 * a NetworkState.
 */
package com.opera.max.core.web;

public final class NetworkUsage extends UidUsage {

	protected final CarrierType carrier;

	protected final RoamingState roaming;

	protected final boolean vpn;

	/**
	 * Bit 2 lines up with the VPN bit of NetworkState.getFlags; bit 4 is the bit isCompressed
	 * reads.
	 */
	public final int flags;

	public final int profile;

	public NetworkUsage(int uid, CarrierType carrier, RoamingState roaming, boolean vpn, int flags, long received,
			long quota, long sent, int profile) {
		super(uid, received, quota, sent);
		this.carrier = carrier;
		this.roaming = roaming;
		this.vpn = vpn;
		this.flags = flags;
		this.profile = profile;
	}

	public NetworkUsage(NetworkUsage other) {
		super(other.uid, other.received, other.quota, other.sent);
		this.carrier = other.carrier;
		this.roaming = other.roaming;
		this.vpn = other.vpn;
		this.flags = other.flags;
		this.profile = other.profile;
	}

	public final CarrierType getCarrier() {
		return this.carrier;
	}

	public final RoamingState getRoaming() {
		return this.roaming;
	}

	public final boolean isVpn() {
		return this.vpn;
	}

	public final boolean isCompressed() {
		return (this.flags & 4) == 4;
	}

	public final boolean hasFlagBit2() {
		return (this.flags & 2) == 2;
	}

	/**
	 * Byte counts are not compared, and of the flags only bits 4 and 2 are. Flags 10 and 18 with
	 * everything else equal give the same key.
	 */
	public final boolean sameKey(NetworkUsage other) {
		return this.uid == other.uid && this.carrier == other.carrier && this.roaming == other.roaming
				&& this.vpn == other.vpn && this.isCompressed() == other.isCompressed()
				&& this.hasFlagBit2() == other.hasFlagBit2() && this.profile == other.profile;
	}

	/**
	 * Foreground and time are ignored. The VPN side is read from flag bit 2, not from the vpn
	 * field.
	 */
	public final boolean matchesState(NetworkState networkState) {
		return this.carrier == networkState.carrier && this.roaming == networkState.roaming
				&& this.hasFlagBit2() == networkState.vpnActive;
	}
}
