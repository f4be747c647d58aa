/*
 * Lazily creates one shared instance that, on attach, hands the VPN runtime the package list
 * ApplicationManager gives for the network type NetworkMonitor reports at that moment; detach does
 * nothing. Its static uidsOf is the name-to-uid conversion that the compress and directed app
 * managers also use.
 */
package com.opera.max.core.web;

import android.content.Context;

import com.opera.max.core.interop.vpn.VpnControl;
import com.opera.max.core.interop.vpn.VpnInterop;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Hands the VPN runtime the packages blocked on the current network.
 */
public final class AppRulesManager {
    private static AppRulesManager instance;

    /**
     * Synchronized so that two threads calling at once can't each create an instance.
     */
    public static synchronized AppRulesManager getInstance() {
        if (instance == null) {
            instance = new AppRulesManager();
        }
        return instance;
    }

    public final void attach(Context context, VpnControl runtime) {
        ApplicationManager manager = ApplicationManager.getInstance();
        runtime.addPackages(manager.getPackagesForNetwork(NetworkMonitor.getCurrentType()));
    }

    public final void detach() {
    }

    /**
     * The uids of the installed packages among the names; unknown ones are left out.
     */
    static int[] uidsOf(Collection<String> packageNames) {
        // A uid must be above zero to be kept, and a repeat is dropped, so two names sharing uid
        // 10050 give one entry; order is first-seen.
        List<Integer> found = new ArrayList<Integer>();
        for (String name : packageNames) {
            int uid = VpnInterop.getUidForPackage(name);
            if (uid > 0 && !found.contains(uid)) {
                found.add(uid);
            }
        }
        int[] uids = new int[found.size()];
        for (int i = 0; i < uids.length; i++) {
            uids[i] = found.get(i);
        }
        return uids;
    }
}
