/*
 * Loads a table of integer keys to integer values from private shared preferences when the manager
 * is constructed, then tells the optional change listener. The stored string is a comma-separated
 * list of alternating keys and values. Readers get a copy of the table.
 */
package com.opera.max.core.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseIntArray;

import com.opera.max.core.util.StringUtils;

import java.util.List;

public class AppImageQualityManager {

	private final SharedPreferences	         prefs;
	private final SharedPreferences.Editor	 prefsEditor;
	private final ChangeListener	         callback;

	private SparseIntArray	                 imageQualities;

	public AppImageQualityManager(Context context, ChangeListener changeListener) {
		callback = changeListener;
		prefs = context.getApplicationContext().getSharedPreferences(
		        "com.opera.max.core.web.AppImageQualityManager", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		if (imageQualities == null) {
			imageQualities = loadQualities("app_image_quality");

			if (callback != null)
				callback.onChanged();
		}
	}

	private SparseIntArray loadQualities(String qKey) {
		// The stored string is read as key and value tokens taken in pairs; "3,80,7,50" yields
		// 3→80 and 7→50.
		List<String> sl = StringUtils.split(prefs.getString(qKey, ""), ',', false);

		assert (0 == (1 & sl.size()));

		SparseIntArray sia = new SparseIntArray();
		for (int i = 0; i < sl.size(); i += 2) {
			// A pair whose key or value is not an integer is skipped, and the remaining pairs
			// still load.
			try {
				int k = Integer.parseInt(sl.get(i));
				int v = Integer.parseInt(sl.get(i + 1));
				sia.append(k, v);
			} catch (NumberFormatException e) {
				// ignore
			}
		}
		return sia;
	}

	public SparseIntArray getImageQualities() {
		// Returns a clone, so callers cannot change the manager's table.
		return imageQualities.clone();
	}
}
