/*
 * Keeps running totals of cellular traffic under the break-free profile or profile -2, leaving out
 * uid -1. It takes its totals and snapshot from TotalUsageTracker and changes only which entries
 * count.
 */
package com.opera.max.core.web;

import com.opera.max.core.profiler.NetworkProfiler;

import java.util.List;
import java.util.Map;

public final class CellularQuotaTracker extends TotalUsageTracker {

	@Override
	protected final synchronized boolean applyUsage(Map<Long, List<UsageEntry>> allEntries) {
		boolean addedUsage = false;
		for (Map.Entry<Long, List<UsageEntry>> timeEntries : allEntries.entrySet()) {

			final List<UsageEntry> usageEntries = timeEntries.getValue();
			for (UsageEntry usageEntry : usageEntries) {
				final boolean isCarrierUsage = 
						usageEntry.key.getCarrier() == CarrierType.CARRIER_CELLULAR &&
						(usageEntry.key.profile == NetworkProfiler.PROFILE_BREAK_FREE
						|| usageEntry.key.profile == -2);
				final boolean notSystem = usageEntry.key.getUid() != -1;
				// notSystem is tested before addUsage runs, so entries for uid -1 never reach the
				// totals.
				final boolean found = isCarrierUsage && notSystem
						&& this.totals.addUsage(usageEntry.key.getReceived(), usageEntry.key.getQuota(),
								usageEntry.key.getSent());

				if (found) {
					addedUsage = true;
				}
			}
		}

		if (addedUsage) {
			this.notifyChanged();
		}

		// Always true: buckets are counted without any range check, so none is reported expired.
		return true;
	}

}
