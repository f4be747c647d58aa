/*
 * Keeps the usage counters that are reported with the startup ping, one PingCounter per PingItem.
 * The counters sit in a list indexed by each item's numeric value and are backed by the
 * "ping_info_collector_info" preferences. The mark methods add 1 and apply the store at once, the
 * traffic adders only stage values in the editor, and the timers add elapsed milliseconds.
 * fillJson reports every counter except the placeholder, and saveAll zeroes them all after a send.
 */
package com.opera.max.core.ping;

import com.opera.max.core.util.AppPreferences;
import com.opera.max.core.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PingInfoCollector {
	private final List<PingCounter> counters = new ArrayList<PingCounter>();
	private long fgStartTime, runStartTime;
	private static PingInfoCollector instance = new PingInfoCollector();

	final AppPreferences store = new AppPreferences("ping_info_collector_info");

	private PingInfoCollector() {
		initCounters();
	}

	/**
	 * add(index, …) needs values() order to match getValue 0, 1, 2 … so that each index equals the
	 * current list size. Any gap would throw IndexOutOfBoundsException. Other counters restore
	 * their last stored long, keyed by the item number, with 0 as the default.
	 */
	private void initCounters() {
		for (PingItem item : PingItem.values()) {
			switch (item) {
			case SavingOn:
				counters.add(item.getValue(),
						DirectModePingCounter.create(item, store));
				break;
			default:
				counters.add(item.getValue(), new PingCounter(item, store.preferences
						.getLong(String.valueOf(item.getValue()), 0), store));
			}
		}
	}

	public static PingInfoCollector getInstance() {
		return instance;
	}

	private void addToCounter(PingItem item, long value, boolean save) {
		PingCounter counter = counters.get(item.getValue());
		counter.add(value, save);
	}

	/**
	 * Flushes staged edits, such as the unsaved traffic totals, to storage off the caller's
	 * thread.
	 */
	public final void collectAsync() {
		ThreadUtils.runThrottled("PingInfoCollect", new Runnable() {
			@Override
			public final void run() {
				store.applyChanges();
			}
		});
	}

	public final void markUsePassTraffic() {
		PingCounter c = counters.get(PingItem.UsePassTraffic.getValue());
		// UsePassTraffic works as a 0/1 flag: the first call sets it to 1, and later calls do
		// nothing while it is positive.
		if (c.value <= 0) {
			addToCounter(PingItem.UsePassTraffic, 1, true);
		}
	}

	public final void markSavingToggle() {
		addToCounter(PingItem.SavingTogglePv, 1, true);
	}

	public final void markUiLaunch() {
		addToCounter(PingItem.UILaunchPv, 1, true);
	}

	public final void markVpnRequest() {
		addToCounter(PingItem.VpnReqPv, 1, true);
	}

	public final void markVpnApproved() {
		addToCounter(PingItem.VpnApprovedPv, 1, true);
	}

	public final void markUpgradeRequest() {
		addToCounter(PingItem.UpgradeReqPv, 1, true);
	}

	public final void markUpgradeSuccess() {
		addToCounter(PingItem.UpgradeSucPv, 1, true);
	}

	public final void markCrash() {
		addToCounter(PingItem.CrashPv, 1, true);
	}

	public final void markAppLaunch() {
		addToCounter(PingItem.AppLaunchPv, 1, true);
	}

	public final void markMasterNotiClick() {
		addToCounter(PingItem.MasterNotiClickPv, 1, true);
	}

	public final void startFgTimer() {
		this.fgStartTime = System.currentTimeMillis();
	}

	/**
	 * The start time is left unchanged. For example, a start at 1000 and a call at 5000 add 4000,
	 * and a second call at 7000 adds 6000.
	 */
	public final void recordFgRunningTime() {
		long now = System.currentTimeMillis();
		if (now > this.fgStartTime) {
			addToCounter(PingItem.AppFgRunningTime, now - this.fgStartTime,
					true);
		}
	}

	public final void startRunTimer() {
		this.runStartTime = System.currentTimeMillis();
	}

	/**
	 * Moving the start to now makes successive calls add separate intervals: a start at 1000 and
	 * calls at 4000 and 6000 add 3000, then 2000.
	 */
	public final void recordRunningTime() {
		long now = System.currentTimeMillis();
		if (now > this.runStartTime) {
			addToCounter(PingItem.AppRunningTime, now - this.runStartTime, true);
		}
		this.runStartTime = now;
	}

	public final void addWifiTraffic(long n) {
		/* don't trigger saving since this is high-volume data */
		addToCounter(PingItem.TotalWifiTraffic, n, false);
	}

	public final void addCellTraffic(long n) {
		addToCounter(PingItem.TotalCellTraffic, n, false);
	}

	public final void addCellSaved(long n) {
		addToCounter(PingItem.TotalCellSaved, n, false);
	}

	/**
	 * Each reset zeroes a counter and stages it; the direct-mode counter ignores this. commit()
	 * then writes everything synchronously.
	 */
	final void saveAll() {

		for (PingCounter counter : counters) {
			counter.reset();
		}
		store.editor.commit();
	}

	final void fillJson(JSONObject json) throws JSONException {
		for (PingCounter counter : counters) {
			if (counter.item == PingItem.PlaceHolder) {
				continue;
			}
			// Keys are item numbers as strings, so CrashPv is reported under "11". SavingOn yields
			// "0" or "1" from the current setting.
			json.put(String.valueOf(counter.item.getValue()),
					counter.getValueString());
		}
	}
}
