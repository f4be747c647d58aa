package com.opera.max.core.traffic_package.store;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's change of a SIM's operator, with the SIM's IMSI and serial and the carrier detected.
 * Reported as its JSON text.
 */
public final class OperatorChangeEvent {
	public final String imsi;
	public final String serial;
	public final String detected;
	public final String from;
	public final String to;

	public OperatorChangeEvent(String imsi, String serial, String detected, String from, String to) {
		this.imsi = imsi;
		this.serial = serial;
		this.detected = detected;
		this.from = from;
		this.to = to;
	}

	@Override
	public final String toString() {
		try {
			return new JSONObject().put("imsi", imsi).put("serial", serial).put("detected", detected).put("from", from).put("to", to).toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
