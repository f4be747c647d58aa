/*
 * One NetworkUsage record over a span from start to end, merged into maps keyed by bucket start
 * time. mergeInto folds a record into the matching entry of its bucket, or appends it, and reports
 * which happened.
 */
package com.opera.max.core.web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class UsageEntry {

	public long start;

	public long end;

	public final NetworkUsage key;

	public UsageEntry(long start, long end, NetworkUsage key, boolean copy) {
		this.start = start;
		this.end = end;
		// Without copy, the entry shares the caller's key, and later merges change that object.
		if (copy) {
			this.key = new NetworkUsage(key);
		} else {
			this.key = key;
		}
	}

	/**
	 * Always copies the key, as do the timestamp and copy constructors built on it.
	 */
	private UsageEntry(long start, long end, NetworkUsage key) {
		this(start, end, key, true);
	}

	public UsageEntry(long timestamp, NetworkUsage key) {
		this(timestamp, timestamp, key);
	}

	public UsageEntry(UsageEntry other) {
		this(other.start, other.end, other.key);
	}

	// Returns 0 when nothing was merged, 1 when added to an existing entry, 2 when inserted
	public final int mergeInto(Map<Long, List<UsageEntry>> entries, long timestamp, boolean copy) {
		if (this.key.isEmpty()) {
			// Skip empty entries
			return 0;
		} else {
			final List<UsageEntry> timeEntries = entries.get(timestamp);
			int result;
			if (timeEntries != null) {
				result = 0;
				for (UsageEntry entry : timeEntries) {
					if (entry.key.sameKey(this.key)) {
						if (entry.key.sameKey(key) && entry.key.addAll(this.key)) {
							// The span widens to cover both; for example, [1000,1500] merged with
							// [1200,1800] becomes [1000,1800].
							entry.start = Math.min(entry.start, this.start);
							entry.end = Math.max(entry.end, this.end);
						}

						// Reported as 1 even if addAll found nothing positive to add.
						result = 1;
						break;
					}
				}

				if (result == 0) {
					// copy decides whether the map receives this entry or a copy with its own key.
					timeEntries.add(copy ? new UsageEntry(this) : this);
					result = 2;
				}
			} else {
				final List<UsageEntry> hourEntries = new ArrayList<UsageEntry>();
				hourEntries.add(copy ? new UsageEntry(this) : this);
				entries.put(timestamp, hourEntries);
				result = 2;
			}

			return result;
		}
	}
}
