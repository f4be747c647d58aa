package com.talrezo.analytics.event;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the handler that InitThread runs, and reads the device facts and cached events that
 * uploads carry.
 */
final class DeviceHelper {
	static Context appContext;
	private static DeviceHelper instance;

	final EventHandler handler;
	/** Set while PreDataCleaner uploads, so that EventHandler leaves the cache files alone. */
	volatile boolean busy;

	DeviceHelper(Looper looper) {
		handler = new EventHandler(this, looper);
	}

	static synchronized void setInstance(DeviceHelper helper) {
		instance = helper;
		DeviceHelper.class.notifyAll();
	}

	/** The running helper; waits up to a second for InitThread, then null. */
	static synchronized DeviceHelper getInstance() {
		long end = System.currentTimeMillis() + 1000;
		while (instance == null && System.currentTimeMillis() < end) {
			try {
				DeviceHelper.class.wait(end - System.currentTimeMillis());
			} catch (InterruptedException e) {
				break;
			}
		}
		return instance;
	}

	static String buildPredata() {
		return buildUpload("alifenxi_predata");
	}

	static String buildCustomPredata() {
		return buildUpload("alifenxi_predata_custom");
	}

	static void deleteCache(String name) {
		appContext.deleteFile(name);
	}

	/**
	 * The upload body for one cache file: the device info and the file's events, which are stored
	 * as "{..},{..},". Null when the file is missing, empty or unreadable.
	 */
	private static String buildUpload(String fileName) {
		try {
			FileInputStream in = appContext.openFileInput(fileName);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				data.write(buffer, 0, n);
			}
			in.close();
			String events = data.toString("UTF-8").trim();
			if (events.endsWith(",")) {
				events = events.substring(0, events.length() - 1);
			}
			if (events.length() == 0) {
				return null;
			}
			JSONObject upload = new JSONObject();
			String deviceInfo = SdkConfig.getDeviceInfo();
			if (deviceInfo != null) {
				upload.put("device", new JSONObject(deviceInfo));
			}
			upload.put("channel", SdkConfig.defaultChannel);
			upload.put("version", SdkConfig.protocolVersion);
			upload.put("events", new JSONArray("[" + events + "]"));
			return upload.toString();
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	static String getDeviceType(Context context) {
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
	}

	static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
