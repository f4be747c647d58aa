/*
 * Holds the SDK's process-wide settings as static fields and builds the device description JSON.
 * getDeviceInfo returns null until setToken stores a non-blank token. It then builds the JSON once
 * and reuses it until fillBaseParams clears the cache. Device lookups go through the context
 * stored by setContext.
 */
package com.talrezo.analytics.event;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;

final class SdkConfig {
	static String defaultChannel = "未知渠道"; // 默认渠道
	static Context context; // 应用上下文
	static String uploadUrl = "https://a.talrezo.com/mobileTrackCompress/"; // 数据上传的接口地址
	/**
	 * EventHandler reads this each time it reposts the flush task, so extendSessionTimeout changes
	 * the interval from 90 s to 15 min starting with the next cycle.
	 */
	static int sessionTimeout = 90000; // 延迟发送的间隔（毫秒）
	static int protocolVersion = 102;
	static int retryLimit = 30;
	/**
	 * EventHandler archives to file once a counter reaches this value, so with 2 every second
	 * event triggers a write.
	 */
	static int eventBatchSize = 2; // 数据累计多少条才写入文件
	private static boolean enabled = false;

	static String token; // 授权/设备KEY
	private static String deviceInfoCache = null; // 缓存的设备信息JSON
	static int buildCode = 201;
	static int mode = 0;
	static String accountId = "";
	static String sessionId = "";

	static void startInitThread() {
		InitThread localInitThread = new InitThread();
		localInitThread.start();
	}

	public static void setContext(Context context) {
		SdkConfig.context = context;
	}

	static void setToken(String token) {
		// A null or blank token is ignored, and any earlier token is kept.
		if (token != null && !token.trim().equals("")) {
			SdkConfig.token = token;

			new StringBuilder().append("sToken ").append(SdkConfig.token);
		}
	}

	@SuppressWarnings("unchecked")
	public static void fillBaseParams(HashMap vo) {
		vo.put("os", "android");
		vo.put("sdk", "cnzz2.0");

		vo.put("did", DeviceHelper.getAndroidId(context));

		vo.put("token", token);

		// Clears the device info cache so that getDeviceInfo builds it again with all its fields.
		deviceInfoCache = null;
	}

	static void resetVersion() {
		protocolVersion = 102;
	}

	static void setChannel(String channel) {
		// A null or blank channel leaves the current value in place.
		if (channel != null && !channel.trim().equals("")) {
			defaultChannel = channel;
		}
	}

	static void extendSessionTimeout() {
		sessionTimeout = 15 * 60 * 1000;
	}

	/**
	 * @return 设备信息JSON，token 未设置时为 null
	 */
	@SuppressWarnings("unchecked")
	static String getDeviceInfo() {
		if (token != null && !token.trim().equals("")) {

			// 避免重复生成
			if (deviceInfoCache == null || deviceInfoCache.trim().equals("")) {
				HashMap vo = new HashMap();
				// 生成json字符串
				vo.put("os", "android"); // 平台
				vo.put("sdk",
						"cnzz2.0");
				vo.put("did",
						DeviceHelper.getAndroidId(context));
				vo.put("token", token);

				vo.put("app_version",
						DeviceHelper.getAppVersion(context));
				vo.put("device_brand", Build.BRAND);
				vo.put("device_version", Build.MODEL);
				vo.put("device_type",
						DeviceHelper.getDeviceType(context));
				vo.put("ali_lib", "android");

				vo.put("os_version", Build.VERSION.RELEASE);

				vo.put("screen_height",
						DeviceHelper.getScreenHeight(context));
				vo.put("screen_width",
						DeviceHelper.getScreenWidth(context));
				
				if(Preferences.getAcookie()!=null)
					vo.put("acookie", Preferences.getAcookie());
				
				try {
					// A missing preference defaults to "0", and non-numeric text throws into the
					// empty catch; in both cases the key is left out. Integer division truncates,
					// so 5500 ms becomes 5 s.
					long initViewTime = Long.parseLong(Preferences.getString(
							context, "initial_view_time", "0"));

					if (initViewTime > 0) {
						// 毫秒转换为秒
						vo.put("initial_view_time", initViewTime / 1000);
					} else {
						vo.remove("initial_view_time");
					}
				} catch (Exception e) {
				}

				deviceInfoCache = JsonUtil.toJsonString(vo);
				new StringBuilder().append("deviceInfo: ").append(
						deviceInfoCache);
			}
			return deviceInfoCache;
		}
		return null;
	}
}
