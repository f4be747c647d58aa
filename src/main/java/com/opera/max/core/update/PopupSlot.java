/*
 * Base for popup slots: holds the passes for one uid and records in SharedPreferences when and how
 * often each pass was shown. The keys are category_uid_passId_tsh for the last-shown time and
 * category_uid_passId_nsh for the count. Subclasses pick a pass index and call getTimestamp,
 * getShownCount and recordShown with it, and PopupManager uses parseKey to map stored keys back to
 * a pass and a uid.
 */
package com.opera.max.core.update;

import android.content.SharedPreferences;
import android.util.Pair;

import java.util.List;

abstract class PopupSlot {
	protected final int id;
	protected final List<Pass> items;
	boolean shown;
	private final SharedPreferences prefs;
	private final String prefix;
	public PopupSlot(int uid, List<Pass> items, SharedPreferences prefs, String category) {
		this.id = uid;
		this.items = items;
		this.prefix = category + "_" + uid + "_";
		this.prefs = prefs;
	}
	public abstract boolean shouldShow(int uid, long total, long duration);
	public abstract boolean onAppSwitch(int newApp);

	/**
	 * Example: reminder_1001_p7_tsh gives ("p7", 1001). The pass id runs to the last underscore,
	 * so it may itself contain underscores. Missing parts or a non-numeric uid yield null.
	 */
	public static Pair<String,Integer> parseKey(String key) {
		int pStart = key.indexOf('_');
		if(pStart <= 0) return null;
		int pEnd = key.indexOf('_', pStart + 1);
		if(pEnd <= pStart + 1) return null;
		int sPart = key.lastIndexOf('_');
		if(sPart <= pEnd + 1) return null;
		try {
			Integer uid = Integer.valueOf(key.substring(pStart + 1, pEnd));
			return Pair.create(key.substring(pEnd + 1, sPart), uid);
		} catch(NumberFormatException ignored) {
			ignored.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns milliseconds since the last show, or -1 when nothing is stored; for example, stored
	 * 1000 and now 5000 give 4000.
	 */
	public final long getTimestamp(int index) {
		Pass pass = this.items.get(index);
		String key = this.prefix + pass.passId + "_tsh";
		long value = this.prefs.getLong(key, 0L);
		if(value == 0L) {
			return -1L; // no record
		}
		long now = System.currentTimeMillis();
		if(value > now) {
			// stored time lies in the future: treat as no record and store now
			value = -1L;
			this.prefs.edit().putLong(key, now).apply();
		} else {
			value = now - value;
		}
		return value;
	}

	public final int getShownCount(int index) {
		Pass pass = this.items.get(index);
		String key = this.prefix + pass.passId + "_nsh";
		return this.prefs.getInt(key, 0);
	}
	protected final void recordShown(int index, boolean wasMini) {
		Pass pass = this.items.get(index);
		String timestampPref = this.prefix + pass.passId + "_tsh";
		String timesPref = this.prefix + pass.passId + "_nsh";
		int times = this.prefs.getInt(timesPref, 0) + 1;
		this.prefs.edit()
			.putLong(timestampPref, System.currentTimeMillis())
			.putInt(timesPref, times)
			.apply();
		// shown records only whether the latest show came through the app-switch path.
		this.shown = wasMini;
	}
}
