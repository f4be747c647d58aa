/*
 * Static helpers for usage figures: clampNonNegative, and PackageUsageCollection, which sums one
 * flush of per-package, per-uid byte counts. The two add overloads fill separate maps: the
 * two-count form uses PackageUsage with TrafficCounter, and the three-count form uses
 * PackageUsageWithTotals with ExtendedUsage, so one package can appear in both.
 */
package com.opera.max.core.interop;

import java.util.HashMap;
import java.util.Map;

/**
 * The traffic the native engine reports, gathered per package and uid.
 */
public final class DataUsageInterop {
    private DataUsageInterop() {
    }

    /**
     * Example: -5 becomes 0, and 7 stays 7.
     */
    public static int clampNonNegative(int value) {
        return value < 0 ? 0 : value;
    }

    /**
     * Usage of one flush. Counts of the same package and uid are summed; all-zero counts are left
     * out.
     */
    public static final class PackageUsageCollection {
        public final Map<String, PackageUsage> packageUsages = new HashMap<String, PackageUsage>();
        public final Map<String, PackageUsageWithTotals> packageTotalUsages = new HashMap<String, PackageUsageWithTotals>();

        public final void add(String packageName, int uid, long rxBytes, long txBytes) {
            // Skipping all-zero rows keeps isEmpty true for a flush with no traffic; negative
            // counts are not skipped and lower the sums.
            if (rxBytes == 0 && txBytes == 0) {
                return;
            }
            // Entries are made on first use, so a later call for the same package and uid adds to
            // the same counter: 100 then 50 received gives 150.
            PackageUsage usage = packageUsages.get(packageName);
            if (usage == null) {
                usage = new PackageUsage(packageName);
                packageUsages.put(packageName, usage);
            }
            TrafficCounter counter = usage.usageByUid.get(uid);
            if (counter == null) {
                counter = new TrafficCounter();
                usage.usageByUid.put(uid, counter);
            }
            counter.add(rxBytes, txBytes);
        }

        public final void add(String packageName, int uid, long rxBytes, long extraBytes, long txBytes) {
            if (rxBytes == 0 && extraBytes == 0 && txBytes == 0) {
                return;
            }
            PackageUsageWithTotals usage = packageTotalUsages.get(packageName);
            if (usage == null) {
                usage = new PackageUsageWithTotals(packageName);
                packageTotalUsages.put(packageName, usage);
            }
            ExtendedUsage counter = usage.usageByUid.get(uid);
            if (counter == null) {
                counter = new ExtendedUsage();
                usage.usageByUid.put(uid, counter);
            }
            counter.add(rxBytes, extraBytes, txBytes);
        }

        public final boolean isEmpty() {
            // True only when neither overload has recorded anything.
            return packageUsages.isEmpty() && packageTotalUsages.isEmpty();
        }
    }
}
