/*
 * Keeps one running DataUsage of the cellular usage it sees, with no range or filter, and hands
 * out copies through getSnapshot. Subclasses such as CellularQuotaTracker reuse these totals and
 * override applyUsage to count other entries.
 */
package com.opera.max.core.web;

import java.util.List;
import java.util.Map;

public class TotalUsageTracker extends UsageTracker {

	protected final DataUsage totals;

	public TotalUsageTracker() {
		this.totals = new DataUsage(0L, 0L, 0L);
		// Marked loaded at construction, so it counts from the first call to applyUsage.
		this.markLoaded();
	}

	public final synchronized DataUsage getSnapshot() {
		// Returns a copy, so readers see a stable value while counting goes on.
		final DataUsage copy = new DataUsage(this.totals.received, this.totals.quota, this.totals.sent);
		this.markRead();
		return copy;
	}

	@Override
	protected synchronized boolean applyUsage(Map<Long, List<UsageEntry>> allEntries) {
		boolean addedUsage = false;
		for (Map.Entry<Long, List<UsageEntry>> timeEntries : allEntries.entrySet()) {

			final List<UsageEntry> usageEntries = timeEntries.getValue();
			for (UsageEntry usageEntry : usageEntries) {
				boolean isCarrierUsage = usageEntry.key.getCarrier() == CarrierType.CARRIER_CELLULAR;
				boolean notSystem = usageEntry.key.getUid() != -1;
				boolean found = isCarrierUsage
						&& this.totals.addUsage(usageEntry.key.getReceived(), usageEntry.key.getQuota(),
								usageEntry.key.getSent()) && notSystem;

				if (found) {
					addedUsage = true;
				}
			}
		}

		if (addedUsage) {
			this.notifyChanged();
		}

		return true;
	}

}
