/*
 * Each constructor call takes the next number from a class-wide counter, stamps the wall-clock
 * time, and indexes ApplicationManager's groups and cache entries once; the maps are filled only
 * there. Groups are indexed first so each grouped entry can find its parent by uid. Lookups by uid
 * or by name may climb to that parent and then pass through visible, which drops apps that aren't
 * installed unless KIND_WITH_REMOVED is set.
 */
package com.opera.max.core.web;

import android.util.SparseArray;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A snapshot of ApplicationManager's packages and shared-uid groups, made whole on each change.
 * A kind picks which apps a lookup sees: bit 1 also finds uninstalled apps, bit 2 answers a
 * package that shares its uid with its group.
 */
public final class NetworkState2 {
    public static final int KIND_WITH_REMOVED = 1;
    public static final int KIND_GROUPED = 2;

    /**
     * Shared by all instances and raised under the class lock, so versions start at 1 and grow by
     * one per snapshot.
     */
    private static long lastVersion;

    private final long version;
    private final long timestamp;
    private final Map<String, AppInfo> packages = new HashMap<String, AppInfo>();
    private final Map<String, AppInfo> sharedPackages = new HashMap<String, AppInfo>();
    private final Map<String, AppInfo> userApps = new HashMap<String, AppInfo>();
    private final Map<String, AppInfo> systemApps = new HashMap<String, AppInfo>();
    private final SparseArray<AppInfo> byUid = new SparseArray<AppInfo>();
    private final SparseArray<AppInfo> groupsByUid = new SparseArray<AppInfo>();
    private final AppInfo ownApp;

    public NetworkState2(ApplicationManager manager) {
        synchronized (NetworkState2.class) {
            version = ++lastVersion;
        }
        timestamp = System.currentTimeMillis();
        for (WebAppGroup group : manager.groups.values()) {
            AppInfo app = AppInfo.of(group);
            if (app != null) {
                // A group for which AppInfo.of returns null goes into neither map.
                groupsByUid.put(app.getUid(), app);
                sharedPackages.put(app.getPackageName(), app);
            }
        }
        for (CacheEntry entry : manager.entries.values()) {
            AppInfo app = AppInfo.of(entry);
            // If no group was indexed for that uid, parent stays null and lookups answer the entry
            // itself.
            if (entry.getGroupKey() != null) {
                app.parent = groupsByUid.get(app.getUid());
            }
            packages.put(app.getPackageName(), app);
            (app.isSystem() ? systemApps : userApps).put(app.getPackageName(), app);
            AppInfo known = byUid.get(app.getUid());
            // The first app seen for a uid is kept unless it is removed and a later one isn't;
            // e.g. a removed entry followed by a present one on uid 10050 leaves the present one.
            if (known == null || (known.isRemoved() && !app.isRemoved())) {
                byUid.put(app.getUid(), app);
            }
        }
        // When the own package isn't among the entries, a stand-alone AppInfo is built from the
        // process uid with the own name as its only package.
        AppInfo own = packages.get(manager.getPackageName());
        ownApp = own != null ? own : new AppInfo(android.os.Process.myUid(), manager.getPackageName(), null, false,
                false, Collections.singletonList(manager.getPackageName()));
    }

    public final long getVersion() {
        return version;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    /** Packages by name. */
    public final Map<String, AppInfo> getPackages() {
        return packages;
    }

    /** Shared-uid groups by their package name. */
    public final Map<String, AppInfo> getSharedPackages() {
        return sharedPackages;
    }

    public final Map<String, AppInfo> getPrimaryApps() {
        return packages;
    }

    public final Map<String, AppInfo> getSecondaryApps() {
        return sharedPackages;
    }

    public final Map<String, AppInfo> getUserApps() {
        return userApps;
    }

    public final Map<String, AppInfo> getSystemApps() {
        return systemApps;
    }

    public final AppInfo getOwnApp() {
        return ownApp;
    }

    /** The app of the uid: its group when it has one, including uninstalled ones. */
    public final AppInfo getApp(int uid) {
        return getApp(uid, KIND_WITH_REMOVED | KIND_GROUPED);
    }

    public final AppInfo getApp(int uid, int kind) {
        AppInfo app = byUid.get(uid);
        // With KIND_GROUPED a uid whose app has a parent answers the group; without it the app
        // itself, which visible still drops if not installed and KIND_WITH_REMOVED is clear.
        if (app != null && (kind & KIND_GROUPED) != 0 && app.parent != null) {
            app = app.parent;
        }
        return visible(app, kind);
    }

    public final AppInfo getAppById(int id, int kind) {
        return getApp(id, kind);
    }

    public final AppInfo getAppOfKind(int uid, int kind) {
        return getApp(uid, kind);
    }

    public final AppInfo findByName(String packageName, int kind) {
        AppInfo app = packages.get(packageName);
        if (app != null && (kind & KIND_GROUPED) != 0 && app.parent != null) {
            app = app.parent;
        }
        return visible(app, kind);
    }

    /** One app a uid, as getApp(uid, kind) answers. */
    public final Set<AppInfo> getAppsOfType(int kind) {
        Set<AppInfo> apps = new HashSet<AppInfo>();
        // Without KIND_GROUPED every package is tested, so several packages on one uid all appear;
        // with it the walk goes over uids and takes whatever getApp answers for each.
        if ((kind & KIND_GROUPED) == 0) {
            for (AppInfo app : packages.values()) {
                if (visible(app, kind) != null) {
                    apps.add(app);
                }
            }
        } else {
            for (int i = 0; i < byUid.size(); i++) {
                AppInfo app = getApp(byUid.keyAt(i), kind);
                if (app != null) {
                    apps.add(app);
                }
            }
        }
        return apps;
    }

    public final Set<AppInfo> getAll() {
        return getAppsOfType(KIND_WITH_REMOVED | KIND_GROUPED);
    }

    private static AppInfo visible(AppInfo app, int kind) {
        // Installed apps always pass; any other app passes only when the kind has
        // KIND_WITH_REMOVED.
        return app != null && (app.isInstalled() || (kind & KIND_WITH_REMOVED) != 0) ? app : null;
    }
}
