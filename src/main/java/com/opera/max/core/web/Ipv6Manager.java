/*
 * Decides whether IPv6 handling is enabled, as not muted and active and on a supported network,
 * and tells registered notifiers when that value flips. active follows a DelayedStateMachine that
 * setListening starts and stops, with this object set as its listener; muted comes from shared
 * preferences and available from the network seen at construction. Notifications go out only when
 * isEnabled changes, through Ipv6NotifierList.
 */
package com.opera.max.core.web;

import android.content.Context;
import android.net.NetworkInfo;

import com.opera.max.core.util.DelayedStateMachine;
import com.opera.max.core.util.StateListener;
import com.opera.max.core.vpn.NetworkMonitor;

public final class Ipv6Manager implements StateListener {
    public static Ipv6Manager instance;
    public final Ipv6NotifierList notifierList;
    private boolean active;
    public boolean muted;
    public final Context context;
    private final DelayedStateMachine networkListeners;
    boolean available;

    private Ipv6Manager(Context context) {
        this.networkListeners = new DelayedStateMachine();
        this.notifierList = new Ipv6NotifierList(this);
        this.context = context.getApplicationContext();
        this.networkListeners.setListener(this);
        // The mute flag defaults to false when nothing is stored.
        this.muted = this.context.getSharedPreferences("com.opera.max.ipv6.manager", 0).getBoolean("mute", false);
        // Sampled once here; this class never updates it afterwards.
        this.available = isSupportedNetwork(ConnectivityReceiver.getInstance().getCurrentNetworkInfo());
    }

    /**
     * Lazily creates the singleton; the context is used only on the first call, and later calls
     * return the existing instance whatever they pass.
     */
    public static Ipv6Manager getInstance(Context context) {
        if (instance == null) {
            instance = new Ipv6Manager(context);
        }
        return instance;
    }

    public final void setListening(boolean listen) {
        if (listen) {
            this.networkListeners.start();
        } else {
            this.networkListeners.stop();
        }
    }

    @Override
    public final void onStarted() {
        // Compares before and after, so a start while muted or off a supported network sends
        // nothing.
        boolean wasEnabled = isEnabled();
        this.active = true;
        if (isEnabled() != wasEnabled) {
            this.notifierList.notifyListeners();
        }
    }

    @Override
    public final void onStopped() {
        boolean wasEnabled = isEnabled();
        this.active = false;
        if (isEnabled() != wasEnabled) {
            this.notifierList.notifyListeners();
        }
    }

    public final boolean isEnabled() {
        return (!this.muted) && this.active && this.available;
    }

    static boolean isSupportedNetwork(NetworkInfo networkInfo) {
        // A null NetworkInfo counts as unsupported.
        return networkInfo != null && NetworkMonitor.isMobileType(networkInfo.getType());
    }

}
