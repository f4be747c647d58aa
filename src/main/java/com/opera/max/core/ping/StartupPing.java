/*
 * Sends a daily startup ping with device and build details, plus the usage counters from
 * PingInfoCollector. The singleton restores firstLaunch and lastPingTime from the "startupping"
 * preferences. If the last send was today and under a day ago, nextPingTime moves to one day after
 * it. Otherwise it stays 0, and the inherited isDue treats that as already passed. A successful
 * send marks the launch as reported, zeroes the counters, persists both values, and lets the base
 * class schedule the next ping a day later.
 */
package com.opera.max.core.ping;

import android.content.Context;
import android.content.SharedPreferences;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.util.CompatHelper;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.TimeRange;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App startup info collection
 * 
 */
public class StartupPing extends BackoffPing {

	private static volatile StartupPing instance;
	private boolean firstLaunch = true;
	private long lastPingTime = 0;
	private Context context = null;

	/**
	 * This class is a singleton, to obtain the object, use the factory method
	 * getInstance() instead of instantiating directly.
	 */
	private StartupPing() {
		Context c = ApplicationEnvironment.getAppContext();
		if (this.context == null) {
			this.context = c;

			CompatHelper.getInstance().setEnabled(true);
			SharedPreferences sp = context.getSharedPreferences("startupping",
					Context.MODE_PRIVATE);
			this.firstLaunch = sp.getBoolean("firstLaunch", true);
			this.lastPingTime = sp.getLong("lastPingTime", 0);
			// Example: a ping at 08:00 today and now 10:00 give a 2 h gap, under 86400000 ms, so
			// nextPingTime becomes 08:00 tomorrow.
			if (this.lastPingTime != 0
					&& TimeRange.isInToday(this.lastPingTime)) { // already
																	// sent today
				long now = System.currentTimeMillis();
				// now > lastPingTime rejects a stored time that lies in the future, so such a
				// value never delays the next ping.
				if (now - this.lastPingTime < 86400000 && now > this.lastPingTime) {
					nextPingTime = this.lastPingTime + 86400000;
				}
			}
			CompatHelper.getInstance().setEnabled(false);
		}
	}

	/**
	 * Returns the singleton instance, creating it on first use.
	 * 
	 * @return The initialized object
	 */
	public static StartupPing getInstance() {
		if (instance == null) {
			synchronized (StartupPing.class) {
				if (instance == null) {
					instance = new StartupPing();
				}
			}
		}

		return instance;
	}

	@Override
	public final String buildPayload() throws JSONException {
		JSONObject json = new JSONObject();
		// "act" is "1" until the first successful send and "0" after it.
		json.put("data_version", "3.0").put("act", firstLaunch ? "1" : "0")
				.put("f", DeviceInfo.getChannelVersion())
				.put("uid", DeviceInfo.getUid())
				.put("platform", DeviceInfo.getPlatform())
				.put("version", DeviceInfo.getVersionName())
				.put("branding", DeviceInfo.getAppKey())
				.put("android_id", DeviceInfo.getAndroidId())
				.put("sid", DeviceInfo.getSessionId())
				.put("width", DeviceInfo.getScreenWidth())
				.put("height", DeviceInfo.getScreenHeight())
				.put("model", DeviceInfo.getDeviceModel())
				.put("manufacturer", DeviceInfo.getManufacturer())
				.put("bBoard", DeviceInfo.getBoard())
				.put("bBootloader", DeviceInfo.getBootloader())
				.put("bBrand", DeviceInfo.getBrand())
				.put("bDevice", DeviceInfo.getDevice())
				.put("bDisplay", DeviceInfo.getDisplay())
				.put("bFingerprint", DeviceInfo.getFingerprint())
				.put("bHardware", DeviceInfo.getHardware())
				.put("bBuildid", DeviceInfo.getBuildId())
				.put("bProduct", DeviceInfo.getProduct())
				.put("bRadio", DeviceInfo.getRadio())
				.put("bSerial", DeviceInfo.getSerial())
				.put("operator", DeviceInfo.getNetworkOperator());
		// Counter keys are numeric strings, so they never clash with the named keys above.
		PingInfoCollector.getInstance().fillJson(json);

		payload = json.toString();
		return payload;
	}

	@Override
	public final String getUrl() {
		return "https://startup.telemetry.example/tlj/stat.php";
	}

	@Override
	public final void onSent() {
		// saveAll zeroes the counters here, so the next payload reports only activity since this
		// send.
		this.firstLaunch = false;
		this.lastPingTime = System.currentTimeMillis();

		PingInfoCollector.getInstance().saveAll();

		SharedPreferences sp = context.getSharedPreferences("startupping",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("firstLaunch", this.firstLaunch);
		edit.putLong("lastPingTime", this.lastPingTime);
		edit.apply();

		// isRepeating is inherited as true, so the base class sets nextPingTime to now + 86400000
		// and resets the backoff.
		super.onSent();
	}
}
