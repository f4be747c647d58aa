/*
 * Resolves one host name at background priority and writes the text address and an IPv6 flag into
 * a shared HostLookupResult. The optional callback is invoked afterwards whatever happened, so a
 * failure shows up as a null address rather than an exception.
 */
package com.opera.max.core.web;

import com.opera.max.core.util.ThreadUtils;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

final class HostLookupTask implements Runnable {
    final HostResolver owner;
    private final HostLookupResult result;
    private final LookupCallback callback;

    public HostLookupTask(HostResolver hostResolver, HostLookupResult hostLookupResult, LookupCallback lookupCallback) {
        this.owner = hostResolver;
        this.result = hostLookupResult;
        this.callback = lookupCallback;
    }

    @Override
    public final void run() {
        ThreadUtils.setBackgroundPriority();
        try {
            // getByName yields a single address, so only one of possibly several addresses is
            // kept.
            InetAddress addr = InetAddress.getByName(this.result.host);
            this.result.address = addr.getHostAddress();
            if (addr instanceof Inet6Address) {
                this.result.isIpv6 = true;
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called after failures too; HostResolverCallback relies on this to clear the pending
        // mark.
        if (this.callback != null) {
            this.callback.onLookupComplete(this.result);
        }
    }
}
