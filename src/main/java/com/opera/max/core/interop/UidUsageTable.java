/*
 * A sparse table of UidUsageMap entries keyed by uid; getUids copies the keys out.
 */
package com.opera.max.core.interop;

import android.util.SparseArray;

public final class UidUsageTable {
    public final SparseArray<UidUsageMap> uidMaps = new SparseArray<UidUsageMap>();

    /**
     * The uids in ascending order.
     */
    public final int[] getUids() {
        // An empty table gives an empty array.
        int[] uids = new int[uidMaps.size()];
        for (int i = 0; i < uids.length; i++) {
            uids[i] = uidMaps.keyAt(i);
        }
        return uids;
    }
}
