/*
 * Keeps a persistent record of which app uids have transferred data, and of the earliest transfer
 * start time seen. The constructor rebuilds both from a private preferences file in which each uid
 * is a key and one reserved key holds the time. recordTransfers merges in new usage entries and
 * writes only what changed.
 */
package com.opera.max.core.web;

import android.content.Context;
import android.content.SharedPreferences;

import com.opera.max.core.util.TimeRange;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppsTransferTracker {

	private final SharedPreferences	prefs;
	private final Set<Integer>		transferredApps	= new HashSet<Integer>();
	private long					firstTransferTime;

	public AppsTransferTracker(Context context) {
		this.prefs =
		        context.getApplicationContext().getSharedPreferences(
		                "com.opera.max.data_manager_apps_transfer", Context.MODE_PRIVATE);

		Map<String, ?> all = prefs.getAll();
		if (all != null && !all.isEmpty()) {
			Set<String> apps = all.keySet();
			for (String app : apps) {
				// Every key other than the time key is taken as a uid; keys that are not integers
				// are dropped.
				if (!app.equals("first_transfer"))
					try {
						transferredApps.add(Integer.valueOf(app));
					} catch (NumberFormatException ignore) {}
			}
		}

		try {
			// -1 means no time is stored yet; a value stored under another type also falls back to
			// -1.
			firstTransferTime = prefs.getLong("first_transfer", -1);
		} catch (ClassCastException ignore) {
			firstTransferTime = -1;
		}
	}

	public synchronized void recordTransfers(Map<Long, List<UsageEntry>> map) {
		// Starts from now, so the minimum over the entries can only move earlier; with no entries
		// and nothing stored, now becomes the first transfer time.
		long firstTransferTime = TimeRange.currentTimeMillis();
		Set<Map.Entry<Long, List<UsageEntry>>> set = map.entrySet();
		Iterator<Map.Entry<Long, List<UsageEntry>>> iter = set.iterator();

		SharedPreferences.Editor ed = null;
		while (iter.hasNext()) {
			List<UsageEntry> entries = iter.next().getValue();
			for (UsageEntry entry : entries) {
				if (firstTransferTime > entry.start)
					firstTransferTime = entry.start;

				int appId = entry.key.getUid();
				// Set.add returns false for known uids, so only new ones are written; the editor
				// is created on first need, and nothing is applied if nothing changed.
				if (transferredApps.add(appId)) {
					if (ed == null)
						ed = prefs.edit();
					ed.putBoolean(String.valueOf(appId), true);

				}
			}
		}

		// The stored time only moves earlier: stored 5000 with entries starting at 3000 and 4000
		// gives 3000, while entries starting at 6000 leave 5000.
		if (this.firstTransferTime == -1 || firstTransferTime < this.firstTransferTime) {
			this.firstTransferTime = firstTransferTime;
			if (ed == null)
				ed = prefs.edit();
			ed.putLong("first_transfer", this.firstTransferTime);
		}

		if (ed != null)
			ed.apply();
	}
}
