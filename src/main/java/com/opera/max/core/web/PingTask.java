/*
 * Checks the VPN proxy in the background by requesting /ping through it and reschedules itself
 * from the result. doInBackground returns the HTTP status, or 0 on any failure, and onPostExecute
 * runs on the main thread: a 200 ends the cycle, clears the scheduler's pending flag and turns off
 * two settings, while other codes post checkRunnable again after a delay.
 */
package com.opera.max.core.web;

import android.os.AsyncTask;

import com.opera.max.core.AppSettings;
import com.opera.max.core.SettingKey;
import com.opera.max.core.util.StreamUtils;
import com.opera.max.core.vpn.VpnSettings;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

final class PingTask extends AsyncTask {
    final ProxyPingScheduler owner;

    PingTask(ProxyPingScheduler proxyPingScheduler) {
        this.owner = proxyPingScheduler;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return pingProxy();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A 503 retries after 86400000 ms, one day; every other code, including 0 from a failure,
        // retries after 3600000 ms, one hour. pending stays true on retries, so scheduleCheck adds
        // nothing meanwhile.
        switch (((Integer) result).intValue()) {
            case 200:
                ProxyPingScheduler proxyPingScheduler = this.owner;
                proxyPingScheduler.pending = false;
                // Removes any retry still queued, so no further ping follows the success.
                proxyPingScheduler.handler.removeCallbacks(proxyPingScheduler.checkRunnable);
                AppSettings.getInstance().setSetting(SettingKey.VPN_DIRECT_MODE, false);
                AppSettings.getInstance().setSetting(SettingKey.PERIODIC_GEOIP_CHECK_ENABLED, false);
                return;
            case 503:
                this.owner.handler.postDelayed(this.owner.checkRunnable, 86400000);
                return;
            default:
                this.owner.handler.postDelayed(this.owner.checkRunnable, 3600000);
                return;
        }
    }
    private static Integer pingProxy() {
        HttpURLConnection proxyConn = null;
        Integer responseCode = 0;
        VpnSettings vpnSettings = VpnSettings.getInstance();
        // With no VpnSettings there is nothing to ping, and the 0 returned leads to the hourly
        // retry.
        if (vpnSettings == null) {
            return responseCode;
        }
        try {
            String proxyHost = vpnSettings.cluster.getHost();
            int proxyPort = vpnSettings.cluster.getPort();
            // The URL host and the proxy address are the same cluster host, so the request goes to
            // the proxy itself on its port.
            URL url = new URL("http://" + proxyHost + "/ping");
            proxyConn = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
            proxyConn.setRequestMethod("GET");
            // getResponseCode performs the request; any exception leaves the code at 0.
            responseCode = Integer.valueOf(proxyConn.getResponseCode());
        } catch (Exception e) {
        } finally {
            // Runs after failures too, so the connection is released on every path.
            StreamUtils.closeQuietly(proxyConn);
        }
        return responseCode;
    }
}
