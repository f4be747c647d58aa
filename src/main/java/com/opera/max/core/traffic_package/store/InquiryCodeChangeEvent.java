package com.opera.max.core.traffic_package.store;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An inquiry code the user entered, with the province, operator and brand it belongs to.
 * Reported as its JSON text.
 */
public final class InquiryCodeChangeEvent {
	public final String province;
	public final String operator;
	public final String brand;
	public final String code;

	public InquiryCodeChangeEvent(String province, String operator, String brand, String code) {
		this.province = province;
		this.operator = operator;
		this.brand = brand;
		this.code = code;
	}

	@Override
	public final String toString() {
		try {
			return new JSONObject().put("province", province).put("operator", operator).put("brand", brand).put("code", code).toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
