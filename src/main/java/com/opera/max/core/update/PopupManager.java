/*
 * Decides when to show pass popups, driven by network-usage events. onUsage queues each usage
 * under a lock and posts the checker runnable to the main handler. checker drains the queue and
 * tracks the current uid, when it became active, when it was last seen and the bytes it used, and
 * asks that uid's PopupSlot, or the batch slot under -1, whether to show. refreshCallback and
 * appStateListener call rebuildSlots, which rebuilds the slots from the active and available pass
 * channels. webListener forwards foreground changes to slots through onAppSwitch. Shows are
 * persisted in the private "pass.popups" preferences, which cleanStalePrefs prunes.
 */
package com.opera.max.core.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Pair;
import android.util.SparseArray;

import com.opera.max.core.SettingKey;
import com.opera.max.core.SettingListener;
import com.opera.max.core.util.MainHandler;
import com.opera.max.core.util.Task;
import com.opera.max.core.web.ForegroundAppMonitor;
import com.opera.max.core.web.ForegroundListener;
import com.opera.max.core.web.NetworkUsage;
import com.opera.max.core.web.RoamingMonitor;
import com.opera.max.core.web.UsageListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PopupManager implements UsageListener {
	/**
	 * Every slot consults this hook before showing; while it is null no slot ever shows a popup.
	 */
	public static PopupDecider popupDecider = null;

	final Context context;
	final ForegroundAppMonitor webState;
	/**
	 * rebuildSlots executes these tasks in list order before clearing and rebuilding the slots.
	 */
	final List<Task> callbacks = new ArrayList<Task>();

	/**
	 * Queues the usage; the first pending item schedules a check on the handler.
	 */
	@Override
	public final void onUsage(NetworkUsage usageTuple) {
		// Only the call that makes the queue non-empty posts checker. Later usages wait in the
		// queue until checker drains it, so one run handles a whole burst.
		if(addPending(usageTuple)) {
			handler.post(checker);
		}
	}

	private boolean addPending(NetworkUsage usageTuple) {
		synchronized(pendingChecks) {
			pendingChecks.add(usageTuple);
			return pendingChecks.size() == 1;
		}
	}

	final List<NetworkUsage> pendingChecks = new ArrayList<>();
	/**
	 * Copies and clears under the same lock as addPending. A usage added while checker loops lands
	 * in a fresh queue and posts a new run.
	 */
	final List<NetworkUsage> drainPending() {
		synchronized(pendingChecks) {
			List<NetworkUsage> result = new ArrayList<>(pendingChecks);
			pendingChecks.clear();
			return result;
		}
	}

	final Handler handler = MainHandler.getInstance().handler;

	final Runnable checker = new Runnable() {

		@Override
		public void run() {
			List<NetworkUsage> localQueue = drainPending();
			// The foreground uid, used only to decide whether an idle tracked app can be dropped.
			int bgProcessUid = webState.getCurrentState();
			boolean currentlyRoaming = RoamingMonitor.getInstance(context).roamingState.isRoaming();

			for(NetworkUsage item : localQueue) {
				// Counts only VPN usage on cellular, or on Wi-Fi when vpnDirectOnWifi is set; any
				// other usage only feeds the idle reset below.
				if(item.isVpn() &&
						(item.getCarrier().isCellular() ||
								(vpnDirectOnWifi && item.getCarrier().isWifi())
						)
						) {

					// A new uid restarts tracking: timers start now, the byte total resets and a
					// popup may show again.
					if(item.getUid() != currentApp) {
						currentApp = item.getUid();
						activeSince = SystemClock.elapsedRealtime();
						lastSeen = activeSince;
						totalTime = 0;
						popupShown = false;
					} else {
						lastSeen = SystemClock.elapsedRealtime();
					}
					// Despite its name, totalTime sums bytes; slots receive it as their total
					// argument.
					totalTime += item.getTotalBytes();


					// At most one popup per tracking period, and none while roaming.
					boolean showPopup = !currentlyRoaming && !popupShown;
					if(showPopup) {
						// A uid's own slot takes precedence. The batch slot under -1 is asked only
						// when that uid has no slot.
						PopupSlot top = slots.get(currentApp);
						// Milliseconds since this uid started being tracked, passed to slots as
						// duration.
						long spent = SystemClock.elapsedRealtime() - activeSince;
						if(top != null) {
							popupShown |= top.shouldShow(currentApp, totalTime, spent);
						} else {
							top = slots.get(-1); // batch
							if(top != null) {
								popupShown |= top.shouldShow(currentApp, totalTime, spent);
							}
						}
					}
				} else if(currentApp != -3
						&& bgProcessUid != currentApp
						&& lastSeen > 0 && (SystemClock.elapsedRealtime() - lastSeen) >= 5 * 60 * 1000) {
					// This branch drops tracking to -3 after 5 minutes (300,000 ms) without
					// matching usage while another app is in the foreground. Setting lastSeen to 0
					// stops it from firing again until a new uid is tracked.
					currentApp = -3;
					activeSince = SystemClock.elapsedRealtime();
					lastSeen = 0;
					totalTime = 0;
					popupShown = false;
				}

			}
		}

	};

	public PopupManager(Context context) {
		// Stores the application context, which checker and rebuildSlots use for RoamingMonitor
		// and PassManager lookups.
		this.context = context.getApplicationContext();
		this.webState = ForegroundAppMonitor.getInstance();
		// Every reminder and promo slot shares this file for show timestamps and counts.
		this.prefs = this.context.getSharedPreferences("pass.popups", Context.MODE_PRIVATE);
	}

	private final SharedPreferences prefs;
	/**
	 * Starts false and is set to the inverse of the VPN_DIRECT_MODE_ON_WIFI value; when true,
	 * checker also counts Wi-Fi usage.
	 */
	boolean vpnDirectOnWifi;
	private final SettingListener vpnListener = new SettingListener() {
		@Override
		public void onSettingChanged(SettingKey key, boolean value) {
			if(key == SettingKey.VPN_DIRECT_MODE_ON_WIFI) {
				vpnDirectOnWifi = !value;
			}
		}
	};

	boolean enabled;

	final ChangeListener refreshCallback = new ChangeListener() {
		@Override
		public void onChanged() {
			rebuildSlots();
		}
	};
	final PassChangeListener appStateListener = new PassChangeListener() {
		@Override
		public void onPassStateChanged(Pass pass, PassState state) {
			// A pass-state change rebuilds the slots only when the new state asks for a refresh; a
			// null state is ignored.
			if(state != null && state.requiresRefresh()) {
				rebuildSlots();
			}
		}
	};

	int currentApp = -3; // -3 means no tracked app
	/**
	 * Once a slot reports a show, further shouldShow calls stop until checker starts tracking a
	 * new uid or the idle reset runs.
	 */
	boolean popupShown;
	long activeSince;
	long lastSeen;
	long totalTime;
	/**
	 * Popup slots keyed by uid, plus the batch slot under -1.
	 */
	final SparseArray<PopupSlot> slots = new SparseArray<PopupSlot>();

	final ForegroundListener webListener = new ForegroundListener(){
		@Override
		public void onStateChanged(int state) {
			// Leaving the tracked app ends its tracking period. The other tracking fields reset
			// only when checker next sees matching usage from a uid.
			if(currentApp != -3 && currentApp != state) {
				currentApp = -3;
			}

			// Uses the same precedence as checker: the uid's own slot, else the batch slot. A true
			// result blocks further popups for this tracking period.
			PopupSlot slot = slots.get(state);
			if(slot != null) {
				popupShown |= slot.onAppSwitch(state);
			} else {
				slot = slots.get(-1); // batch
				if(slot != null) {
					popupShown |= slot.onAppSwitch(state);
				}
			}
		}
	};

	final void rebuildSlots() {
		// Callbacks run before the old slots are discarded.
		for(Task callback : this.callbacks) {
			callback.execute();
		}
		slots.clear();
		PassManager passes = PassManager.getInstance(context);
		Set<Integer> claimed = new HashSet<Integer>();

		SparseArray<List<Pass>> reminders = new SparseArray<List<Pass>>();
		List<Pass> all = passes.getActivePassesChannel().getPasses();
		List<Pass> batch = new ArrayList<>();
		for(Pass pass : all) {
			if(!pass.getState().isActive()) {
				continue;
			}
			// Every active pass claims its uids, even when it is not a reminder, so promos never
			// target apps an active pass already covers.
			claimed.addAll(pass.uids);
			if(!AppFilter.matchesCategory(AppCategory.REMINDER, pass, passes)) {
				continue;
			}
			// isAnyPass passes share one batch slot. Any other reminder pass is added to the list
			// of each uid it names.
			if(pass.isAnyPass()) {
				batch.add(pass);
			} else {
				for(int uid : pass.uids) {
					List<Pass> list = reminders.get(uid);
					if(list == null) {
						reminders.put(uid, list = new ArrayList<Pass>());
					}
					list.add(pass);
				}
			}
		}
		for(int i = 0, ilen = reminders.size(); i < ilen; ++i) {
			int uid = reminders.keyAt(i);
			List<Pass> list = reminders.valueAt(i);
			// SparseArray iterates keys in ascending order, so append adds each uid at the end.
			slots.append(uid, new ReminderPopupSlot(this, uid, list, this.prefs));
		}

		// Any batch reminder suppresses all promo slots; promos are built only when the batch is
		// empty.
		if(!batch.isEmpty()) {
			slots.append(-1, new BatchReminderSlot(this, batch));
		} else {

			List<Pass> all2 = passes.getAvailablePassesChannel().getPasses();
			SparseArray<List<Pass>> promos = new SparseArray<List<Pass>>();
			for(Pass pass : all2) {
				if(AppFilter.matchesCategory(AppCategory.PROMO, pass, passes)) {
					for(int uid : pass.uids) {

						// Skips uids claimed by an active pass; a promo pass listed under several
						// free uids joins each of their lists.
						if(claimed.contains(uid)) {
							continue;
						}

						List<Pass> list = promos.get(uid);
						if(list == null) {
							promos.put(uid, list = new ArrayList<Pass>());
						}
						list.add(pass);
					}
				}
			}
			for(int i = 0, ilen = promos.size(); i < ilen; ++i) {
				int uid = promos.keyAt(i);
				List<Pass> list = promos.valueAt(i);
				slots.append(uid, new PromoPopupSlot(this, uid, list, prefs));
			}

		}


		// Runs after every rebuild and does nothing until both channels are loaded.
		cleanStalePrefs();
	}

	private void cleanStalePrefs() {
		PassManager passes = PassManager.getInstance(this.context);
		if(!(passes.getActivePassesChannel().isLoaded() && passes.getAvailablePassesChannel().isLoaded())) {
			return;
		}
		Map<String,Pass> reminders = passes.getActivePassesChannel().getPassesById();
		Map<String,Pass> promos = passes.getAvailablePassesChannel().getPassesById();
		SharedPreferences.Editor writer = null;
		// A key is removed unless it parses as category_uid_passId_suffix, names a pass still in
		// the matching channel, and that pass still lists the uid; keys with any other prefix are
		// always removed. For example, promo_1001_p7_nsh stays while available pass p7 includes
		// uid 1001.
		for(Map.Entry<String,?> it : this.prefs.getAll().entrySet()) {
			boolean clean = true;
			String key = it.getKey();
			Map<String,Pass> passList; // null, reminders, promos
			if(key.startsWith("reminder")) {
				passList = reminders;
			} else if(key.startsWith("promo")) {
				passList = promos;
			} else {
				passList = null;
			}
			if(passList != null) {
				Pair<String,Integer> parsed = PopupSlot.parseKey(key);
				if(parsed != null) {
					Pass pass = passList.get(parsed.first);
					if(pass != null) {
						clean = !pass.uids.contains(parsed.second);
						if(!clean && passList == promos && key.endsWith("_nsh")) {
							// an active reminder for the same pass drops the promo count
							Pass rem = reminders.get(parsed.first);
							clean = rem != null && rem.getState().isActive();
						}
					}
				}
			}
			if(clean) {
				// One editor collects all removals and is applied once, only if something was
				// removed.
				if(writer == null) {
					writer = this.prefs.edit();
				}
				writer.remove(key);
			}
		}
		if(writer != null) {
			writer.apply();
		}
	}
}
