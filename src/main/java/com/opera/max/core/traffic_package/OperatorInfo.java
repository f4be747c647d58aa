package com.opera.max.core.traffic_package;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the query server knows of a SIM's operator: province, operator, the guessed brand, the
 * number that answers queries and each brand with its inquiry code.
 */
public final class OperatorInfo {
	public String province;
	public String operator;
	public String brand;
	public String smsNumber;
	public final List<PackageInfo3> brands = new ArrayList<>();

	/**
	 * The entry named brand, null when there is none.
	 */
	public final PackageInfo3 getPackageInfo(String brand) {
		for (PackageInfo3 item : brands) {
			if (item.name.equals(brand)) {
				return item;
			}
		}
		return null;
	}

	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("province", province);
			json.put("operator", operator);
			json.put("brand", brand);
			json.put("smsNumber", smsNumber);
			JSONArray array = new JSONArray();
			for (PackageInfo3 item : brands) {
				array.put(new JSONObject().put("brand", item.name).put("inquiryCode", item.inquiryCode)
						.put("version", item.code));
			}
			json.put("brands", array);
		} catch (JSONException e) { }
		return json;
	}
}
