/*
 * Holds one connected flag in a lazily created singleton. When setConnected changes the flag it
 * posts to its listener registry; setting the same value again posts nothing.
 */
package com.opera.max.core.web;

import com.opera.max.core.util.ListenerRegistry;
import com.opera.max.core.util.UsedByNative;

/**
 * Manages network interface detection. Publishes change events when the status has changed.
 */
@UsedByNative
public class ThirdPartyVpnManager {

	private boolean connected;

	private static ThirdPartyVpnManager instance;

	private ThirdPartyVpnManager() {
	}

	public synchronized static ThirdPartyVpnManager getInstance() {
		if (instance == null) {
			instance = new ThirdPartyVpnManager();
		}
		return instance;
	}

	/**
	 * Package-private, so only code in this package can change the flag.
	 */
	final synchronized void setConnected(boolean connected) {
		if (this.connected != connected) {
			this.connected = connected;
			this.listeners.postAll();
		}
	}

	private final ListenerRegistry listeners = new ListenerRegistry();

	private InterfaceMonitor monitor = new InterfaceMonitor();

}
