package com.talrezo.analytics.event;

import android.content.Context;

/**
 * Set-up calls of the SDK.
 */
public final class AnalyticsApi {
	private static boolean started = false;

	private AnalyticsApi() {
	}

	/** Keeps the application context and the token, and starts the SDK thread once. */
	public static synchronized void init(Context context, String token) {
		SdkConfig.setContext(context.getApplicationContext());
		DeviceHelper.appContext = SdkConfig.context;
		SdkConfig.setToken(token);
		if (!started) {
			started = true;
			SdkConfig.startInitThread();
		}
	}

	/** The key the uploads are authorised with. */
	public static void setAppKey(String appKey) {
		SdkConfig.setToken(appKey);
	}

	public static void resume() {
		Analytics.onResume();
	}

	public static void pause() {
		Analytics.onPause();
	}

	public static void doNothing() {
	}
}
