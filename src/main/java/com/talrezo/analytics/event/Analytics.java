package com.talrezo.analytics.event;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event calls of the SDK. Events are queued on the SDK thread, batched into a cache file there and
 * uploaded by the periodic flush.
 */
public final class Analytics {
	private Analytics() {
	}

	/** Registers a property that every later event carries; a blank or already registered key is refused. */
	public static void recordValue(String key, String value) {
		JsonUtil.registerSuperProperty(key, value);
	}

	/** Queues the event with its parameters (null for none); dropped when the SDK is not started. */
	public static void sendEvent(String event, HashMap<String, String> params) {
		DeviceHelper helper = DeviceHelper.appContext == null ? null : DeviceHelper.getInstance();
		if (helper == null) {
			return;
		}
		try {
			String property = JsonUtil.buildPropertyJson(params == null ? new HashMap<String, String>() : params);
			JSONObject data = new JSONObject();
			data.put("event", event);
			data.put("time", System.currentTimeMillis());
			data.put("session", SdkConfig.sessionId);
			if (property != null) {
				data.put("property", new JSONObject(property));
			}
			helper.handler.sendMessage(helper.handler.obtainMessage(1001, data));
		} catch (JSONException e) {
		}
	}

	/** Starts a session when none is open. */
	public static void onResume() {
		if (SdkConfig.sessionId.length() == 0) {
			SdkConfig.sessionId = UUID.randomUUID().toString();
		}
	}

	/** Ends the open session. */
	public static void onPause() {
		SdkConfig.sessionId = "";
	}
}
