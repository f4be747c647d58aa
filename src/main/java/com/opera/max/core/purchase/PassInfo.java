/*
 * Reads one pass object from a JsonReader into an id, a duration and a data cap, skipping unknown
 * keys. Missing keys leave null or 0, and a parse error keeps the values read before it.
 */
package com.opera.max.core.purchase;

import android.text.format.DateUtils;
import android.util.JsonReader;

final class PassInfo {
	final String passId;
	final long durationMs;
	final long dataCap;

	PassInfo(JsonReader jr) {
		long _dataCap = 0;
		String _passId = null;
		long _durationMs = 0;

		try {
			jr.beginObject();
			while (jr.hasNext()) {
				String key = jr.nextName();
				if (key.equals("id")) {
					_passId = jr.nextString();
				} else if (key.equals("data_cap")) {
					_dataCap = jr.nextLong();
				} else if (key.equals("duration")) {
					// duration arrives in seconds: 3600 becomes 3,600,000 ms.
					_durationMs = jr.nextLong() * DateUtils.SECOND_IN_MILLIS;
				} else {
					jr.skipValue();
				}
			}
			jr.endObject();
		} catch (Exception ignored) {}

		this.passId = _passId;
		this.durationMs = _durationMs;
		this.dataCap = _dataCap;
	}
}
