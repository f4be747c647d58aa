package com.opera.max.core.util;

import com.opera.max.core.web.NetworkState;

import java.util.Comparator;

/**
 * Orders network states by time, the latest first.
 */
public class UsageDescComparator implements Comparator<NetworkState> {
    @Override
    public int compare(NetworkState lhs, NetworkState rhs) {
        return Long.compare(rhs.timestamp, lhs.timestamp);
    }
}
