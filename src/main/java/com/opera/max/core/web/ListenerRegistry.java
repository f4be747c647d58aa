/*
 * Holds NetworkListeners for ConnectivityReceiver, wrapping each in a NetworkInfoTask bound to
 * that receiver. notifyListeners posts every task, so each listener later reads the receiver's
 * current info. All methods synchronize on the registry and match listeners by identity.
 */
package com.opera.max.core.web;

import java.util.ArrayList;
import java.util.List;

final class ListenerRegistry {
	private final List<NetworkInfoTask> entries;
	final ConnectivityReceiver rcvr;

	ListenerRegistry(ConnectivityReceiver connectivityReceiver) {
		rcvr = connectivityReceiver;
		this.entries = new ArrayList<NetworkInfoTask>();
	}

	/**
	 * Skips the add when the same instance is already present, unlike addListener, which allows
	 * duplicates.
	 */
	public synchronized void addIfAbsent(NetworkListener listener)
	{
		boolean exists = false;
		for (int i = 0; i<entries.size(); ++i)
		{
			if (entries.get(i).listener == listener)
			{
				exists = true;
				break;
			}
		}

		if (!exists)
			entries.add(new NetworkInfoTask(rcvr, listener));
	}

	public synchronized boolean removeListener(NetworkListener listener) {
		return removeEntry(listener);
	}

	public synchronized void addListener(NetworkListener listener) {
		entries.add(new NetworkInfoTask(rcvr, listener));
	}


	public synchronized boolean removeEntry(NetworkListener listener) {
		for (int i = 0; i < entries.size(); i++) {
			NetworkInfoTask entry = entries.get(i);
			if (entry.listener == listener) {
				// Cancels the task so that a notification already posted does not reach the
				// removed listener; only the first match is removed.
				entry.cancel();
				entries.remove(i);
				return true;
			}
		}
		return false;
	}

	public synchronized void notifyListeners() {
		for (NetworkInfoTask entry : entries) {
			entry.post();
		}
	}
}
