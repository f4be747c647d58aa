package com.opera.max.core.traffic_package.store;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's change of a SIM's province, with the SIM serial, the province the SIM tells and the one located.
 * Reported as its JSON text.
 */
public final class ProvinceChangeEvent {
	public final String serial;
	public final String from;
	public final String located;
	public final String to;

	public ProvinceChangeEvent(String serial, String from, String located, String to) {
		this.serial = serial;
		this.from = from;
		this.located = located;
		this.to = to;
	}

	@Override
	public final String toString() {
		try {
			return new JSONObject().put("serial", serial).put("from", from).put("located", located).put("to", to).toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
