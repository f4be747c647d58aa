package com.opera.max.core.traffic_package;

import com.opera.max.core.util.ObjectDumper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * A SIM's data package: the query id of the result it came from and one UsageInfo per PackageType.
 * Sizes are in KB; Integer.MIN_VALUE marks a value that is not known.
 */
public final class PackageInfo2 {
	private String queryId;
	private final Map<PackageType, UsageInfo> items = new EnumMap<>(PackageType.class);

	/**
	 * Starts with both items present and unknown; the idle item is hidden.
	 */
	public PackageInfo2() {
		putItem(new UsageInfo("", Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 0, PackageType.SUM, true, null));
		putItem(new UsageInfo("", Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 0, PackageType.IDLE, false, null));
	}

	public static boolean isValid(int value) {
		return value != Integer.MIN_VALUE;
	}

	public static boolean isPositive(int value) {
		return value > 0;
	}

	public static boolean isNonNegative(int value) {
		return value >= 0;
	}

	public final String getQueryId() {
		return queryId;
	}

	public final void setQueryId(String queryId) {
		this.queryId = queryId;
	}

	public final UsageInfo getItem(PackageType type) {
		return items.get(type);
	}

	public final UsageInfo getSumItem() {
		return getItem(PackageType.SUM);
	}

	public final UsageInfo getIdleItem() {
		return getItem(PackageType.IDLE);
	}

	/**
	 * Replaces the item of the same type.
	 */
	public final void putItem(UsageInfo item) {
		items.put(item.type, item);
	}

	public final PackageInfo2 copy() {
		PackageInfo2 info = new PackageInfo2();
		info.queryId = queryId;
		for (UsageInfo item : items.values()) {
			info.putItem(item.copy());
		}
		return info;
	}

	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("queryId", queryId);
			JSONArray array = new JSONArray();
			for (UsageInfo item : items.values()) {
				array.put(item.toJson());
			}
			json.put("items", array);
		} catch (JSONException e) { }
		return json;
	}

	/**
	 * The items keyed by their type label ("summary", "idle"), for other apps.
	 */
	public final JSONObject toJsonByName() {
		JSONObject json = new JSONObject();
		try {
			json.put("queryId", queryId);
			for (UsageInfo item : items.values()) {
				json.put(item.typeLabel, item.toJson());
			}
		} catch (JSONException e) { }
		return json;
	}

	/**
	 * Reads what toJson wrote, or a query server's package: items without type are the sum item,
	 * missing sizes are unknown.
	 */
	public final void fromJson(JSONObject json) throws JSONException {
		queryId = json.isNull("queryId") ? null : json.getString("queryId");
		JSONArray array = json.getJSONArray("items");
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			UsageInfo item = new UsageInfo(obj.optString("name"), obj.optInt("total", Integer.MIN_VALUE),
					obj.optInt("used", Integer.MIN_VALUE), obj.optInt("left", Integer.MIN_VALUE),
					obj.optInt("type", PackageType.SUM.ordinal()), obj.optJSONObject("extra"));
			item.days = obj.optInt("days");
			item.visible = obj.optBoolean("visible", true);
			putItem(item);
		}
	}

	@Override
	public final String toString() {
		return ObjectDumper.dump(this);
	}
}
