/*
 * Limit kinds; AppSummary.limitTypeOf picks DURATION for a positive pass duration.
 */
package com.opera.max.core.update;

public enum LimitType {
	DURATION, DATACAP;
}
