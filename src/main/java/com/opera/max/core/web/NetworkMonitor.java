/*
 * Each instance owns one preferences file named from the network type, with ".sleep" added in
 * sleep mode, and mirrors its "uids" string set in memory, loaded in the constructor.
 * applyBlocking and refresh change that set under the instance lock and write it back only on a
 * change, then call the listeners outside the lock on a copy of the list, so a listener may call
 * back into the monitor. The static helpers report the network now in use.
 */
package com.opera.max.core.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The uids blocked on one network type, in normal or in sleep mode, kept in preferences; its
 * listeners hear of each change.
 */
public final class NetworkMonitor {
    private final SharedPreferences prefs;
    private final Set<Integer> blocked = new HashSet<Integer>();
    private final List<NetworkStateListener> listeners = new ArrayList<NetworkStateListener>();

    public NetworkMonitor(Context context, NetworkType2 type, boolean sleepMode) {
        // For example WIFI in sleep mode gives the file "com.opera.max.blocking.wifi.sleep", so
        // each pair of type and mode keeps its own list.
        prefs = context.getSharedPreferences("com.opera.max.blocking." + type.name().toLowerCase()
                + (sleepMode ? ".sleep" : ""), Context.MODE_PRIVATE);
        load();
    }

    /** The network in use: WIFI on Wi-Fi, else MOBILE. */
    public static NetworkType2 getCurrentType() {
        // Anything but a Wi-Fi connection, including no network at all, counts as MOBILE.
        NetworkInfo info = ConnectivityReceiver.getInstance().getCurrentNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType2.WIFI : NetworkType2.MOBILE;
    }

    public static boolean isMobileType(int type) {
        return com.opera.max.core.vpn.NetworkMonitor.isMobileType(type);
    }

    public static NetworkType2 getNetworkType() {
        return getCurrentType();
    }

    public final synchronized void addListener(NetworkStateListener listener) {
        listeners.add(listener);
    }

    /** Blocking is in effect: some app is blocked. */
    public final synchronized boolean isEnabled() {
        return !blocked.isEmpty();
    }

    public final synchronized boolean isBlockedUid(int uid) {
        return blocked.contains(uid);
    }

    public final synchronized int[] getUids() {
        // The array follows HashSet iteration order, so callers can't rely on any ordering.
        int[] uids = new int[blocked.size()];
        int i = 0;
        for (int uid : blocked) {
            uids[i++] = uid;
        }
        return uids;
    }

    public final void applyBlocking(Set<Integer> uids, BlockState state) {
        boolean changed;
        synchronized (this) {
            // addAll and removeAll report whether the set changed, so blocking an already blocked
            // uid neither writes nor notifies.
            changed = state == BlockState.BLOCKED ? blocked.addAll(uids) : blocked.removeAll(uids);
            if (changed) {
                save();
            }
        }
        if (changed) {
            notifyListeners();
        }
    }

    /** Reads the stored set again; listeners hear only of a difference. */
    public final void refresh() {
        boolean changed;
        synchronized (this) {
            // The snapshot must be taken first because load empties and refills the same set in
            // place.
            Set<Integer> before = new HashSet<Integer>(blocked);
            load();
            changed = !before.equals(blocked);
        }
        if (changed) {
            notifyListeners();
        }
    }

    private void load() {
        blocked.clear();
        // A missing key yields an empty set; a stored entry that isn't a number makes
        // Integer.valueOf throw.
        for (String uid : prefs.getStringSet("uids", new HashSet<String>())) {
            blocked.add(Integer.valueOf(uid));
        }
    }

    private void save() {
        Set<String> uids = new HashSet<String>();
        for (int uid : blocked) {
            uids.add(String.valueOf(uid));
        }
        // apply writes asynchronously; the in-memory set is already current when this returns.
        prefs.edit().putStringSet("uids", uids).apply();
    }

    private void notifyListeners() {
        List<NetworkStateListener> copy;
        synchronized (this) {
            copy = new ArrayList<NetworkStateListener>(listeners);
        }
        for (NetworkStateListener listener : copy) {
            listener.onStateChanged();
        }
    }
}
