package com.opera.max.ui.v5.trafficsell;

import java.util.Comparator;

/**
 * 降序比较
 */
public final class DescendingComparator implements Comparator {

	/**
	 * Orders ContactEntry by updateTime, largest first. Any other type throws ClassCastException.
	 */
	@Override
	public final int compare(Object o1, Object o2) {

		ContactEntry c1 = (ContactEntry) o1;
		ContactEntry c2 = (ContactEntry) o2;
		return c1.updateTime < c2.updateTime ? 1 : (c1.updateTime > c2.updateTime ? -1 : 0);
	}
}
