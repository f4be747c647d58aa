package com.opera.max.core.web;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The trackers that get the usage and the network states as they are recorded. Guarded by
 * WebUsageManager's cacheLock.
 */
final class UsageCache {
	private final List<UsageTracker> trackers = new ArrayList<UsageTracker>();

	final void fill(UsageTracker tracker, UsageNotifier notifier) {
		tracker.setNotifier(notifier);
		trackers.add(tracker);
	}

	/**
	 * Trackers whose range has passed leave the cache.
	 */
	final void applyUsage(Map<Long, java.util.List<UsageEntry>> entries) {
		Iterator<UsageTracker> it = trackers.iterator();
		while (it.hasNext()) {
			UsageTracker tracker = it.next();
			if (!tracker.applyUsage(entries)) {
				it.remove();
				tracker.expire();
			}
		}
	}

	final void onStateChanged(NetworkState state) {
		for (UsageTracker tracker : trackers) {
			tracker.onStateChanged(state);
		}
	}

	final boolean removeTracker(UsageTracker tracker) {
		tracker.deactivate();
		return trackers.remove(tracker);
	}
}
