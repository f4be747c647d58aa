/*
 * Sends a one-off device-description ping that stays due as long as a persisted firstLaunch flag
 * is true. The singleton reads the flag from the "ddsping" preferences when it is built. A
 * successful send clears and saves the flag, and resetFirstLaunch sets it again, which makes the
 * ping due and enabled once more. Because isRepeating is false, the inherited onSent sets
 * nextPingTime to -1, and isDue answers from the flag alone.
 */
package com.opera.max.core.ping;

import android.content.Context;
import android.content.SharedPreferences;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.AppSettings;
import com.opera.max.core.UserSettings;
import com.opera.max.core.util.ApnHelper;
import com.opera.max.core.util.CompatHelper;
import com.opera.max.core.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DDS ping, due while the firstLaunch flag is set. It is not repeated once it
 * has been sent, unless the flag is reset.
 */
public class DdsPing extends BackoffPing {
	private static volatile DdsPing instance;
	private boolean firstLaunch = true;
	private Context context;

	/**
	 * In a fresh instance the context field is still null, so this block always runs. It loads the
	 * saved flag and defaults to true when nothing has been stored yet.
	 */
	private DdsPing() {
		Context c = ApplicationEnvironment.getAppContext();
		if (context == null) {
			context = c;

			CompatHelper.getInstance().setEnabled(true);
			SharedPreferences sp = context.getSharedPreferences("ddsping",
					Context.MODE_PRIVATE);
			this.firstLaunch = sp.getBoolean("firstLaunch", true);
			CompatHelper.getInstance().setEnabled(false);

		}
	}

	/**
	 * 此类是单例模式的。
	 */
	public static DdsPing getInstance() {
		// Double-checked locking: the outer check skips the lock once the instance exists. The
		// inner check stops two threads that both saw null from building two instances.
		if (instance == null) {
			synchronized (DdsPing.class) {
				if (instance == null) {
					instance = new DdsPing();
				}
			}
		}

		return instance;
	}

	@Override
	public final String buildPayload() throws JSONException {
		JSONObject json = new JSONObject();
		// The value is the SIM carrier type's enum name and the queried APN joined by a colon, for
		// example "X:y" for type X and APN y.
		String apn = DeviceInfo.getSimCarrierType().name() + ":"
				+ ApnHelper.queryApn();
		json.put("uid", DeviceInfo.getUid())
				.put("apn", apn)
				.put("sid", DeviceInfo.getSessionId())
				.put("manufacturer", DeviceInfo.getManufacturer())
				.put("model", DeviceInfo.getDeviceModel())
				.put("platform", DeviceInfo.getPlatform())
				.put("cpu_arch", DeviceInfo.getCpuArchitecture())
				.put("branding", DeviceInfo.getAppKey())
				.put("channel_id", DeviceInfo.getChannelVersion())
				.put("version", DeviceInfo.getVersionName())
				.put("first_install_time",
						String.valueOf(AppSettings.getInstance(context)
								.getFirstInstallTime()))
				.put("first_launch_time",
						String.valueOf(UserSettings.getInstance()
								.getFirstLaunchTime()));

		// The JSON text is kept in the inherited payload field as well as returned.
		payload = json.toString();
		return payload;
	}

	@Override
	public final String getUrl() {
		return "https://dds.telemetry.example/gather";
	}

	private void saveFirstLaunch() {
		SharedPreferences.Editor edit = context.getSharedPreferences(
				"ddsping", Context.MODE_PRIVATE).edit();
		edit.putBoolean("firstLaunch", firstLaunch);
		// apply() stages the change and writes it to disk without blocking the caller.
		edit.apply();
	}

	@Override
	public final void onSent() {
		// The flag is written only when it actually changes. super.onSent then zeroes failCount,
		// restores the 20000 ms backoff and sets nextPingTime to -1, since this task does not
		// repeat.
		if (this.firstLaunch) {
			this.firstLaunch = false;
			saveFirstLaunch();
		}
		super.onSent();
	}

	public final void resetFirstLaunch() {
		if (!firstLaunch) {
			firstLaunch = true;
			saveFirstLaunch();
		}
	}

	@Override
	public final boolean isDue() {
		// ensureCoreReady is called only for its initialisation side effects, and its result is
		// ignored.
		ensureCoreReady();
		return firstLaunch;
	}

	@Override
	public final boolean isRepeating() {
		return false;
	}

	/**
	 * Enabled and due follow the same flag, so after a send the task reports neither until
	 * resetFirstLaunch runs.
	 */
	@Override
	public final boolean isEnabled() {
		return firstLaunch;
	}

}
