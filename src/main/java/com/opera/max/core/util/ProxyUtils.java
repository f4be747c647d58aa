package com.opera.max.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

public class ProxyUtils {

    // Android 4.4.0 - 4.4.3 need proxy selection to be serialized.
    private static final boolean hasProxyIssue;
    static {
        boolean result = false;
        // The character after "4.4." decides. "4.4.2" gives '2', which is at most '3', so true.
        // "4.4.4" is false, and "4.4" has no such character, so false.
        if (Build.VERSION.SDK_INT >= 19) {
            String v = Build.VERSION.RELEASE;
            int index = v.indexOf("4.4.");
            if (index >= 0 && index + 4 < v.length()
                    && v.charAt(index + 4) <= '3') {
                result = true;
            }
        }
        hasProxyIssue = result;
    }

    private ProxyUtils() {
    }

    public static void applyProxy(HttpClient httpClient, Context context, URI uri) {
        HttpHost proxyHost = getProxyHost(context, uri);
        if (proxyHost != null) {
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
        }
    }

    /**
     * Select an HTTP or SOCKS proxy for the given URI.
     */
    private static Proxy selectProxy(Context context, URI uri) {
        assert context != null;

        Proxy proxy = Proxy.NO_PROXY;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        // Before Honeycomb on mobile, the legacy android.net.Proxy settings are read. Otherwise
        // the default ProxySelector is used.
        if (info == null ||
                info.getType() != ConnectivityManager.TYPE_MOBILE ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                if (hasProxyIssue) {
                    // On the affected releases, selection is serialized on the class lock.
                    synchronized (ProxyUtils.class) {
                        proxy = ProxySelector.getDefault().select(uri).get(0);
                    }
                } else {
                    proxy = ProxySelector.getDefault().select(uri).get(0);
                }
            } catch (IllegalArgumentException ignore) {
            }
        } else {
            String host = android.net.Proxy.getHost(context);
            int port = android.net.Proxy.getPort(context);

            if (!TextUtils.isEmpty(host)) {
                // An unset port of -1 becomes 80.
                port = (port == -1) ? 80 : port;
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
            }
        }

        return proxy;
    }

    public static HttpHost getSystemProxy(Context context) {
        HttpHost systemProxy = null;
        try {
            // The URI only serves to query the selector. A syntax error yields null.
            systemProxy = getProxyHost(context, new URI("http://www.host.example"));
        } catch (URISyntaxException e) {
        }
        return systemProxy;
    }

    public static HttpHost getProxyHost(Context context, URI uri) {
        String hostAddr = null;
        int port = -1;

        try {
            Proxy proxy = selectProxy(context, uri);
            // Only HTTP proxies produce a host. Direct and SOCKS selections return null.
            if (proxy != null && proxy.type() == Proxy.Type.HTTP) {
                SocketAddress socketAddr = proxy.address();
                if (socketAddr instanceof InetSocketAddress) {
                    // A resolved numeric address is preferred, otherwise the unresolved host name.
                    InetAddress inetAddr = ((InetSocketAddress) socketAddr).getAddress();
                    if (inetAddr != null) {
                        hostAddr = inetAddr.getHostAddress();
                    } else {
                        hostAddr = ((InetSocketAddress) socketAddr).getHostName();
                    }
                    port = ((InetSocketAddress) socketAddr).getPort();
                }
            }
        } catch (Exception e) {
        }

        if (!TextUtils.isEmpty(hostAddr)) {
            // A port of -1 or 0 becomes 80.
            port = ((port == -1) || port == 0) ? 80 : port;
            return new HttpHost(hostAddr, port);
        }

        return null;
    }

    /**
     * Get the system preconfigured carrier proxy to be used by non-web browsers
     * if one is currently needed.
     *
     * @return a valid proxy or null if not needed
     */
    public static HttpHost getCarrierProxy(Context ctx) {
        final ConnectivityManager connManager = DeviceInfo.getConnectivityManager();
        NetworkInfo info = connManager.getActiveNetworkInfo();
        boolean isMobile = info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;

        if (isMobile) {
            String apn = ApnHelper.queryApn();
            if (apn != null) {
                String apnLower = apn.toLowerCase(Locale.US);
                // Returns the system proxy only on mobile with an APN containing "3gwap" or
                // "uniwap", ignoring case. Otherwise null.
                if (apnLower.contains("3gwap") || apnLower.contains("uniwap")) {
                    return getSystemProxy(ctx);
                }
            }
        }

        return null;
    }

    public static HttpURLConnection openConnection(Context context, URL url) throws IOException,
            URISyntaxException {

        HttpURLConnection response = null;
        Proxy proxy = selectProxy(context, url.toURI());

        // A SOCKS selection falls back to the plain openConnection call.
        if (proxy != null && proxy != Proxy.NO_PROXY && proxy.type() == Proxy.Type.HTTP) {
            response = (HttpURLConnection) url.openConnection(proxy);
        } else {
            response = (HttpURLConnection) url.openConnection();
        }

        return response;
    }
}
