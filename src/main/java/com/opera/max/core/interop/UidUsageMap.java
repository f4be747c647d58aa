/*
 * A uid paired with a sparse map of UidUsage entries keyed by int.
 */
package com.opera.max.core.interop;

import android.util.SparseArray;

public final class UidUsageMap {
    public final int uid;
    public final SparseArray<UidUsage> uidUsages = new SparseArray<UidUsage>();

    public UidUsageMap(int uid) {
        this.uid = uid;
    }
}
