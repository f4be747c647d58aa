/*
 * Sorts usages by used amount, largest first.
 */
package com.opera.max.core.util;

import com.opera.max.core.web.UidUsage;

import java.util.Comparator;

/**
 * Orders apps' usages; BY_USED puts the largest use first.
 */
public class AppComparator implements Comparator<UidUsage> {
    private final SortOrder order;

    public AppComparator(SortOrder order) {
        this.order = order;
    }

    @Override
    public int compare(UidUsage lhs, UidUsage rhs) {
        switch (order) {
            case BY_USED:
            default:
                // The arguments are swapped for descending order, so used 500 sorts before 200;
                // the default branch makes every order sort this way.
                return Long.compare(rhs.getUsed(), lhs.getUsed());
        }
    }
}
