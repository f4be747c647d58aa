/*
 * Keeps filtered usage entries within a time range, grouped by bucket start time, along with the
 * NetworkState changes seen in that range. Like the other trackers it is loaded once, by restore
 * or copyFrom, before applyUsage merges new entries in. copyTo gives callers a deep copy of the
 * entries. Merges that insert a new entry flag a structure change, and any added usage notifies
 * listeners.
 */
package com.opera.max.core.web;

import com.opera.max.core.util.TimeRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UsageSnapshotStore extends UsageTracker {

	private Map<Long, List<UsageEntry>> entries;

	private final UsageFilter filter;

	private List<NetworkState> states;

	public UsageSnapshotStore(TimeRange range, UsageFilter usageFilter) {
		super(range);
		this.entries = new HashMap<Long, List<UsageEntry>>();
		this.states = new ArrayList<NetworkState>();
		this.filter = usageFilter;
	}

	public final synchronized void copyTo(Map<Long, List<UsageEntry>> entries, List<NetworkState> states) {
		// Clears the caller's containers first, so anything already in them is lost.
		entries.clear();
		states.clear();

		for (Map.Entry<Long, List<UsageEntry>> timeEntries : this.entries.entrySet()) {
			final List<UsageEntry> timeEntriesCopy = new ArrayList<UsageEntry>();
			for (UsageEntry usageEntry : timeEntries.getValue()) {
				// Copies each entry with its own key, so callers can change theirs freely.
				timeEntriesCopy.add(new UsageEntry(usageEntry));
			}

			// Buckets whose lists are empty are not copied.
			if (!timeEntriesCopy.isEmpty()) {
				entries.put(timeEntries.getKey(), timeEntriesCopy);
			}
		}
		// States are added by reference; NetworkState has only final fields.
		states.addAll(this.states);

		this.markRead();
	}

	public final synchronized void restore(Map<Long, List<UsageEntry>> entries, List<NetworkState> states) {
		assert !this.loaded && this.entries.size() == 0;

		if (!this.loaded) {
			this.entries = entries;
			this.states = states;
			this.markLoaded();
		}
	}

	public final synchronized void copyFrom(UsageSnapshotStore other) {
		assert !this.loaded && this.entries.size() == 0;

		if (!this.loaded) {
			this.entries = other.entries;
			this.states = other.states;
			// The source gets fresh containers, so the two stores never share a map.
			other.entries = new HashMap<Long, List<UsageEntry>>();
			other.states = new ArrayList<NetworkState>();
			this.markLoaded();
		}
	}

	@Override
	protected final synchronized boolean applyUsage(Map<Long, List<UsageEntry>> allEntries) {
		if (!this.loaded) {
			return true;
		} else {
			boolean changedOrder = false;
			boolean addedUsage = false;

			boolean epired = false;
			for (Map.Entry<Long, List<UsageEntry>> timeEntries : allEntries.entrySet()) {
				long start = timeEntries.getKey();
				if (this.inRange(start)) {
					final List<UsageEntry> entries = timeEntries.getValue();

					for (UsageEntry usageEntry : entries) {
						if (UsageFilter.matches(this.filter, usageEntry)) {
							// Copy mode keeps the incoming entries separate from the stored ones.
							final int mergeResult = usageEntry.mergeInto(this.entries, start, true);

							// 2 means a new entry was inserted; 1 means an existing entry's totals
							// were merged.
							changedOrder |= mergeResult == 2;

							addedUsage |= mergeResult != 0;
						}
					}
				} else if (this.isExpired(start)) {
					epired = true;
				}
			}

			if (changedOrder) {
				this.structureChanged = true;
			}

			if (addedUsage) {
				this.notifyChanged();
			}

			return !epired;
		}
	}

	@Override
	protected final synchronized void onStateChanged(NetworkState newState) {
		// States outside the range are dropped. An in-range state notifies listeners even when no
		// usage was added.
		if (this.inRange(newState.timestamp)) {
			this.states.add(newState);
			this.notifyChanged();
		}
	}
}
