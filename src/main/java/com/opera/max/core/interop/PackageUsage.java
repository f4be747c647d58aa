/*
 * One package name with its per-uid TrafficCounter map, which PackageUsageCollection.add fills.
 */
package com.opera.max.core.interop;

import android.util.SparseArray;

/**
 * A package's received and sent bytes per uid.
 */
public final class PackageUsage {
    private final String packageName;
    /**
     * Public and mutable; keys are uids.
     */
    public final SparseArray<TrafficCounter> usageByUid = new SparseArray<TrafficCounter>();

    public PackageUsage(String packageName) {
        this.packageName = packageName;
    }

    public final String getPackageName() {
        return packageName;
    }
}
