package com.opera.max.core.util;

import com.opera.max.core.web.AppInfo;

import java.util.Comparator;

/**
 * Orders apps by name, in natural order.
 */
public class ItemComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo lhs, AppInfo rhs) {
        return StringUtils.compareNatural(lhs.getName(), rhs.getName());
    }
}
