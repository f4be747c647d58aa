/*
 * A process-wide holder of the current NetworkState, built when the class loads and then kept
 * current from connectivity, VPN and toggle events. Each change swaps in a new immutable state and
 * passes it to WebUsageManager.recordUsage; input that changes nothing records nothing. All access
 * is synchronized on the holder, so getState always returns a whole state.
 */
package com.opera.max.core.web;

import android.net.NetworkInfo;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.screen.ScreenLockTracker;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.TimeRange;
import com.opera.max.core.vpn.NetworkMonitor;

public final class NetworkStateHolder {

	private static NetworkStateHolder instance;

	private NetworkState state;

	public static NetworkStateHolder getInstance() {
		return instance;
	}

	static {
		// Eager creation runs the constructor at class load, so ConnectivityReceiver,
		// VpnStateManager and ScreenLockTracker must return instances by then.
		instance = new NetworkStateHolder();
	}

	private NetworkStateHolder() {
		NetworkInfo currentInfo = ConnectivityReceiver.getInstance().getCurrentNetworkInfo();
		this.state = new NetworkState(TimeRange.currentTimeMillis(), NetworkStates.mapCarrier(currentInfo), NetworkStateHolder.roamingOf(currentInfo),
				VpnStateManager.getInstance().isBroadcasting(), ScreenLockTracker.getInstance().isScreenLocked());

		// Registers for the ToggleState events that are delivered to onEvent.
		EventBus.register(this);
	}

	public final synchronized NetworkState getState() {
		return this.state;
	}

	@SuppressWarnings("unused")
	public final synchronized void onEvent(ToggleState event) {
		// A repeated value is skipped, so only real transitions reach recordUsage.
		if (event.value != this.state.appForeground) {
			this.state = this.state.withForeground(event.value);
			WebUsageManager.getDefaultInstance().recordUsage(this.state);
		}
	}
	
	public final synchronized void updateNetwork(NetworkInfo networkInfo) {
		// A null info leaves the state unchanged.
		if (networkInfo != null) {
			final CarrierType carrierType = NetworkStates.mapCarrier(networkInfo);
			final RoamingState roamingState = NetworkStateHolder.roamingOf(networkInfo);
			// A change in carrier, roaming or both produces one new state that covers both.
			if (carrierType != this.state.carrier || roamingState != this.state.roaming) {
				this.state = this.state.withCarrierRoaming(carrierType, roamingState);
				WebUsageManager.getDefaultInstance().recordUsage(this.state);
			}
		}
	}

	public final synchronized void updateVpn(boolean value) {
		if (value != this.state.vpnActive) {
			this.state = this.state.withVpnActive(value);
			WebUsageManager.getDefaultInstance().recordUsage(this.state);
		}
	}

	// Mobile networks report roaming themselves; otherwise the roaming monitor decides
	private static RoamingState roamingOf(NetworkInfo networkInfo) {
		// A null info also goes to the roaming monitor. For mobile info, isRoaming true maps to
		// ROAMING_ABROAD and false to ROAMING_HOME.
		return (networkInfo == null || !NetworkMonitor.isMobileType(networkInfo.getType()))
				? NetworkStates.mapRoaming(RoamingMonitor.getInstance(ApplicationEnvironment.getAppContext())
						.roamingState)
				: (networkInfo.isRoaming())
				? RoamingState.ROAMING_ABROAD
				: RoamingState.ROAMING_HOME;
	}
}
