package com.opera.max.core.util;

import com.opera.max.core.web.NetworkState;

import java.util.Comparator;

/**
 * Orders network states by time, the earliest first.
 */
public class UsageAscComparator implements Comparator<NetworkState> {
    @Override
    public int compare(NetworkState lhs, NetworkState rhs) {
        return Long.compare(lhs.timestamp, rhs.timestamp);
    }
}
