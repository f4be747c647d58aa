/*
 * Singleton screen listener that, one second after each notification, re-reads whether the screen
 * is off. An off reading marks the lock start; the next on reading, after a lock longer than five
 * seconds, fetches aggregated usage for the locked period. If that usage exceeds 20 KiB, it
 * records a usage snapshot and adds it to a running total kept in SharedPreferences. Each check
 * ends by posting a ToggleState on EventBus.
 */
package com.opera.max.core.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.AppSettings;
import com.opera.max.core.interop.vpn.VpnInterop;
import com.opera.max.core.util.AppComparator;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.HandlerTask;
import com.opera.max.core.util.SortOrder;
import com.opera.max.core.util.TimeRange;
import com.opera.max.core.web.AppState;
import com.opera.max.core.web.PerUidUsageTracker;
import com.opera.max.core.web.ToggleState;
import com.opera.max.core.web.UidUsage;
import com.opera.max.core.web.UsageFilter;
import com.opera.max.core.web.UsageSample;
import com.opera.max.core.web.WebUsageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ScreenLockTracker implements ScreenListener {
	private static ScreenLockTracker instance = null;
	private final HandlerTask handler;
	/**
	 * Orders the locked-period usage list by the BY_USED sort order.
	 */
	public static final AppComparator sortByUsed = new AppComparator(SortOrder.BY_USED);
	
	Context appContext;
	private static String prefsName = "com.opera.max.screenlock";
	private static String totalUsageKey = "total_usage";
	private SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
	/**
	 * lockStart is the time of the latest off reading; locked stays true from that reading until
	 * the next on reading.
	 */
	long lockStart, lockDuration;
	long totalUsage = 0;
	boolean locked = false;
	
	private ScreenLockTracker() {
		appContext = ApplicationEnvironment.getAppContext();
		handler = new ScreenLockHandler(this, Looper.getMainLooper());
		
		prefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// The running total survives restarts under the total_usage key, starting at 0.
		totalUsage = prefs.getLong(totalUsageKey, 0);
	}
	
	public static ScreenLockTracker getInstance() {
		// The instance is created lazily on the first call.
		if (instance == null) {
			instance = new ScreenLockTracker();
		}
		return instance;
	}
	
	public final boolean isScreenLocked() {
		return DeviceInfo.isScreenOff(appContext);
	}
	
	@Override
	public final void onScreenStateChanged(ScreenState state) {
		VpnInterop.resetVpnState();
		// The check runs 1000 ms later on the calling thread's Looper, so this must be called on a
		// looper thread; the state argument isn't read, DeviceInfo is queried instead.
		new Handler().postDelayed(new Runnable() {
			@Override
			public final void run() {
				boolean screenLocked = DeviceInfo.isScreenOff(appContext);
				// Repeated off readings restart lockStart.
				if (screenLocked) {
					locked = true;
					lockStart = TimeRange.currentTimeMillis();
					lockDuration = 0;
				}
				else if (locked) {
					locked = false;
					lockDuration = TimeRange.currentTimeMillis() - lockStart;
					// ignore lock periods of five seconds or less
					if (lockDuration > 5000) {
						final long LIMIT = 20 * 1024;
						TimeRange sessionTimeRange = new TimeRange(
								lockStart, lockDuration);
			            UsageFilter usageFilter = new UsageFilter(
			            		AppSettings.getInstance(appContext).getDefaultNetworkTypes(),
			                    AppState.ANY);
			            PerUidUsageTracker usageTracker =
			            		WebUsageManager.getInstance(appContext)
			            		.fetchUsage(sessionTimeRange, usageFilter, null);
						// Aggregation is set before listUsage is called.
						usageTracker.setAggregated(true);
			            List<UidUsage> apps = usageTracker.listUsage(false);
			            usageTracker.close();
			            if (apps.size() != 0) {
			                Collections.sort(apps, sortByUsed);
			                List<Integer> unlockedAppIds = new ArrayList<Integer>();
			                long total_usage = 0;
			                for (int i = 0; i < apps.size(); i++) {
			                    total_usage += apps.get(i).getUsed();
			                	int uid = apps.get(i).getUid();
			                    if (!unlockedAppIds.contains(uid))
			                		unlockedAppIds.add(uid);
			                }
		                	// LIMIT is 20480 bytes: 30000 bytes used while locked records a
		                	// snapshot and raises totalUsage by 30000, while 15000 stores nothing.
		                	if (total_usage > LIMIT) {
			                	final UsageSample newTrackerSnapshot = new UsageSample(
			                			TimeRange.currentTimeMillis(), 
			                			sessionTimeRange.getStart(), 
			                			sessionTimeRange.getEnd());
				                WebUsageManager.getInstance(appContext)
				                	.recordSnapshot(newTrackerSnapshot);
				                totalUsage += total_usage;
				                long recorded = totalUsage;
				        		prefsEditor.putLong(totalUsageKey, recorded);
				        		// apply() writes the preference asynchronously.
				        		prefsEditor.apply();
		                	}
			            }
					}
				}
				// Posted after every check, with the screen-off flag, whether or not usage was
				// measured.
				EventBus.post(new ToggleState(screenLocked));
			}
		}, 1000); 
	}
}
