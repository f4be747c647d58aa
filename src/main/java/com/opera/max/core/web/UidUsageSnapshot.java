/*
 * Holds a uid-keyed array of byte counts that is swapped as a whole. copyFrom shares the other
 * snapshot's array rather than copying it.
 */
package com.opera.max.core.web;

import android.util.SparseArray;

public final class UidUsageSnapshot {

	private SparseArray<UidBytes> entries;

	public UidUsageSnapshot(SparseArray<UidBytes> snapshotEntries) {
		this.entries = snapshotEntries;
	}

	public final synchronized void copyFrom(UidUsageSnapshot other) {
		this.entries = other.entries;
	}

	public final synchronized SparseArray<UidBytes> getEntries() {
		return this.entries;
	}
}
