/*
 * Checks how PackageUsageCollection sums one flush. Calls with four counts add received and sent
 * bytes to per-package, per-uid traffic counters. Calls with five counts go to the separate
 * packageTotalUsages map. Calls whose counts are all zero add nothing. A last check covers
 * clampNonNegative.
 */
package com.opera.max.core.interop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How one flush of engine records adds up per package and uid. */
@RunWith(RobolectricTestRunner.class)
public class DataUsageInteropTest {
    @Test
    public void countsOfOnePackageAndUidAddUpAndZeroCountsAreLeftOut() {
        DataUsageInterop.PackageUsageCollection usage = new DataUsageInterop.PackageUsageCollection();
        usage.add("a.b", 10001, 0, 0);
        usage.add("a.b", 10001, 0, 0, 0);
        assertTrue(usage.isEmpty());

        // Worked sums for uid 10001: 100 + 50 = 150 received and 10 + 5 = 15 sent. The five-count
        // call below leaves these at 150 and 15, because it lands only in packageTotalUsages.
        usage.add("a.b", 10001, 100, 10);
        usage.add("a.b", 10001, 50, 5);
        usage.add("a.b", 10002, 7, 0);
        usage.add("a.b", 10001, 1, 2, 3);
        TrafficCounter counter = usage.packageUsages.get("a.b").usageByUid.get(10001);
        assertEquals(150, counter.getRxBytes());
        assertEquals(15, counter.getTxBytes());
        assertEquals(7, usage.packageUsages.get("a.b").usageByUid.get(10002).getRxBytes());
        ExtendedUsage extended = usage.packageTotalUsages.get("a.b").usageByUid.get(10001);
        assertEquals(2, extended.getExtraBytes());
        assertNull(usage.packageTotalUsages.get("a.b").usageByUid.get(10002));
    }

    @Test
    public void negativeUidsCountAsZero() {
        assertEquals(0, DataUsageInterop.clampNonNegative(-5));
        assertEquals(10001, DataUsageInterop.clampNonNegative(10001));
    }
}
