/*
 * Pairs a required DataFetchable with a sparse array of string pairs keyed by int, presized for
 * 128 entries. The constructor rejects a null fetcher.
 */
package com.opera.max.ui.packagequery;

import android.util.Pair;
import android.util.SparseArray;

public final class ChartDataCache {
    public final DataFetchable dataFetchable;
    public final SparseArray<Pair<String, String>> cache = new SparseArray<Pair<String, String>>(128);

    public ChartDataCache(DataFetchable dataFetchable) {
        if (dataFetchable == null) {
            throw new NullPointerException("dataFetchable must not be null");
        }
        this.dataFetchable = dataFetchable;
    }
}
