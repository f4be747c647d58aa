package com.opera.max.core.traffic_package.store;

/**
 * Why usage info changed. It travels in RequestInfo events and observer calls.
 */
public enum QueryReason {
	INITIALIZE,
	PKG_QUERY,  // query package usage
	USER_INPUT,  // user input
	AUTO_REFRESH,
	BG_UPDATE;
	
	public final boolean isPkgQuery()
    {
        return this == PKG_QUERY;
    }
}
