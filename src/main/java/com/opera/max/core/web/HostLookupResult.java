package com.opera.max.core.web;

/**
 * Mutable holder for one lookup: the host and a fixed ttlSeconds of 900, with address null and
 * isIpv6 false until HostLookupTask fills them.
 */
public final class HostLookupResult {
    public final String host;
    public boolean isIpv6;
    public final int ttlSeconds;
    public String address;

    public HostLookupResult(String host) {
        this.host = host;
        this.isIpv6 = false;
        this.ttlSeconds = 900;
    }
}
