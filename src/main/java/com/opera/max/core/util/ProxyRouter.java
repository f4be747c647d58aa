/*
 * Holds the proxy address requests should use: routedProxy starts as the server that PassManager's
 * routing channel returns for the configured host, or else the configured proxy's
 * wildcard-subdomain form. After a failed request, reconfigureOnError may switch routedProxy to
 * that wildcard form. It returns false when nothing changed, so callers know whether a retry can
 * reach a different address.
 */
package com.opera.max.core.util;

import com.opera.max.core.update.PassManager;
import com.opera.max.core.vpn.VpnSettings;

import java.net.SocketException;
import java.net.UnknownHostException;

public final class ProxyRouter {

    public ProxyRouter() {
        this(VpnSettings.getInstance().cluster.getProxy());
    }


    private ProxyRouter(HostPort proxy) {
        this.configuredProxy = proxy;

        PassManager passManager = PassManager.getInstance();
        HostPort routed = passManager != null? passManager.getTrafficRoutingChannel()
                .getServer(proxy.host) : null;
        this.routedProxy = routed != null ? routed : proxy.withWildcardSubdomain();
    }

    public final boolean reconfigureOnError(Throwable ex) {
        // Plain HTTP errors, socket errors and unknown hosts qualify; busy and overload responses,
        // which are ServerHttpException subclasses, are excluded explicitly.
        if (ex instanceof ServerHttpException
                && !(ex instanceof ServerBusyException)
                && !(ex instanceof ServerOverloadException)
            || (ex instanceof SocketException)
            || (ex instanceof UnknownHostException)) {
            // Configure for wildcard address
            final HostPort wildcard = configuredProxy.withWildcardSubdomain();
            boolean reconfigure = !wildcard.toHostPort()
                    .equals(routedProxy.toHostPort());
            if (reconfigure) {
                routedProxy = wildcard;
                return true;
            }
        }
        return false;
    }

    public HostPort routedProxy;
    public final HostPort configuredProxy;
}
