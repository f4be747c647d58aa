/*
 * Adds up filtered usage per uid within a time range, in a SparseArray keyed by uid. The map is
 * loaded once, by setUsageMap or by taking it from another tracker with copyFrom, and applyUsage
 * adds to it only after that. Readers get either copied lists through listUsage or the live map
 * through getUsageMap, and each read marks the tracker read.
 */
package com.opera.max.core.web;

import android.util.SparseArray;

import com.opera.max.core.util.TimeRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PerUidUsageTracker extends UsageTracker {

	/**
	 * Volatile because load and copyFrom replace the whole array; entries inside it change in
	 * place under the tracker's lock.
	 */
	protected volatile SparseArray<TimedUidUsage> perUidUsage;

	private final UsageFilter filter;

	public PerUidUsageTracker(TimeRange filteredRange, UsageFilter usageFilter) {
		super(filteredRange);
		this.perUidUsage = new SparseArray<TimedUidUsage>();
		this.filter = usageFilter;
	}

	public final synchronized List<UidUsage> listUsage(boolean includeNonPositive) {
		List<UidUsage> entries = new ArrayList<UidUsage>();

		for (int i = 0; i < this.perUidUsage.size(); i++) {
			final UidUsage usage = this.perUidUsage.valueAt(i);
			// When includeNonPositive is false, uids that ApplicationManager.isNonPositive accepts
			// are left out.
			if (includeNonPositive || !ApplicationManager.isNonPositive(usage.getUid())) {
				// Fresh UidUsage copies, so callers cannot change the stored totals.
				entries.add(new UidUsage(usage.getUid(), usage.getReceived(), usage.getQuota(), usage.getSent()));
			}
		}

		this.markRead();

		return entries;
	}

	public final List<UidUsage> getUsageList() {
		return this.listUsage(true);
	}

	public final SparseArray<TimedUidUsage> getUsageMap() {
		this.markRead();

		// This is the live array that applyUsage writes to, not a copy.
		return this.perUidUsage;
	}

	public final synchronized void setUsageMap(SparseArray<TimedUidUsage> uidUsageMap) {
		assert !this.loaded && this.perUidUsage.size() == 0;

		if (!this.loaded) {
			// Adopts the caller's array itself, so later updates change that same object.
			this.perUidUsage = uidUsageMap;
			this.markLoaded();
		}
	}

	public final synchronized void copyFrom(PerUidUsageTracker other) {
		assert !this.loaded && this.perUidUsage.size() == 0;

		if (!this.loaded) {
			this.perUidUsage = other.perUidUsage;
			// The source gets a new empty array, so the two trackers never share one.
			other.perUidUsage = new SparseArray<TimedUidUsage>();
			this.markLoaded();
		}
	}

	@Override
	protected final synchronized boolean applyUsage(Map<Long, List<UsageEntry>> allEntries) {
		// Before load there is nothing to add to; returning true reports no expiry.
		if (!this.loaded) {
			return true;
		} else {
			boolean epired = false;
			boolean addedUsage = false;

			for (Map.Entry<Long, List<UsageEntry>> timeEntries : allEntries.entrySet()) {
				long start = timeEntries.getKey();
				if (this.inRange(start)) {
					final List<UsageEntry> entries = timeEntries.getValue();
					for (UsageEntry usageEntry : entries) {
						if (UsageFilter.matches(this.filter, usageEntry)) {
							int uid = usageEntry.key.getUid();
							long received = usageEntry.key.getReceived();
							long quota = usageEntry.key.getQuota();
							long sent = usageEntry.key.getSent();

							// Clamp negative values to zero
							if (received < 0) {
								received = 0;
							}
							if (quota < 0) {
								quota = 0;
							}
							if (sent < 0) {
								sent = 0;
							}

							// Example: received -5, quota 0 and sent 0 clamp to all zero, and the
							// entry is skipped.
							final boolean foundUsage = !(received == 0L && quota == 0L && sent == 0L);
							if (foundUsage) {
								final TimedUidUsage existing = this.perUidUsage.get(uid);
								if (existing != null) {
									// This is the three-argument addUsage from DataUsage, so
									// lastUpdate stays unchanged.
									existing.addUsage(received, quota, sent);
								} else {
									// A new uid starts with lastUpdate 0 and marks the structure
									// changed, since the set of keys grew.
									this.perUidUsage.put(uid, new TimedUidUsage(uid, received, quota, sent, 0L));
									structureChanged = true;
								}

								addedUsage = true;
							}
						}
					}
				} else if (this.isExpired(start)) {
					epired = true;
				}
			}
			if (addedUsage) {
				this.notifyChanged();
			}

			// False when any bucket lies past the range, as isExpired judges it, even if other
			// buckets were counted.
			return !epired;
		}
	}
}
