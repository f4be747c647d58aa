/*
 * Orders passes by ascending price, returning 0 only when the price difference is exactly zero.
 */
package com.opera.max.core.update;

import java.util.Comparator;

final class PriceComparator implements Comparator<Pass> {
	final AppList owner;

	PriceComparator(AppList owner) {
		this.owner = owner;
	}

	@Override
	public int compare(Pass arg0, Pass arg1) {
		return arg0.price - arg1.price == 0.0 ? 0 : arg0.price < arg1.price ? -1 : 1;
	}
}
