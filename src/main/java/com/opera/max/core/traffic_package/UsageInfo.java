/*
 * Holds one package item's amounts (total, used, left and days) together with its type, visibility
 * and extra JSON. toJson writes these out with the type stored as its ordinal, and the
 * six-argument constructor takes such an ordinal back through fromOrdinal. typeLabel is derived
 * from the type in the constructor and is not written to JSON.
 */
package com.opera.max.core.traffic_package;

import com.opera.max.core.util.ObjectDumper;

import org.json.JSONException;
import org.json.JSONObject;

public final class UsageInfo {
	public String name;
	public int total;
	public int used;
	public int left;
	public int days;
	public PackageType type;
	public boolean visible;
	public String typeLabel;
	public JSONObject extra;

	@Override
	public final Object clone() {
		return copy();
	}

	public UsageInfo(String name, int total, int used, int left, int days, PackageType type, boolean visible, JSONObject extra) {
		this.name = name;
		this.total = total;
		this.used = used;
		this.left = left;
		this.days = days;
		this.type = type;
		this.visible = visible;
		typeLabel = PackageType.label(type);
		this.extra = extra;
	}
	
	public UsageInfo(String name, int total, int used, int left, int typeOrdinal, JSONObject extra) {
		// Items built this way always get days 0 and visible true.
		this(name, total, used, left, 0, PackageType.fromOrdinal(typeOrdinal), true, extra);
	}

	/**
	 * Every field stays at its default here, so type is null and isAvailable throws until type is
	 * set.
	 */
	public UsageInfo() {
		
	}

	public final boolean isAvailable() {
		// An idle item is available with any total from 0 up. A summary item needs
		// PackageInfo2.isPositive(total).
		return type.isIdle() ? total >= 0 : PackageInfo2.isPositive(total);
	}
	
	public final UsageInfo copy() {
		return new UsageInfo(name, total, used, left, days, type, visible, extra);
	}
	
	public final JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("name", name);
			jsonObject.put("total", total);
			jsonObject.put("used", used);
			jsonObject.put("left", left);
			jsonObject.put("days", days);
			jsonObject.put("type", type.ordinal());
			jsonObject.put("visible", visible);
			jsonObject.put("extra", extra);
		}
		catch (JSONException jsonexception) { }
		return jsonObject;
	}
	
	
    @Override
    public final String toString() {
        return ObjectDumper.dump(this);
    }
}
