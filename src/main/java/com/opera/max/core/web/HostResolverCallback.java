package com.opera.max.core.web;

import com.opera.max.core.interop.vpn.VpnControl;

final class HostResolverCallback implements LookupCallback {
    final HostResolver owner;
    final String host;

    HostResolverCallback(HostResolver hostResolver, String host) {
        this.owner = hostResolver;
        this.host = host;
    }

    @Override
    public final void onLookupComplete(HostLookupResult hostLookupResult) {
        // Applies the policy only when a listener is set and an address was resolved. The pending
        // mark is cleared either way.
        // The listener is read once, because clearListener may run on another thread.
        VpnControl listener = this.owner.listener;
        if (listener != null && hostLookupResult != null && hostLookupResult.address != null) {
            listener.applyPolicy(hostLookupResult);
        }
        this.owner.clearPending(this.host);
    }
}
