/*
 * A JSONObject whose string lookups treat absent, empty or literal "null" values as missing and
 * return the fallback. The one-argument form falls back to an empty string.
 */
package com.opera.max.core.purchase;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SafeJsonObject extends JSONObject {
	public SafeJsonObject(String json) throws JSONException {
		super(json);
	}

	@Override
	public final String optString(String name) {
		return this.optString(name, "");
	}

	@Override
	public final String optString(String name, String fallback) {
		String value = super.optString(name, fallback);
		// The parent turns a JSON null into the text "null", so this check maps that text back to
		// the fallback.
		if (TextUtils.isEmpty(value) || value.equals("null")) {
			return fallback;
		}
		return value;
	}
}
