/*
 * Serves pass data as json strings and pushes changes to registered TrafficRecorder listeners. For
 * the device's own uid it returns passesJson and usageJson, which are rebuilt from local Updater
 * and purchased-pass state whenever their listeners fire. For any other uid it returns the per-uid
 * caches at once and may start PassUsageTask or AvailableListTask. Those tasks fill usageJsonByUid
 * or etagJsonByUid and report back through notifyPassUpdated or notifyPassRemoved. open attaches
 * the listeners and builds passesJson; close detaches them.
 */
package com.opera.max.core.purchase;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.opera.max.core.AppSettings;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.SettingKey;
import com.opera.max.core.update.BatchBuilder;
import com.opera.max.core.update.ChangeListener;
import com.opera.max.core.update.Pass;
import com.opera.max.core.update.PassActivation;
import com.opera.max.core.update.PassChangeListener;
import com.opera.max.core.update.PassManager;
import com.opera.max.core.update.PassState;
import com.opera.max.core.update.SlotStateEvent;
import com.opera.max.core.update.StatusManager;
import com.opera.max.core.update.UpdateListener;
import com.opera.max.core.update.UpdateManager;
import com.opera.max.core.update.Updater;
import com.opera.max.core.update.UpdatersListener;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.ThreadUtils;
import com.opera.max.core.vpn.VpnSettings;
import com.opera.max.core.web.ConnectivityReceiver;
import com.opera.max.core.web.VpnHelper;
import com.opera.max.swig.java_c_bridge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassUsageManager implements PaymentBridge {
	/**
	 * addListener refuses duplicates; each notify method iterates this list directly.
	 */
	private final List<TrafficRecorder> listeners = new ArrayList<TrafficRecorder>();

	/**
	 * Both start as "{}" and are replaced only by buildPassesJson and buildUsageJson, so each
	 * keeps its last built value if a rebuild throws.
	 */
	String passesJson = "{}";
	String usageJson = "{}";
	/**
	 * Filled by PassUsageTask for other uids and read by getValue.
	 */
	final Map<String, String> usageJsonByUid = new HashMap<String, String>();
	/**
	 * Per uid, the etag and orders json filled by AvailableListTask; the etag is sent back as
	 * If-None-Match on the next fetch.
	 */
	final Map<String, Pair<String, String>> etagJsonByUid = new HashMap<String, Pair<String, String>>();

	/**
	 * The updater collection whose members carry passCollectionListener; it is replaced only
	 * through setPasses.
	 */
	private Collection<Updater> passes;

	private final PassChangeListener passChangeListener = new PassChangeListener() {
		@Override
		public void onPassStateChanged(Pass pass, PassState status) {
			notifyPassStatus(pass.passId, status);
		}
	};

	/**
	 * Fires for a single updated pass but rebuilds the whole passesJson and reports it under the
	 * device uid.
	 */
	private final UpdateListener passCollectionListener = new UpdateListener() {
		@Override
		public void onUpdated(Pass pass, long originalDate) {
			buildPassesJson();
			notifyPassUpdated(DeviceInfo.getUid(), passesJson);
		}
	};

	private final ChangeListener statsListener = new ChangeListener() {
		@Override
		public void onChanged() {
			buildUsageJson();
			notifyPassRemoved(DeviceInfo.getUid(), usageJson);
		}
	};

	private final UpdatersListener collectionListener = new UpdatersListener() {

		@Override
		public void onUpdatersChanged(Collection<Updater> updaters) {
			setPasses(updaters);
		}
	};

	private final ChangeListener appEventListener = new ChangeListener() {
		@Override
		public void onChanged() {
			VpnHelper.refresh(ApplicationEnvironment.getAppContext());
		}
	};

	@Override
	public void open() {
		VpnHelper.start();
		EventBus.register(this);
		PassManager.getInstance().registerPassListener(passChangeListener);
		setPasses(UpdateManager.getInstance().getUpdaters());
		UpdateManager.getInstance().addListener(collectionListener);
		PassManager.getInstance().getPurchasedPassesChannel().addListener(statsListener);
	}

	@Override
	public void close() {
		EventBus.unregister(this);
		PassManager.getInstance().unregisterPassListener(passChangeListener);
		// Detaches passCollectionListener from the current updaters but leaves passesJson as it
		// was.
		setPasses(null);
		UpdateManager.getInstance().removeListener(collectionListener);
		PassManager.getInstance().getPurchasedPassesChannel().removeListener(statsListener);
	}

	@Override
	public void save(final String uid, final String carrierType, final String operatorName) {
		// Only store and reset when any of the identity values changed
		if (!TextUtils.equals(uid, DeviceInfo.getUid()) ||
				!TextUtils.equals(carrierType, DeviceInfo.getSimCarrierType().name()) ||
				!TextUtils.equals(operatorName, DeviceInfo.getOperatorName())) {
			DeviceInfo.setUid(uid);
			DeviceInfo.setCarrierType(carrierType);
			DeviceInfo.setSubscriberId(operatorName);
			VpnSettings.renewClientId();
			ThreadUtils.postOnMain(new Runnable() {
				@Override
				public void run() {
					StatusManager.getInstance().reset();
				}
			});
		}
	}

	@Override
	public void setEnabled(final boolean enabled) {
		// The setting, the native flag and the VPN refresh are changed in one posted task, in that
		// order.
		ThreadUtils.postOnMain(new Runnable() {
			@Override
			public void run() {
				AppSettings.getInstance().setSetting(SettingKey.ENABLE_PASS, enabled);
				java_c_bridge.enablePass(enabled);
				VpnHelper.refresh(ApplicationEnvironment.getAppContext());
			}
		});
	}

	@Override
	public boolean isReady() {
		// Returns the stored ENABLE_PASS setting, the value setEnabled writes once its posted task
		// has run.
		return ThreadUtils.callSync(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppSettings.getInstance().isEnablePass();
			}
		});
	}

	@Override
	public void reset() {
		ThreadUtils.postOnMain(new Runnable() {
			@Override
			public void run() {
				PassActivation.reset();
			}
		});
	}

	@Override
	public boolean isAvailable(final String passId) {
		return ThreadUtils.callSync(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Pass pass = PassManager.getInstance().getActivePassesChannel().getPass(passId);
				// A pass counts as available only if the active-passes channel has it and its
				// state is active; an unknown passId gives false.
				return pass != null && pass.getState().isActive() ? true : false;
			}
		});
	}

	@Override
	public String getValue(final String uid, final String operator, final boolean fetch) {
		// An empty uid or the device's own uid returns passesJson as currently built, after asking
		// StatusManager for data usage when fetch is set. Other uids get their cached usage json
		// or "{}" at once. With fetch set and a connection, a PassUsageTask runs, and its result
		// reaches listeners through notifyPassUpdated.
		if (TextUtils.isEmpty(uid) || TextUtils.equals(uid, DeviceInfo.getUid())) {
			return ThreadUtils.callSync(new Callable<String>() {
				@Override
				public String call() {
					if (fetch) {
						StatusManager.getInstance().request(new BatchBuilder().requireDataUsage().build());
					}
					return passesJson;
				}
			});
		} else {
			return ThreadUtils.callSync(new Callable<String>() {
				@Override
				public String call() {
					String json = usageJsonByUid.get(uid);
					if (TextUtils.isEmpty(json)) {
						json = "{}";
					}
					if (fetch && ConnectivityReceiver.getInstance().isConnected()) {
						new PassUsageTask(PassUsageManager.this, uid, operator).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					return json;
				}
			});
		}
	}

	@Override
	public String getSecureValue(final String uid, final String carrier, final boolean fetch) {
		// Same split as getValue, but it serves usageJson for the own uid and the etag cache for
		// others. The cached json is handed to AvailableListTask, so a fetch that takes nothing
		// over reports it again through notifyPassRemoved.
		if (TextUtils.isEmpty(uid) || TextUtils.equals(uid, DeviceInfo.getUid())) {
			return ThreadUtils.callSync(new Callable<String>() {
				@Override
				public String call() {
					if (fetch) {
						StatusManager.getInstance().request(new BatchBuilder().requirePurchase().build());
					}
					return usageJson;
				}
			});
		} else {
			return ThreadUtils.callSync(new Callable<String>() {
				@Override
				public String call() {
					Pair<String, String> etagJson = etagJsonByUid.get(uid);
					String json = etagJson != null && !TextUtils.isEmpty(etagJson.second)? etagJson.second : "{}";
					if (fetch && ConnectivityReceiver.getInstance().isConnected()) {
						new AvailableListTask(PassUsageManager.this, uid, carrier, json).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					return json;
				}
			});
		}
	}

	@Override
	public void addListener(final TrafficRecorder listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(final TrafficRecorder listener) {
		listeners.remove(listener);
	}

	public void onEvent(SlotStateEvent event) {
		// Online maps to 1 and offline to 2 before onAppChanged is called on every listener.
		int connected = event.online ? 1 : 2;
		for (TrafficRecorder l : listeners) {
			l.onAppChanged(connected);
		}
	}

	/**
	 * Active maps to 1 and expired to 2, checked in that order; any other state or a null status
	 * gives 0, and no listener is called.
	 */
	final void notifyPassStatus(String passId, PassState status) {
		int n = 0;
		if (status != null) {
			n = status.isActive() ? 1 : (status.isExpired() ? 2 : 0);
		}
		if (n > 0) {
			for (TrafficRecorder l : listeners) {
				l.onAppUsage(passId, n);
			}
		}
	}

	final void notifyPassUpdated(String uid, String json) {
		for (TrafficRecorder l : listeners) {
			l.onAppPackage(uid, json);
		}
	}

	final void notifyPassRemoved(String uid, String json) {
		for (TrafficRecorder l : listeners) {
			l.onAppEvent(uid, json);
		}
	}

	/**
	 * Old updaters are detached first so they stop rebuilding passesJson. A null collection
	 * detaches everything and skips the rebuild, since buildPassesJson iterates passes.
	 */
	final void setPasses(Collection<Updater> passes) {
		if (this.passes != null) {
			for (Updater updater : this.passes) {
				updater.removeListener(passCollectionListener);
			}
		}
		this.passes = passes;
		if (this.passes != null) {
			for (Updater updater : this.passes) {
				updater.addListener(passCollectionListener);
			}
			buildPassesJson();
		}
	}

	/**
	 * Writes {"data":[{passid,type,total,used}]}, where type is 0 for a pass with a data cap and 1
	 * otherwise, and used is dataCap minus the updater's getLastUpdateTime(). An exception leaves
	 * passesJson at its previous value.
	 */
	final void buildPassesJson() {
		try {
			JSONObject object = new JSONObject();
			JSONArray array = new JSONArray();
			for (Updater updater : passes) {
				JSONObject pass = new JSONObject();
				Pass app = updater.app;
				int type = app.hasDataCap() ? 0 : 1;
				long total = app.dataCap;
				long used = total - updater.getLastUpdateTime();
				pass.put("passid", app.passId);
				pass.put("type", type);
				pass.put("total", total);
				pass.put("used", used);
				array.put(pass);
			}
			object.put("data", array);
			passesJson = object.toString();
		} catch (Exception ignored) {}
	}

	/**
	 * Same shape as passesJson without used, built from the purchased-passes channel; a null list
	 * or an exception leaves usageJson unchanged.
	 */
	final void buildUsageJson() {
		List<Pass> passes = PassManager.getInstance().getPurchasedPassesChannel().getPasses();
		if (passes != null) {
			try {
				JSONObject object = new JSONObject();
				JSONArray array = new JSONArray();
				for (Pass app : passes) {
					JSONObject pass = new JSONObject();
					int type = app.hasDataCap() ? 0 : 1;
					long total = app.dataCap;
					pass.put("passid", app.passId);
					pass.put("type", type);
					pass.put("total", total);
					array.put(pass);
				}
				object.put("data", array);
				usageJson = object.toString();
			} catch (Exception ignored) {}
		}
	}
}
