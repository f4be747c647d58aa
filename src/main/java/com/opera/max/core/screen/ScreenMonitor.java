/*
 * Tracks the screen state for the whole process. The first state comes from
 * PowerManager.isInteractive, either on or off. A receiver registered on the application context
 * then moves it to SCREEN_OFF, SCREEN_ON or USER_PRESENT as the matching broadcasts arrive.
 * ScreenSource.setState tells listeners only on a real change.
 */
package com.opera.max.core.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * The screen state from the system's screen off, screen on and user present broadcasts.
 */
public final class ScreenMonitor extends ScreenSource {
	private static ScreenMonitor instance;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				setState(ScreenState.SCREEN_OFF);
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				setState(ScreenState.SCREEN_ON);
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				setState(ScreenState.USER_PRESENT);
			}
		}
	};

	private ScreenMonitor(Context context) {
		// The first state is never USER_PRESENT, even on an unlocked device; only a later user
		// present broadcast sets it.
		super(((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive()
				? ScreenState.SCREEN_ON : ScreenState.SCREEN_OFF);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// The receiver stays registered for the life of the single instance.
		context.registerReceiver(receiver, filter);
	}

	public static synchronized ScreenMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new ScreenMonitor(context.getApplicationContext());
		}
		return instance;
	}
}
