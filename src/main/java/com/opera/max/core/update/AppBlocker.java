/*
 * Turns foreground-app changes into usage alerts for apps covered by active passes. refresh()
 * rebuilds the set of watched uids from the active passes, starts or stops listening to
 * ForegroundAppMonitor to match, and trims the alert history. The four listener fields and
 * UidEvent all lead into refresh() or checkUid(). checkUid() first tries a duration alert for a
 * watched, disallowed uid. Then, with the VPN on and mobile data connected, it tries a data-cap
 * alert for the app's own pass, and finally a shared alert for an any-app pass. Alerts are posted
 * on EventBus as UsageAlert and throttled per uid by elapsed-realtime timestamps.
 */
package com.opera.max.core.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.web.AppInfo;
import com.opera.max.core.web.ApplicationManager;
import com.opera.max.core.web.BlockedUids;
import com.opera.max.core.web.ForegroundAppMonitor;
import com.opera.max.core.web.ForegroundListener;
import com.opera.max.core.web.RoamingListener;
import com.opera.max.core.web.TimerCallback;
import com.opera.max.core.web.UidEvent;
import com.opera.max.core.web.VpnHelper;
import com.opera.max.core.web.VpnStateManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppBlocker {
	final Context context;
	private final List<String> homeLauncherPackages;

	private final Set<Integer> watchedUids = new HashSet<Integer>();
	/**
	 * Elapsed-realtime of the last data-cap alert per uid; key -1 holds the shared any-app-pass
	 * alert, and pruneExpired never removes it.
	 */
	private final SparseArray<Long> lastDataCapAlert = new SparseArray<Long>();
	private final SparseArray<Long> lastDurationAlert = new SparseArray<Long>();
	private boolean vpnOn;
	private boolean listening;
	/**
	 * Read by refresh(); while false no uids are watched and both alert histories are cleared.
	 */
	boolean enabled;

	public AppBlocker(Context context) {
		this.context = context.getApplicationContext();
		// Launcher packages are resolved once here, so launchers installed later are not exempted
		// from alerts.
		homeLauncherPackages = queryHomeLaunchers();
	}

	public final void onEventMainThread(UidEvent event) {
		checkUid(event.uid);
	}

	final void refresh() {
		// The old set is kept so the code below can decide whether the current foreground app must
		// be rechecked.
		Set<Integer> previousUids = new HashSet<Integer>(watchedUids);
		watchedUids.clear();

		boolean prevVpnOn = vpnOn;

		vpnOn = VpnStateManager.getInstance().isVpnAvailable();
		if (!vpnOn) {
			VpnHelper.reset();
		}

		if (enabled) {
			for (Pass pass : AppFilter.getActiveApps(PassManager.getInstance(this.context), true)) {
				if (pass.getState().isActive())
					watchedUids.addAll(pass.uids);
			}
		}

		// Data-cap history is dropped whenever the VPN is off or blocking is disabled, so alerts
		// can fire at once after either comes back.
		if (!enabled || !vpnOn) {
			lastDataCapAlert.clear();
		}
		if (!enabled) {
			lastDurationAlert.clear();
		}

		if (!watchedUids.isEmpty()) {
			if (!listening) {
				listening = true;
				// The listening flag keeps the monitor from being given the same listener twice.
				ForegroundAppMonitor.getInstance().addListener(uidListener, Looper.getMainLooper(), true);
			}

			pruneExpired(lastDataCapAlert);
			pruneExpired(lastDurationAlert);

			// Rechecks only when watching starts, a new uid joins, or VPN availability flips;
			// removing uids alone does not trigger a check.
			if (previousUids.isEmpty() || !previousUids.containsAll(watchedUids) || prevVpnOn != vpnOn) {
				checkUid(ForegroundAppMonitor.getInstance().getCurrentState());
			}
		} else if (listening) {
			listening = false;
			ForegroundAppMonitor.getInstance().removeListener(uidListener);
		}
	}

	private void pruneExpired(SparseArray<Long> uids) {
		for (int i = 0; i < uids.size(); i++) {
			int uid = uids.keyAt(i);
			if (uid != -1 && !watchedUids.contains(uid)) {
				// Stepping i back keeps the element that shifts into slot i from being skipped.
				uids.removeAt(i);
				i--;
			}
		}
	}

	private static boolean isWithinInterval(long now, SparseArray<Long> uids, int uid,
			long rate) {

		Long last = uids.get(uid);
		// Example: a last alert at 1,000,000 ms, now 5,000,000 ms and rate 7,200,000 ms give
		// 4,000,000 < rate, so this returns true and the alert is suppressed; a uid with no entry
		// returns false.
		if (last != null && now - last < rate) {
			return true;
		} else {
			return false;
		}
	}

	final void checkUid(int uid) {
		boolean active = false;
		boolean durationAlreadyNotified = false;

		// Duration stage: runs only for a uid that PassManager does not allow and that belongs to
		// a watched pass; the first active pass containing the uid is reported.
		if (!PassManager.getInstance().isAppAllowed(uid)) {
			if (watchedUids.contains(uid)) {
				long now = SystemClock.elapsedRealtime();
				// duration alerts repeat at most every 12 hours
				if (isWithinInterval(now, lastDurationAlert, uid, 43200000L)) {
					durationAlreadyNotified = true;
				} else {
					for (Pass pass : AppFilter.getActiveApps(PassManager.getInstance(this.context), true)) {
						if (pass.getState().isActive() && pass.uids.contains(uid)) {
							lastDurationAlert.put(uid, now);
							EventBus.post(new UsageAlert(vpnOn, pass.passId, uid, false));
							active = true;
							break;
						}
					}
				}
			}
		}

		if (!active && !durationAlreadyNotified) {
			// Overwrites the value set by refresh() with a fresh reading, which the checks below
			// and the posted alerts use.
			vpnOn = VpnHelper.isVpnOn(this.context);
			if (vpnOn && DeviceInfo.isMobileConnected()) {
				boolean allowed;

				// Uid -3, apps unknown to ApplicationManager and home-launcher packages are
				// exempt, so no data-cap alert is posted for them.
				if (uid == -3) {
					allowed = true;
				} else {
					AppInfo app = ApplicationManager.getInstance().getApp(uid);
					allowed = (app == null || this.homeLauncherPackages.contains(app.getPackageName()));
				}

				if (!allowed) {
					// Set when this uid was alerted within the last 2 hours; it also suppresses
					// the any-app fallback below.
					boolean dailyLimitExceeded = false;

					if (watchedUids.contains(uid)) {
						BlockedUids.getInstance();
						if (!BlockedUids.isBlocked(uid)) {
							long now = SystemClock.elapsedRealtime();

							// data cap alerts repeat at most every 2 hours
							if (vpnOn && isWithinInterval(now, lastDataCapAlert, uid, 7200000L)) {
								dailyLimitExceeded = true;
							} else {
								for (Pass pass : AppFilter.getActiveApps(PassManager.getInstance(this.context), true)) {
									if (!pass.getState().isActive()) {
										continue;
									}

									if (pass.uids.contains(uid)) {
										if (vpnOn) {
											lastDataCapAlert.put(uid, now);
										}
										EventBus.post(new UsageAlert(vpnOn, pass.passId, uid, true));
										active = true;
										break;
									}
								}
							}
						}
					}

					// Fallback for uids that got no pass-specific alert: the first active any-app
					// pass is reported, throttled under the shared -1 key.
					if (!active && !dailyLimitExceeded) {
						BlockedUids.getInstance();
						if (!BlockedUids.isBlocked(uid)) {
							long now = SystemClock.elapsedRealtime();
							// -1 keys the shared alert for any-app passes
							if (!vpnOn || !isWithinInterval(now, lastDataCapAlert, -1, 7200000L)) {
								for (Pass pass : AppFilter.getActiveApps(PassManager.getInstance(this.context), true)) {
									if (pass.getState().isActive() && pass.isAnyPass()) {
										if (vpnOn) {
											lastDataCapAlert.put(-1, now);
										}
										EventBus.post(new UsageAlert(vpnOn, pass.passId, uid, true));
										break;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private List<String> queryHomeLaunchers() {
		List<String> result = new ArrayList<String>();

		PackageManager pm = this.context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> launchers = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : launchers) {
			result.add(info.activityInfo.packageName);
		}
		return result;
	}

	final RoamingListener connectivityListener = new RoamingListener() {
		@Override
		public final void onRoamingChanged() {
			refresh();
		}
	};

	final PassChangeListener appEventListener = new PassChangeListener() {
		@Override
		public final void onPassStateChanged(Pass pass, PassState state) {
			refresh();
		}
	};

	final ChangeListener screenListener = new ChangeListener() {
		@Override
		public final void onChanged() {
			refresh();
		}
	};

	final TimerCallback stateListener = new TimerCallback() {
		@Override
		public final void onTick() {
			refresh();
		}
	};

	private final ForegroundListener uidListener = new ForegroundListener() {
		@Override
		public final void onStateChanged(int uid) {
			checkUid(uid);
		}
	};
}
