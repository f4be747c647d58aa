/*
 * Opens one HTTP request at a time per instance, by default through the HTTP proxy chosen by
 * ProxyRouter. Each request is tagged with client ID, package name, carrier, last known host, pass
 * channel status, extra headers from CommonStrings.nullString and caller headers. Callers open a
 * request with get, getWithFlags, requestByOperator or getWithHeaders, then call getResponseCode
 * or checkResponseCode; until then getHeader, getInfo, getChannels and hasChannels give null or
 * false. The first response read stores X-Opera-Host and X-Opera-Ratio in static fields shared by
 * all instances, and that host picks the executor. close resets per-request state for reuse.
 */
package com.opera.max.core.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.opera.max.core.CommonStrings;
import com.opera.max.core.UserSettings;
import com.opera.max.core.settings.CoreSettings;
import com.opera.max.core.update.PassManager;
import com.opera.max.core.vpn.VpnSettings;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

public class OperaHttpClient {

    /**
     * Requests run one at a time on the serial executor until some response has supplied an
     * X-Opera-Host value through setOperaHost; once operaHost is non-empty they go to the shared
     * thread pool.
     */
    public static Executor executor() {
        return TextUtils.isEmpty(operaHost)? AsyncTask.SERIAL_EXECUTOR : AsyncTask.THREAD_POOL_EXECUTOR;
    }

    public static final int OPTION_NO_CHANNELS = 1 << 0;
    public static final int OPTION_CONNECT_DIRECT = 1 << 4;
    public static final int OPTION_HEADERS_ONLY = 1 << 2;
    public static final int OPTION_INSPECT = 1 << 3;

    public OperaHttpClient() {
        this(new ProxyRouter());
    }

    public OperaHttpClient(ProxyRouter proxyRouter) {
        this(proxyRouter, null);
    }

    public OperaHttpClient(String clientId) {
        this(new ProxyRouter(), clientId);
    }

    /**
     * Takes the client ID, package name and PassManager status text once, so later changes to
     * those settings do not reach this instance. Without a PassManager the channels string is
     * empty, which turns off the X-Opera-Channels header.
     */
    private OperaHttpClient(ProxyRouter proxyRouter, String clientId) {
        VpnSettings vpnSettings = VpnSettings.getInstance();

        PassManager passManager = PassManager.getInstance();

        this.proxyRouter = proxyRouter;

        // A caller-supplied client ID is used only when it has the full 64 characters
        this.clientId = !TextUtils.isEmpty(clientId)
                && clientId.length() == 64 ? clientId :
                    vpnSettings.clientId;

        this.operaOp = vpnSettings.packageName;
        this.channels = passManager != null ? passManager.getStatusText() : "";
    }

    /**
     * Precondition: no connection is open. If one is, or the URL is null or empty, it returns
     * without doing anything and keeps any earlier connection. On success the configured, not yet
     * connected HttpURLConnection is stored in connection, and the request is sent when response
     * data is first asked for.
     */
    private void openConnection(String urlString, int options,
            Map<String, String> headers, Carrier carrier) throws IOException {
        assert(connection == null);
        if (connection != null || TextUtils.isEmpty(urlString)) {
            return;
        }

        URL url = null;
        HttpURLConnection conn = null;
        try {
            url = new URL(urlString);
            // OPTION_CONNECT_DIRECT skips the proxy; otherwise traffic goes through an HTTP proxy
            // at the routed proxy's authority and port, the same authority openPath put in the
            // URL.
            if (NumberUtils.hasFlag(options, OPTION_CONNECT_DIRECT)) {
                conn = (HttpURLConnection) url.openConnection();
            } else {
                HostPort hostPort = proxyRouter.routedProxy;
                conn = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(hostPort.authority, hostPort.port)));
            }

            // Stored before the headers are set because isChannelsDisabled reads this field, not
            // the options argument.
            this.flags = options;
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestProperty("X-Opera-Id", clientId);
            conn.setRequestProperty("X-Op", operaOp);
            conn.setRequestProperty("X-Opera-Operator", carrier.name().toLowerCase(Locale.ROOT));
            // operaHost is volatile and may be changed by another instance, so it is read once; no
            // host header is sent before some response has reported a host.
            String host = operaHost;
            if (host != null) {
                conn.setRequestProperty("X-Opera-Host", host);
            }

            if (!isChannelsDisabled()) {
                conn.setRequestProperty("X-Opera-Channels", channels);
            }

            if (NumberUtils.hasFlag(options, OPTION_HEADERS_ONLY) && !StringUtils.isEmpty("null")) {
                conn.setRequestProperty("X-Ob", "null");
            }

            List<String> info = new ArrayList<String>();
            if (NumberUtils.hasFlag(flags, OPTION_INSPECT)) {
                info.add("t=?");
            }

            String infoString = info.isEmpty() ? null : TextUtils.join(", ", info);
            if (infoString != null) {
                conn.setRequestProperty("X-Opera-Info", infoString);
            }

            try {
                conn.setRequestProperty("Connection", "close");
            } catch (Exception e) {
                // Ignore
            }

            // Optional "nullString" field formatted as
            // header name value pairs separated by '|'
            String nullString = CommonStrings.nullString;
            if (nullString != null) {
                String[] tuples = nullString.split("\\|");
                for (String tuple : tuples) {
                    // Entries without a colon are skipped; the split is at the first colon and
                    // both sides are trimmed, so "A: b:c" sends header A with value "b:c".
                    int colon = tuple.indexOf(':');
                    if (colon < 0) {
                        continue;
                    }

                    String name = tuple.substring(0, colon).trim();
                    String value = tuple.substring(colon + 1).trim();
                    // Setting a name again replaces the earlier value, so these entries override
                    // the built-in headers above.
                    conn.setRequestProperty(name, value);
                }
            }

            if (headers != null) {
                for (String key : headers.keySet()) {
                    // Null or empty values are skipped, so a caller cannot blank a header;
                    // non-empty caller values override every header set earlier.
                    if (!TextUtils.isEmpty(headers.get(key))) {
                        conn.setRequestProperty(key, headers.get(key));
                    }
                }
            }

            connection = conn;
            conn = null;
        } finally {
            StreamUtils.closeQuietly(conn);
            StreamUtils.closeAll(new Closeable[]{null});
        }
    }

    public final void get(String pathAndQuery) throws IOException {
        getWithFlags(pathAndQuery, 0);
    }

    public final void getWithFlags(String pathAndQuery, int options) throws IOException {
        CoreSettings.ensureLoaded();
        requestByOperator(pathAndQuery, options, DeviceInfo.resolveSlotCarrierType(CoreSettings.getSlot()));
    }

    public final void requestByOperator(String pathAndQuery, int options, Carrier carrier) throws IOException {
        openPath(pathAndQuery, options, null, carrier);
    }

    /**
     * Always sends OPTION_NO_CHANNELS, so these requests carry no X-Opera-Channels header and
     * hasChannels stays false for them.
     */
    public final void getWithHeaders(String pathAndQuery,
            Map<String, String> headers) throws IOException {
        CoreSettings.ensureLoaded();
        openPath(pathAndQuery, OPTION_NO_CHANNELS, headers,
                DeviceInfo.resolveSlotCarrierType(CoreSettings.getSlot()));
    }

    private void openPath(String pathAndQuery, int options,
            Map<String, String> headers, Carrier carrier) throws IOException {
        String path;
        if (pathAndQuery == null) {
            path = "";
        } else {
            path = pathAndQuery.trim();
            if (!path.isEmpty() && path.charAt(0) != '/') {
                path = "/" + path;
            }
        }

        String urlString = "http://" + proxyRouter.routedProxy.authority + path;
        openConnection(urlString, options, headers, carrier);
    }

    /**
     * Returns -1 when no connection is open. The first call after opening copies X-Opera-Host into
     * the shared operaHost and parses X-Opera-Ratio into the shared ratio, also saving it through
     * UserSettings.setXor. A ratio that does not parse is ignored and the old value stays.
     */
    public final int getResponseCode() throws IOException {
        assert(connection != null);
        int statusCode = -1;
        if (connection != null) {
            statusCode = connection.getResponseCode();
            if (!headersRead) {
                headersRead = true;
                setOperaHost(connection.getHeaderField("X-Opera-Host"));

                String ratioField = connection.getHeaderField("X-Opera-Ratio");
                if (ratioField != null && !ratioField.trim().isEmpty()) {
                    try {
                        ratio = Float.valueOf(ratioField);
                        UserSettings.getInstance().setXor(ratio);
                    } catch (Exception e) {
                        // Ignore: field not in expected format
                    }
                }
            }
        }
        return statusCode;
    }

    /**
     * 200 is returned. A 503 becomes ServerBusyException when X-Opera-Info contains "e=3", else
     * ServerOverloadException when it contains "e=5", else ServerHttpException. Any other code,
     * including -1 with no connection, throws ServerHttpException; a 503 with info "e=5, x=1"
     * throws ServerOverloadException.
     */
    public final int checkResponseCode() throws IOException {
        int statusCode = getResponseCode();
        if (statusCode == 503) {
            String info = connection != null
                    ? connection.getHeaderField("X-Opera-Info") : null;
            if (info == null) {
                throw new ServerHttpException(statusCode);
            }

            if (info.contains("e=3")) {
                throw new ServerBusyException();
            }

            if (info.contains("e=5")) {
                throw new ServerOverloadException();
            }

            throw new ServerHttpException(statusCode);
        } else if (statusCode != 200) {
            throw new ServerHttpException(statusCode);
        }
        return statusCode;
    }

    public final HttpURLConnection getConnection() {
        assert(connection != null);
        return connection;
    }

    /**
     * True only when headers were read, channels were enabled for this request, and the response's
     * X-Opera-Channels is non-empty and pass related. headersRead is true only while a connection
     * is open, so connection is not null here.
     */
    public final boolean hasChannels() {
        boolean hasPasses = false;
        if (headersRead && !isChannelsDisabled()) {
            String channels = connection.getHeaderField("X-Opera-Channels");
            if (!StringUtils.isEmpty(channels) && PassManager.isPassRelated(channels)) {
                hasPasses = true;
            }
        }
        return hasPasses;
    }

    public final String getInfo() {
        return getHeader("X-Opera-Info");
    }

    public final String getChannels() {
        return getHeader("X-Opera-Channels");
    }

    /**
     * Resetting headersRead and flags gives the next request fresh state; with nothing open it
     * does nothing.
     */
    public final void close() {
        if (connection != null) {
            StreamUtils.closeQuietly(connection);
            connection = null;
            headersRead = false;
            flags = 0;
        }
    }

    private boolean isChannelsDisabled() {
        return NumberUtils.hasFlag(flags, OPTION_NO_CHANNELS) || StringUtils.isEmpty(channels);
    }

    public final String getHeader(String name) {
        return connection != null && headersRead ? connection.getHeaderField(name) : null;
    }

    /**
     * Null or blank values are ignored, so a response without the header keeps the previous host;
     * a non-blank value is stored untrimmed.
     */
    public static void setOperaHost(String host) {
        if (host != null && !host.trim().isEmpty()) {
            operaHost = host;
        }
    }

    public static String getOperaHost() {
        return operaHost;
    }

    public static float getRatio() {
        return ratio;
    }

    private HttpURLConnection connection;

    private final String clientId;

    private final String channels;

    private int flags;

    private boolean headersRead;

    private final String operaOp;

    private final ProxyRouter proxyRouter;

    /**
     * Holds a string which is volatile.
     */
    private static volatile String operaHost;

    /**
     * Holds a float which is volatile.
     */
    private static volatile float ratio = UserSettings.getInstance().getXor();
}
