/*
 * Sums the usage that passes a UsageFilter within a time range into one DataUsage. Persisted
 * totals are set once through setUsage, which marks the tracker loaded; until then applyUsage
 * ignores incoming entries. Readers get copies, and each read marks the tracker read.
 */
package com.opera.max.core.web;

import com.opera.max.core.util.TimeRange;

import java.util.List;
import java.util.Map;

public final class FilteredUsageTracker extends UsageTracker {

	private final DataUsage usage;

	/**
	 * When null, as the no-argument constructor leaves it, every entry passes.
	 */
	private UsageFilter filter;

	public FilteredUsageTracker() {
		this.usage = new DataUsage(0L, 0L, 0L);
	}

	public FilteredUsageTracker(TimeRange range, UsageFilter usageFilter) {
		super(range);
		this.usage = new DataUsage(0L, 0L, 0L);
		this.filter = usageFilter;
	}

	public final synchronized void setUsage(DataUsage filteredUsage) {
		// Only the first load takes effect; with assertions off, later calls are silently ignored.
		assert !this.loaded && this.usage.isEmpty();

		if (!this.loaded) {
			this.usage.setUsage(filteredUsage.getReceived(), filteredUsage.getQuota(), filteredUsage.getSent());
			this.markLoaded();
		}
	}

	public final DataUsage getUsage() {
		return this.copyUsage();
	}

	private synchronized DataUsage copyUsage() {
		final DataUsage copy = new DataUsage(this.usage.received, this.usage.quota, this.usage.sent);
		this.markRead();
		return copy;
	}

	@Override
	protected final synchronized boolean applyUsage(Map<Long, List<UsageEntry>> allEntries) {
		// Before load, these entries are not counted and no expiry is reported.
		if (!this.loaded) {
			return true;
		} else {
			boolean addedUsage = false;
			boolean epired = false;
			for (Map.Entry<Long, List<UsageEntry>> timeEntries : allEntries.entrySet()) {
				long start = timeEntries.getKey();
				if (this.inRange(start)) {
					final List<UsageEntry> usageEntries = timeEntries.getValue();
					for (UsageEntry usageEntry : usageEntries) {
						final boolean found = UsageFilter.matches(this.filter, usageEntry)
								&& this.usage.addAll(usageEntry.key);

						if (found) {
							addedUsage = true;
						}
					}
				} else if (this.isExpired(start)) {
					epired = true;
				}
			}

			if (addedUsage) {
				this.notifyChanged();
			}

			// False when some bucket lies past the range, as isExpired judges it.
			return !epired;
		}

	}
}
