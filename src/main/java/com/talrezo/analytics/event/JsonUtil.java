/*
 * Builds JSON strings from parameter maps and keeps "super properties" stored as one JSON object
 * in preferences under superproperty. buildPropertyJson starts from the stored super properties
 * and overlays the given map, so a passed key replaces a stored one. registerSuperProperty adds a
 * single key to that stored object after rejecting blank, reserved or once-registered keys.
 */
package com.talrezo.analytics.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities for data transmission.
 */
final class JsonUtil {

	private static ArrayList reservedKeys = new ArrayList();

	// 读取已保存的超级属性
	private static String loadSuperProperties() {
		String disp = Preferences.getString(SdkConfig.context,
				"superproperty", null);

		// Stored text that fails to parse is treated the same as absent text and gives null.
		// Parsing and then calling toString returns the stored object as normalized JSON.
		if (disp != null && !disp.trim().equals("")) {
			JSONObject disp_property = null;
			try {
				disp_property = new JSONObject(disp);
				return disp_property.toString();
			} catch (JSONException e) {
			}
		}
		return null;
	}

	// 将超级属性与传入的属性合并为JSON字符串
	@SuppressWarnings("unchecked")
	static String buildPropertyJson(HashMap vo) {
		String superPro = loadSuperProperties();
		new StringBuilder().append("property=").append(vo.toString());
		JSONObject json;
		if (superPro == null) {
			json = new JSONObject();
		} else {
			try {
				json = new JSONObject(superPro);
			} catch (JSONException e1) {
				e1.printStackTrace();
				json = new JSONObject();
			}
		}

		try {
			Iterator entries = vo.entrySet().iterator();
			while (entries.hasNext()) {

				Map.Entry entry = (Map.Entry) entries.next();

				// ArrayList values become JSON arrays element by element, so {tags=[a, b]} gives
				// "tags":["a","b"]. Other values go in as they are.
				if (entry.getValue() instanceof ArrayList) {
					ArrayList array = (ArrayList) entry.getValue();
					JSONArray jarray = new JSONArray();
					for (int i = 0; i < array.size(); i++) {
						jarray.put(array.get(i));
					}
					json.put((String) entry.getKey(), jarray);
				} else {
					json.put((String) entry.getKey(), entry.getValue());
				}
			}

			return json.toString();

		} catch (JSONException e) {
			// A JSONException, such as from a NaN or infinite Double value, discards the whole
			// result, not just the bad entry.
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	static void registerSuperProperty(String propKey, Object propValue) {
		// The key is rejected when it is null, blank or in reservedKeys, and also when
		// superproperty_once already contains it.
		if (propKey == null || propKey.trim().equals("")
				|| reservedKeys.contains(propKey)) {
			new StringBuilder().append(propKey).append(
					" ERROR: PROPERTY KEY is ALI FEN XI registered");
			return;
		} else if (hasRegisteredOnce(propKey)) {
			// 如果注册过，则不允许再次注册
			new StringBuilder().append(propKey).append(
					" ERROR: PROPERTY KEY is REPEAT");
			return;
		}

		JSONObject json = null;
		try {
			String superpo = Preferences.getString(SdkConfig.context,
					"superproperty", null);

			// Each call rereads the stored object, adds the key and writes the whole object back,
			// so putting an existing key replaces its value.
			if (superpo != null && !superpo.trim().equals("")) {
				json = new JSONObject(superpo);
			} else {
				json = new JSONObject();
			}

			json.put(propKey, propValue);

		} catch (JSONException e) {
		}

		new StringBuilder().append("superproperty").append("     ").append(
				json.toString());

		Preferences.putString(SdkConfig.context, "superproperty",
				json.toString());
	}

	/**
	 * Returns true only when superproperty_once holds parseable JSON that contains the key.
	 * Missing, blank or unparseable text gives false.
	 */
	private static boolean hasRegisteredOnce(String propKey) {
		// 不存在，说明没有保存过
		try {
			String suponce = Preferences.getString(SdkConfig.context,
					"superproperty_once", null);

			if (suponce != null && !suponce.trim().equals("")) {
				JSONObject json = new JSONObject(suponce);
				return json.has(propKey);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Copies the entries into a flat JSONObject without converting lists. A key that is not a
	 * String throws ClassCastException, which this method does not catch.
	 */
	@SuppressWarnings("unchecked")
	static String toJsonString(HashMap paramsVo) {
		JSONObject json = new JSONObject();
		try {
			Iterator entries = paramsVo.entrySet().iterator();
			while (entries.hasNext()) {

				Map.Entry entry = (Map.Entry) entries.next();
				json.put((String) entry.getKey(), entry.getValue());
			}
			return json.toString();
		} catch (JSONException e) {

		}
		return null;

	}

}
