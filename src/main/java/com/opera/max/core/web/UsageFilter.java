/*
 * Describes which usage entries a tracker should count: uids, carriers, roaming, app state,
 * network id, VPN setting and profile. matches tests an entry against each criterion that is set.
 * The static getters return each criterion with the same default a null filter implies, so a null
 * filter lets every entry through.
 */
package com.opera.max.core.web;

import com.opera.max.core.util.DataSizeFormatter;

import java.util.HashSet;
import java.util.Set;

public final class UsageFilter {

	/**
	 * Null means any uid.
	 */
	public final Set<Integer> uids;
	
	public final boolean allowFlagged;
	
	public final boolean allowUnflagged;

	public final CarrierType[] carriers;

	public final RoamingState[] roamings;
	
	public final int profile;
	
	public final AppState appState;
	
	public final int networkId;

	public final OnOffFilter vpnFilter;

	public UsageFilter(int uid, CarrierType[] carriers, AppState state, int networkId, OnOffFilter vpnFilter, int profile) {
		// A uid of -3 leaves uids null, so no uid restriction applies; any other uid becomes a
		// one-element set.
		this.uids = (uid != -3 ? new HashSet<Integer>() : null);
		if (this.uids != null) {
			this.uids.add(uid);
		}
		this.allowFlagged = true;
		this.allowUnflagged = true;
		// An empty carrier array is stored as null, which matches every carrier.
		this.carriers = carriers != null && carriers.length == 0 ? null : carriers;
		// No constructor sets roamings, so the roaming check always passes.
		this.roamings = null;
		this.appState = (state != null ? state : AppState.ANY);
		// -1 means any network. Any other value is compared with WebUsageManager's current carrier
		// level when matches runs.
		this.networkId = networkId;
		this.vpnFilter = vpnFilter;
		this.profile = profile;
	}

	/**
	 * Takes the uid set as given, without copying it.
	 */
	private UsageFilter(Set<Integer> uids, CarrierType[] carriers, AppState state, int networkId, OnOffFilter vpnFilter, int profile) {
		this.uids = uids;
		this.allowFlagged = true;
		this.allowUnflagged = true;
		this.carriers = carriers != null && carriers.length == 0 ? null : carriers;
		this.roamings = null;
		this.appState = (state != null ? state : AppState.ANY);
		this.networkId = networkId;
		this.vpnFilter = vpnFilter;
		this.profile = profile;
	}

    public UsageFilter(CarrierType[] carriers, AppState state) {
        // Any uid, network, VPN state and profile.
        this(-3, carriers, state, -1, OnOffFilter.ANY, -1);
    }

	public static Set<Integer> getUids(UsageFilter filter) {
		return (filter != null ? filter.uids : null);
	}

	public static boolean allowsFlagged(UsageFilter filter) {
		return (filter == null || filter.allowFlagged);
	}

	public static boolean allowsUnflagged(UsageFilter filter) {
		return (filter == null || filter.allowUnflagged);
	}
	
	public static CarrierType[] getCarriers(UsageFilter filter) {
		return filter != null ? filter.carriers : null;
	}

	public static RoamingState[] getRoamings(UsageFilter filter) {
		return filter != null ? filter.roamings : null;
	}

	public static AppState getAppState(UsageFilter filter) {
		return (filter != null ? filter.appState : AppState.ANY);
	}

	public static int getNetworkId(UsageFilter filter) {
		return (filter != null ? filter.networkId : -1);
	}

	public static OnOffFilter getVpnFilter(UsageFilter filter) {
		return (filter != null ? filter.vpnFilter : OnOffFilter.ANY);
	}

	public static int getProfile(UsageFilter filter) {
		return (filter != null ? filter.profile : -1);
	}

	public static boolean matches(UsageFilter filter, UsageEntry entry) {
		if (filter == null) {
			return true;
		}
		// The checks short-circuit, and each criterion that is unset is skipped.
		boolean matches = filter.uids == null || filter.uids.contains(entry.key.getUid());
		matches = matches && (filter.carriers == null || DataSizeFormatter.contains(filter.carriers, entry.key.getCarrier()));
		matches = matches && (filter.roamings == null || DataSizeFormatter.contains(filter.roamings, entry.key.getRoaming()));
		matches = matches && AppState.matches(filter.appState, entry.key.isVpn());
		// Every constructor sets both allow flags to true, so every entry passes this test.
		matches = matches && ((filter.allowFlagged && entry.key.isCompressed()) || filter.allowUnflagged && !entry.key.isCompressed());
		matches = matches && (filter.networkId == -1 || filter.networkId == WebUsageManager.getDefaultInstance().getCarrierLevel());
		// ON needs flag bit 2 set; OFF needs it clear.
		matches = matches && (filter.vpnFilter == OnOffFilter.ANY || ((filter.vpnFilter == OnOffFilter.ON) == entry.key.hasFlagBit2()));
		// -1 matches every profile; otherwise the value must equal the entry's profile exactly.
		matches = matches && (filter.profile == -1 || filter.profile == entry.key.profile);

		return matches;
	}
	
	public static UsageFilter forCarriers(CarrierType[] list) {
		return new UsageFilter(list, AppState.ANY);
	}
	
}
