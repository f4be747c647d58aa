package com.opera.max.core.web;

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
        if (this.owner.listener != null && hostLookupResult != null && hostLookupResult.address != null) {
            this.owner.listener.applyPolicy(hostLookupResult);
        }
        this.owner.clearPending(this.host);
    }
}
