package com.opera.max.core.interop;

import android.util.SparseArray;

/**
 * A package's received, extra and sent bytes per uid.
 */
public final class PackageUsageWithTotals {
    private final String packageName;
    public final SparseArray<ExtendedUsage> usageByUid = new SparseArray<ExtendedUsage>();

    public PackageUsageWithTotals(String packageName) {
        this.packageName = packageName;
    }

    public final String getPackageName() {
        return packageName;
    }
}
