/*
 * Tracks the device's active network and tells one listener when it changes. The constructor reads
 * the current NetworkInfo, builds a NetworkSnapshot from it and registers with the shared
 * ConnectivityReceiver. Each onNetworkChanged replaces both activeNetwork and snapshot, then posts
 * the listener's NotifyTask. VpnRuntime reads activeNetwork and snapshot directly and unregisters
 * the monitor itself, using the initialized flag.
 */
package com.opera.max.core.vpn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.opera.max.core.web.ConnectivityReceiver;
import com.opera.max.core.web.NetworkListener;

public final class NetworkMonitor implements NetworkListener {
    private final String tag;
    private final ConnectivityManager connectivityManager;
    NetworkSnapshot snapshot;
    NetworkInfo activeNetwork;
    boolean initialized;
    private NotifyTask listenerHolder;

    public NetworkMonitor(Context context) {
        this.tag = "NetworkStateManager";
        this.connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
        this.activeNetwork = this.connectivityManager.getActiveNetworkInfo();
        this.snapshot = new NetworkSnapshot(this.activeNetwork);
        this.initialized = true;
        ConnectivityReceiver.getInstance().addListener(this);
    }

    /**
     * Cancels any pending task of the previous listener before replacing it; passing null only
     * detaches.
     */
    public final void setListener(NetworkChangeListener listener) {
        if (this.listenerHolder != null) {
            this.listenerHolder.cancel();
            this.listenerHolder = null;
        }
        if (listener != null) {
            this.listenerHolder = new NotifyTask(this, listener);
        }
    }

    /**
     * Values 0 and 6 match ConnectivityManager.TYPE_MOBILE and TYPE_WIMAX.
     */
    public static boolean isMobileType(int type) {
        return type == 0 || type == 6;
    }

    /**
     * Returns -1 when there is no active network.
     */
    public final int getNetworkType() {
        return this.activeNetwork != null ? this.activeNetwork.getType() : -1;
    }

    @Override
    public final void onNetworkChanged(NetworkInfo activeNetworkInfo) {
        // activeNetworkInfo may be null, which yields a disconnected snapshot and a network type
        // of -1.
        this.activeNetwork = activeNetworkInfo;
        this.snapshot = new NetworkSnapshot(this.activeNetwork);
        if (this.listenerHolder != null) {
            this.listenerHolder.post();
        }
    }
}
