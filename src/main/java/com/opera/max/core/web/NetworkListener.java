package com.opera.max.core.web;

import android.net.NetworkInfo;

/**
 * Enables clients to learn about network connectivity changes detected by the {@link ConnectivityReceiver}.
 */
public interface NetworkListener {
	/**
	 * Called when the network connectivity state changes.
	 * @param info Updated connectivity information.
	 */
	public void onNetworkChanged(NetworkInfo info);
}
