/*
 * Stores the package names and turns them into uids through AppRulesManager.uidsOf each time the
 * list changes or a runtime attaches, sending them as excluded uids. The list outlives detach, so
 * a later attach applies it again.
 */
package com.opera.max.core.web;

import android.content.Context;

import com.opera.max.core.interop.vpn.VpnControl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Apps whose traffic the online configuration sends directly, not through the proxy: the VPN
 * runtime gets their uids as excluded ones.
 */
public final class DirectedAppsManager {
    private static DirectedAppsManager instance;
    private final List<String> packages = new ArrayList<String>();
    private VpnControl runtime;

    public static synchronized DirectedAppsManager getInstance() {
        if (instance == null) {
            instance = new DirectedAppsManager();
        }
        return instance;
    }

    public final void attach(Context context, VpnControl runtime) {
        this.runtime = runtime;
        apply();
    }

    public final void detach() {
        runtime = null;
    }

    public final void setDirectedApps(Collection<String> packageNames) {
        packages.clear();
        // A null collection just empties the list, so the runtime then gets an empty array.
        if (packageNames != null) {
            packages.addAll(packageNames);
        }
        apply();
    }

    private void apply() {
        // Without a runtime the names are only stored, and attach applies them later.
        if (runtime != null) {
            runtime.setExcludedUids(AppRulesManager.uidsOf(packages));
        }
    }
}
