/*
 * Keeps a static, lock-guarded copy of the blocked uids that isBlocked can answer from any thread.
 * attach reloads it from VpnInterop.getUids and hands the same array to the runtime; detach
 * empties it and drops the runtime.
 */
package com.opera.max.core.web;

import android.content.Context;

import com.opera.max.core.interop.vpn.VpnControl;
import com.opera.max.core.interop.vpn.VpnInterop;

import java.util.HashSet;
import java.util.Set;

/**
 * The uids of the apps blocked on the current network, handed to the VPN runtime while it runs.
 */
public final class BlockedUids {
    private static BlockedUids instance;
    /**
     * Static, so isBlocked works without an instance; every access holds this set's own monitor.
     */
    private static final Set<Integer> uids = new HashSet<Integer>();
    private VpnControl runtime;

    public static synchronized BlockedUids getInstance() {
        if (instance == null) {
            instance = new BlockedUids();
        }
        return instance;
    }

    public static boolean isBlocked(int uid) {
        synchronized (uids) {
            return uids.contains(uid);
        }
    }

    public final void attach(Context context, VpnControl runtime) {
        this.runtime = runtime;
        int[] blocked = VpnInterop.getUids();
        synchronized (uids) {
            // Cleared first so the set matches only the latest list instead of growing across
            // attaches.
            uids.clear();
            for (int uid : blocked) {
                uids.add(uid);
            }
        }
        runtime.setUids(blocked);
    }

    public final void detach() {
        runtime = null;
        synchronized (uids) {
            uids.clear();
        }
    }
}
