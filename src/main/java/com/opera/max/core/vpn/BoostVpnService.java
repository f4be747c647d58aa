package com.opera.max.core.vpn;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.opera.max.core.web.BlockedUids;

/**
 * The VPN service that VpnStateManager starts and stops: it runs one VpnRuntime, which joins the
 * native engine to the app's managers.
 */
public class BoostVpnService extends VpnService implements VpnHost {
    public static final String ACTION_START = "com.opera.max.vpn.START";
    public static final String ACTION_STOP = "com.opera.max.vpn.STOP";
    /** The local port the engine serves on. */
    static final int PORT = 8123;
    private VpnRuntime runtime;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            stopRuntime();
            stopSelf();
        } else if (runtime == null) {
            runtime = new VpnRuntime(this);
            runtime.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onRevoke() {
        stopRuntime();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        stopRuntime();
        super.onDestroy();
    }

    private void stopRuntime() {
        if (runtime != null) {
            VpnRuntime stopping = runtime;
            runtime = null;
            stopping.stop();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean isUidAllowed(int uid) {
        return !BlockedUids.isBlocked(uid);
    }

    @Override
    public boolean isProxyAllowed(String defaultIp, String secondaryIp) {
        return true;
    }

    /**
     * The engine ended: the service goes down with it.
     */
    @Override
    public void onRuntimeStopped() {
        stopRuntime();
        stopSelf();
    }

    @Override
    public int getPort() {
        return PORT;
    }
}
