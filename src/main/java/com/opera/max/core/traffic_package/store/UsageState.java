/*
 * Categories of a successful query's result, which PackageQuery reports as analytics detail.
 */
package com.opera.max.core.traffic_package.store;

enum UsageState {
	NO_USAGE_FOUND,
	TOTAL_USAGE_ONLY,
	USED_USAGE_ONLY,
	IDEL_USAGE_ONLY,
	LEFT_USAGE_FOUND
}
