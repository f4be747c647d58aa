/*
 * Runs DNS lookups on fresh threads, either without waiting through resolveAsync or blocking
 * through resolveSync. resolveAsync keeps a set of host names in flight and skips a host already
 * in it; HostResolverCallback applies the result through the VpnControl listener and then removes
 * the name. resolveSync bypasses that set and returns the address or null.
 */
package com.opera.max.core.web;

import com.opera.max.core.interop.vpn.VpnControl;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class HostResolver {
    private static HostResolver instance = new HostResolver();
    /**
     * Static but created by the constructor, which runs once through the static initializer; names
     * are lower-cased, so "Example.com" and "example.com" count as one host.
     */
    private static volatile Set<String> pendingHosts;
    VpnControl listener;

    private synchronized void markPending(String host) {
        pendingHosts.add(host.toLowerCase(Locale.getDefault()));
    }

    final synchronized void clearPending(String host) {
        pendingHosts.remove(host.toLowerCase(Locale.getDefault()));
    }

    public static HostResolver getInstance() {
        return instance;
    }

    private HostResolver() {
        pendingHosts = new HashSet<String>();
    }

    /**
     * Check, mark and thread start happen under one lock, so two concurrent calls for the same
     * host start only one lookup.
     */
    public final synchronized void resolveAsync(String host) {
        if (!pendingHosts.contains(host.toLowerCase(Locale.getDefault()))) {
            markPending(host);
            HostLookupResult result = new HostLookupResult(host);
            Thread t = new Thread(
                    new HostLookupTask(this, result, new HostResolverCallback(this, host)));
            t.start();
        }
    }

    public final String resolveSync(String host) {
        HostLookupResult result = new HostLookupResult(host);
        Thread t = new Thread(new HostLookupTask(this, result, null));
        t.start();
        try {
            // Waits at most 30 seconds; on timeout or failure result.address is still null and the
            // lookup thread keeps running on its own.
            t.join(30000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; the method still returns whatever
            // address is set.
            Thread.currentThread().interrupt();
        }
        return result.address;
    }

    public final void setListener(VpnControl vpnControl) {
        this.listener = vpnControl;
    }

    public final void clearListener() {
        this.listener = null;
    }
}
