package com.opera.max.core.web;

import android.content.Context;

/**
 * Starts the usage data collection: WebUsageManager records, and the traffic monitor samples
 * while the VPN is off.
 */
public final class DataMonitor {
	private static DataMonitor instance;
	private final Context context;
	private final ApplicationManager appManager;

	DataMonitor(Context context, ApplicationManager appManager) {
		this.context = context.getApplicationContext();
		this.appManager = appManager;
		instance = this;
	}

	public static synchronized DataMonitor getInstance() {
		if (instance == null) {
			WebUsageManager.getDefaultInstance();
		}
		return instance;
	}

	public final void init(Context context) {
		VpnStateManager.getInstance();
	}
}
