/*
 * Tracks the device's active network by receiving connectivity broadcasts and caching the latest
 * NetworkInfo in a volatile field. Each broadcast refreshes the cache and posts tasks to the
 * NetworkListeners held in ListenerRegistry. It then posts a NetworkEvent and passes the new info,
 * in this order, to the VPN state manager, the network state holder, the IPv6 manager and the
 * usage tracker. There is one lazily created instance, and it receives broadcasts only after
 * register is called. Query methods read the cache, except the static getter and the mobile
 * lookups, which ask ConnectivityManager directly.
 */
package com.opera.max.core.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.NetworkUsageTracker;

import java.lang.reflect.Method;

public final class ConnectivityReceiver extends BroadcastReceiver {
	private static ConnectivityReceiver	instance;
	private final Context	context;
	private final ConnectivityManager	connectivityManager;
	/**
	 * Written by onReceive and read by query methods and listener tasks; volatile so that readers
	 * on other threads see each update.
	 */
	private volatile NetworkInfo	activeNetworkInfo;
	private final ListenerRegistry	listeners	= new ListenerRegistry(this);
	private boolean registered;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			// Listeners are posted after the cache is updated, because each task reads
			// getCurrentNetworkInfo when it runs rather than a copy taken now.
			listeners.notifyListeners();

			EventBus.post(NetworkEvent.create(this.context));

			VpnStateManager manager = VpnStateManager.getInstance();
			VpnStateHandler handler = manager.getStateObserver();
			VpnStateManager.onNetworkChanged(handler.manager, activeNetworkInfo);

			NetworkStateHolder.getInstance().updateNetwork(activeNetworkInfo);

			Ipv6Manager ipv6Manager = Ipv6Manager.getInstance(this.context);
			NetworkInfo currentInfo = activeNetworkInfo;
			// IPv6 listeners are notified only when availability flips, not on every broadcast.
			boolean wasAvailable = ipv6Manager.available;
			ipv6Manager.available = Ipv6Manager.isSupportedNetwork(currentInfo);
			if (ipv6Manager.available != wasAvailable) {
				ipv6Manager.notifierList.notifyListeners();
			}

			NetworkUsageTracker.getInstance(this.context).onNetworkChanged(activeNetworkInfo);
		}
	}

	private ConnectivityReceiver(Context context) {
		this.context = context.getApplicationContext();
		connectivityManager =
		        (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Seeds the cache so queries give an answer before the first broadcast arrives.
		activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	}

	public static ConnectivityReceiver getInstance() {
		if (instance == null) {
			instance = new ConnectivityReceiver(ApplicationEnvironment.getAppContext());
		}
		return instance;
	}

	public static boolean hasInstance() {
		return (instance != null);
	}

	public void register() {
		// The flag stops repeated calls from registering the same receiver twice.
		if (!registered) {
			registered = true;
			context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public boolean isConnected() {
		NetworkInfo info = activeNetworkInfo;
		return (info != null) && info.isConnected();
	}

	public boolean isWifi() {
		return isConnectedOfType(ConnectivityManager.TYPE_WIFI);
	}

	public boolean isMobile() {
		return isConnectedOfType(ConnectivityManager.TYPE_MOBILE);
	}

	// Reads the volatile field once, so a broadcast clearing it cannot come between the checks.
	private boolean isConnectedOfType(int type) {
		NetworkInfo info = activeNetworkInfo;
		return (info != null) && info.isConnected() && info.getType() == type;
	}

	public static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager connectivityManager =
		        (ConnectivityManager) context.getApplicationContext().getSystemService(
		                Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo();
	}

	public NetworkInfo getMobileNetworkInfo() {
		return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	}

	public NetworkInfo getCurrentNetworkInfo() {
		return activeNetworkInfo;
	}

	/**
	 * addListener allows duplicate entries, while addUniqueListener skips a listener that is
	 * already present; both removal methods cancel and remove only the first entry that matches by
	 * identity.
	 */
	public final void addListener(NetworkListener listener) {
		listeners.addListener(listener);
	}
	public final void removeListener(NetworkListener listener) {
		listeners.removeEntry(listener);
	}
	public final void addUniqueListener(NetworkListener listener) {
		listeners.addIfAbsent(listener);
	}
	public final void removeListenerFromList(NetworkListener listener) {
		listeners.removeListener(listener);
	}
	// Reflection to get Mobile Data Status
	public boolean isMobileDataEnabled() {
		boolean mobileDataEnabled;
		try {
			// Looks up the hidden getMobileDataEnabled method on the manager's runtime class; any
			// failure, including a missing method, reports false.
			Class<?> cmClass = Class.forName(connectivityManager.getClass().getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true); // Make the method callable
			// get the setting for "mobile data"
			Boolean enabled = (Boolean) method.invoke(connectivityManager);
			// A null result from the reflective call is treated as disabled.
			mobileDataEnabled = enabled == null ? false : enabled.booleanValue();
		} catch (Exception e) {
			// Some problem accessible private API
			e.printStackTrace();
			mobileDataEnabled = false;
		}
		return mobileDataEnabled;
	}
}
