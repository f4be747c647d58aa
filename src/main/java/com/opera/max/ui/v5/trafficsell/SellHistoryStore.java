/*
 * Persists purchase contacts as a JSON array string under the key "RECORES" in the
 * "PREF_SELL_HISTORY" preferences. loadRecords parses that string afresh on every call. saveRecord
 * keeps a static in-memory copy, cachedRecords, loaded on first use; it updates or appends one
 * entry and then rewrites the whole array.
 */
package com.opera.max.ui.v5.trafficsell;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.opera.max.core.ApplicationEnvironment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SellHistoryStore {

	/**
	 * Filled lazily by saveRecord and cleared by PhoneAutoFillAdapter.clearHistory; loadRecords
	 * never reads it.
	 */
	static List<ContactEntry> cachedRecords;

	/**
	 * Returns an empty list when nothing is stored or the array cannot be parsed. A malformed
	 * element is skipped rather than failing the whole load, and each phone passes through
	 * SellUtils.formatPhone.
	 */
	public static List<ContactEntry> loadRecords(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("PREF_SELL_HISTORY", Context.MODE_PRIVATE);
		String jsonString = sp.getString("RECORES", "");
		List<ContactEntry> datas = new ArrayList<ContactEntry>();

		if (!TextUtils.isEmpty(jsonString)) {
			JSONArray jsonArray = null;

			try {
				jsonArray = new JSONArray(jsonString);
			} catch (Exception e) {
				return datas;
			}

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = null;

				try {
					obj = new JSONObject(jsonArray.getString(i));
				} catch (JSONException e) {
					continue;
				}

				ContactEntry model = new ContactEntry(obj.optString("name"), SellUtils.formatPhone(obj.optString("phone")),
						obj.optLong("update_time"));

				datas.add(model);
			}
		}

		return datas;
	}

	/**
	 * Matches an existing entry by phone with spaces removed, so differently spaced forms of one
	 * number count as one. A match takes the new name and update time but keeps its stored phone
	 * text; a new number is formatted and appended.
	 */
	public static synchronized void saveRecord(Context ctx, ContactEntry model) {

		if (cachedRecords == null) {
			cachedRecords = loadRecords(ctx);
		}

		boolean exist = false;
		Iterator<ContactEntry> it = cachedRecords.iterator();

		while (it.hasNext()) {
			ContactEntry today = it.next();
			if (today.phone.replace(" ", "").equals(model.phone.replace(" ", ""))) {
				exist = true;
				today.updateTime = model.updateTime;
				today.name = model.name;
				break;
			}
		}

		if (!exist) {
			model.phone = SellUtils.formatPhone(model.phone);
			cachedRecords.add(model);
		}

		JSONArray jsonArray = new JSONArray();

		for (ContactEntry item : cachedRecords) {
			JSONObject obj = new JSONObject();

			try {
				obj.put("name", item.name);
				obj.put("phone", item.phone);
				obj.put("update_time", item.updateTime);
			} catch (JSONException e) {
				continue;
			}

			jsonArray.put(obj);
		}

		// Writes only a non-empty array, so an empty result never replaces the stored history.
		if (jsonArray.length() > 0) {
			SharedPreferences sp = ApplicationEnvironment.getAppContext().getSharedPreferences("PREF_SELL_HISTORY",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("RECORES", jsonArray.toString());
			editor.apply();
		}
	}
}
