/*
 * Sorts by end time descending, so expired passes come first and unexpired ones (end time 0)
 * follow. Ties are broken by later activation first, so inactive passes come last, then by title
 * ascending.
 */
package com.opera.max.core.update;

import com.opera.max.core.util.NumberUtils;

import java.util.Comparator;

final class PassOrderComparator implements Comparator {
    PassOrderComparator() {}

    @Override
    public final int compare(Object lhs, Object rhs) {
        Pass lhsPass = (Pass) lhs;
        Pass rhsPass = (Pass) rhs;
        int result = NumberUtils.compareLongs(rhsPass.getEndTime(), lhsPass.getEndTime());
        if (result == 0) {
            result = NumberUtils.compareLongs(rhsPass.activationTime, lhsPass.activationTime);
            if (result == 0) {
                return lhsPass.title.compareTo(rhsPass.title);
            }
        }
        return result;
    }
}
