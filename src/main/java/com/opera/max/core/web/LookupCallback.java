package com.opera.max.core.web;

/**
 * Receives the HostLookupResult once HostLookupTask finishes, whether or not an address was found.
 */
public interface LookupCallback {
    void onLookupComplete(HostLookupResult hostLookupResult);

}
