/*
 * Names the kinds of update under which UpdateResults stores results.
 */
package com.opera.max.core.update;

public enum UpdateType {
	Purchase, Active, Store, DataUsage, Coupon
}
