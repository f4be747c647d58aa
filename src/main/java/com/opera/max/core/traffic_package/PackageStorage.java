package com.opera.max.core.traffic_package;

import android.content.Context;
import android.content.SharedPreferences;

import com.opera.max.core.ApplicationEnvironment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package and operator values kept as text in one preferences file. A key is stored per SIM as
 * "simIndex_key", unless a caller asks for the shared (not per SIM) key.
 */
public final class PackageStorage {

	private static SharedPreferences preferences() {
		return ApplicationEnvironment.getAppContext().getSharedPreferences("traffic_package", Context.MODE_PRIVATE);
	}

	private static String key(int simIndex, String key, boolean perSim) {
		return perSim ? simIndex + "_" + key : key;
	}

	/**
	 * Null when nothing is stored.
	 */
	public static String getRawValue(int simIndex, String key, boolean perSim) {
		return preferences().getString(key(simIndex, key, perSim), null);
	}

	public static String getString(int simIndex, String key, String defaultValue) {
		String value = getRawValue(simIndex, key, true);
		return value == null ? defaultValue : value;
	}

	public static void putString(int simIndex, String key, String value) {
		preferences().edit().putString(key(simIndex, key, true), value).apply();
	}

	/**
	 * Integer.MIN_VALUE when nothing is stored.
	 */
	public static int getInt(int simIndex, String key) {
		String value = getRawValue(simIndex, key, true);
		return value == null ? Integer.MIN_VALUE : Integer.parseInt(value);
	}

	public static void putInt(int simIndex, String key, int value) {
		putString(simIndex, key, String.valueOf(value));
	}

	public static void putLong(int simIndex, String key, long value) {
		putString(simIndex, key, String.valueOf(value));
	}

	public static boolean getBoolean(int simIndex, String key, boolean defaultValue, boolean perSim) {
		String value = getRawValue(simIndex, key, perSim);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	/**
	 * Null when nothing is stored or the stored text is not a package.
	 */
	public static PackageInfo2 getPackageInfo(int simIndex, String key) {
		String value = getRawValue(simIndex, key, true);
		if (value == null) {
			return null;
		}
		try {
			PackageInfo2 info = new PackageInfo2();
			info.fromJson(new JSONObject(value));
			return info;
		} catch (JSONException e) {
			return null;
		}
	}
}
