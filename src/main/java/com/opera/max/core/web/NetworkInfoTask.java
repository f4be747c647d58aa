/*
 * A HandlerTask that, when run, passes the receiver's latest cached network info to one listener.
 */
package com.opera.max.core.web;

import com.opera.max.core.util.HandlerTask;

final class NetworkInfoTask extends HandlerTask {
	final NetworkListener listener;
	final ConnectivityReceiver receiver;

	public NetworkInfoTask(ConnectivityReceiver receiver, NetworkListener listener) {
		this.receiver = receiver;
		this.listener = listener;
	}

	@Override
	protected void run() {
		listener.onNetworkChanged(receiver.getCurrentNetworkInfo());
	}
}
