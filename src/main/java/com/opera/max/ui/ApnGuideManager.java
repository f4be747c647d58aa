/*
 * Keeps one live query of this month's cellular data usage and may open an APN guide dialog
 * whenever that usage updates. start and startRequest build the query with two listeners: expiry
 * rebuilds the query, and each update stores the new usage and runs checkAndShowApnGuide. The
 * check stops after a recent showing, in VPN direct mode without an active pass, or when the APN
 * or the traffic figures do not match.
 */
package com.opera.max.ui;

import android.content.Context;
import android.text.TextUtils;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.AppSettings;
import com.opera.max.core.SettingKey;
import com.opera.max.core.UserSettings;
import com.opera.max.core.update.PassManager;
import com.opera.max.core.util.ApnHelper;
import com.opera.max.core.util.TimeRange;
import com.opera.max.core.web.CarrierType;
import com.opera.max.core.web.DataUsage;
import com.opera.max.core.web.ExpiryListener;
import com.opera.max.core.web.FilteredUsageTracker;
import com.opera.max.core.web.UsageFilter;
import com.opera.max.core.web.UsageNotifier;
import com.opera.max.core.web.VpnStateManager;
import com.opera.max.core.web.WebUsageManager;
import com.opera.max.ui.packagequery.ApnGuideDialog;
import com.opera.max.ui.packagequery.DialogActivity;

import java.util.Locale;

public final class ApnGuideManager {

	/**
	 * 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes.
	 */
	private final static long MIN_CHECK_INTERVAL = 30 * 60 * 1000L;

	/**
	 * Created lazily by getInstance and never cleared.
	 */
	private static ApnGuideManager instance;

	private final Context context = ApplicationEnvironment.getAppContext();

	FilteredUsageTracker carrierRequest;

	/**
	 * Static and shared; 0 means the guide has not been shown since the class loaded. If it was
	 * shown at time T, a check at T+10 min returns false and a check at T+30 min passes this gate.
	 */
	private static long lastCheckTime = 0;

	/**
	 * Latest usage snapshot; it may be null, which the check treats as no match.
	 */
	DataUsage usageMonitor;

	private final ExpiryListener callback = new ExpiryListener() {
		@Override
		public final void onExpired() {
			ApnGuideManager.this.startRequest();
		}
	};

	private final UsageNotifier updateTask = new UsageNotifier() {
		@Override
		public final void onUpdate() {
			// Updates that carry no usage are ignored, so the previous snapshot stays.
			if (ApnGuideManager.this.carrierRequest.hasUsage()) {
				ApnGuideManager.this.usageMonitor = ApnGuideManager.this.carrierRequest.getUsage();
				ApnGuideManager.this.checkAndShowApnGuide();
			}
		}
	};

	private ApnGuideManager() {

	}

	public static ApnGuideManager getInstance() {
		if (instance == null) {
			instance = new ApnGuideManager();
		}
		return instance;
	}

	public final void start() {
		startRequest();
	}

	public final void stop() {
		cancelRequest();
	}

	/**
	 * Nulling the field makes a repeated stop do nothing.
	 */
	private void cancelRequest() {
		if (carrierRequest != null) {
			carrierRequest.cancel();
			carrierRequest = null;
		}
	}

	final void startRequest() {
		// Cancelling first keeps at most one query alive.
		this.cancelRequest();
		this.carrierRequest = WebUsageManager
				.getInstance(this.context)
				.queryUsage(TimeRange.currentMonth(),
						UsageFilter.forCarriers(new CarrierType[]{CarrierType.CARRIER_CELLULAR}),
						this.updateTask);
		// The listener is set before the query is activated.
		this.carrierRequest.setExpiryListener(this.callback);
		this.carrierRequest.setActive(true);
		// Takes the current snapshot at once instead of waiting for the first update.
		this.usageMonitor = this.carrierRequest.getUsage();
	}

	public final boolean checkAndShowApnGuide() {
		boolean result = false;
		long currentTime = System.currentTimeMillis();
		// After the guide was shown, it is not offered again within the interval
		if (lastCheckTime > 0
				&& currentTime - lastCheckTime < MIN_CHECK_INTERVAL) {
			return false;
		}
		// True only when an active pass exists and the VPN is connected.
		boolean pass = !PassManager.getInstance().getActivePassesChannel().hasNoPasses() && VpnStateManager.getInstance().isConnected();
		AppSettings appSettings = AppSettings.getInstance(context);
		// In direct mode the guide is offered only with such a pass.
		if (appSettings.getSetting(SettingKey.VPN_DIRECT_MODE) && !pass) {
			return false;
		}
		if (UserSettings.getInstance().needCheckApn()) {
			String apn = ApnHelper.queryApn();
			// A null or empty APN never counts. Otherwise the match ignores case, so "abcwap"
			// becomes "ABCWAP" and matches.
			boolean isWapApn = (TextUtils.isEmpty(apn) ? false : apn.toUpperCase(Locale.getDefault()).contains("WAP"));
			// With 200,000 bytes of traffic and 500 fetched bytes the dialog opens; 90,000 bytes
			// of traffic or 2,000 fetched bytes would block it.
			if (isWapApn && this.usageMonitor != null
					&& this.usageMonitor.getTrafficBytes() >= MIN_TRAFFIC
					&& this.usageMonitor.getFetchBytes() <= MAX_FETCH) {
				DialogActivity.startDialog(ApplicationEnvironment.getAppContext(), ApnGuideDialog.class);
				// The time is recorded only when the dialog actually opens.
				lastCheckTime = currentTime;
				result = true;
			}
		}
		return result;
	}

	/**
	 * Upper bound in bytes on fetched data for the guide to show.
	 */
	public final static long MAX_FETCH = 1024;
	/**
	 * 100 × 1024 = 102,400 bytes, the least traffic needed.
	 */
	public final static long MIN_TRAFFIC = 1024 * 100;
}
