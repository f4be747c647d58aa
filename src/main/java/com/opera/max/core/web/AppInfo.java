package com.opera.max.core.web;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An app of the usage data: one installed (or once installed) package, or the group of packages
 * that share one uid. Its id is its uid, the key usage is recorded under.
 */
public final class AppInfo {
    private final int uid;
    private final String packageName;
    private final String label;
    private final boolean system;
    private final boolean removed;
    private final List<String> packageNames;
    /** The group of a package that shares its uid with others; null otherwise. */
    public AppInfo parent;

    AppInfo(int uid, String packageName, String label, boolean system, boolean removed, List<String> packageNames) {
        this.uid = uid;
        this.packageName = packageName;
        this.label = label;
        this.system = system;
        this.removed = removed;
        this.packageNames = packageNames;
    }

    static AppInfo of(CacheEntry entry) {
        return new AppInfo(entry.getCount(), entry.getPackageName(), entry.getLabel(), entry.isActive(),
                entry.isStopped(), Collections.singletonList(entry.getPackageName()));
    }

    /**
     * A group takes the uid its packages share; null for a group without packages.
     */
    static AppInfo of(WebAppGroup group) {
        List<CacheEntry> sessions = group.getSessions();
        if (sessions.isEmpty()) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (CacheEntry session : sessions) {
            if (!session.isStopped()) {
                names.add(session.getPackageName());
            }
        }
        return new AppInfo(sessions.get(0).getCount(), group.getPackageName(), group.getLabel(), false,
                group.allSessionsStopped(), names);
    }

    public final int getId() {
        return uid;
    }

    public final int getAppId() {
        return uid;
    }

    public final int getUid() {
        return uid;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getName() {
        return packageName;
    }

    public final String getAppPackage() {
        return packageName;
    }

    public final String getLabel() {
        return label;
    }

    public final String getProductName() {
        return label;
    }

    /** The installed packages: a group's members, or the package itself. */
    public final List<String> getPackageNames() {
        return packageNames;
    }

    public final boolean isSystem() {
        return system;
    }

    public final boolean isShared() {
        return parent != null;
    }

    public final AppInfo getSharedParent() {
        return parent;
    }

    public final AppInfo getParent() {
        return parent;
    }

    public final boolean isInstalled() {
        return !removed;
    }

    public final boolean isEnabled() {
        return !removed;
    }

    public final boolean isRemoved() {
        return removed;
    }

    public final boolean isUninstalled() {
        return removed;
    }

    /** A package marked uninstalled whose traffic shows it is there again. */
    public final boolean needsReload() {
        return removed;
    }

    /** Looks the package up again in the background. */
    public final void reload() {
        ApplicationManager manager = ApplicationManager.getInstance();
        boolean idle;
        synchronized (manager.pendingPackages) {
            idle = manager.pendingPackages.isEmpty();
            manager.pendingPackages.add(packageName);
        }
        if (idle) {
            manager.executor.submit(manager.updateTask);
        }
    }

    /** Blocked on the network in use. */
    public final boolean isBlocked() {
        return ApplicationManager.getInstance().getCurrentTracker().isBlockedUid(uid);
    }

    public final boolean isBlocked(NetworkType2 type) {
        return ApplicationManager.getInstance().getTracker(type).isBlockedUid(uid);
    }

    public final void setBlocked(boolean blocked, NetworkType2 type) {
        ApplicationManager.getInstance().updateBlocking(Collections.singleton(this), blocked, type);
    }

    public final boolean isNetworkAllowed(NetworkType2 type) {
        return !isBlocked(type);
    }

    public final void setNetworkAllowed(boolean allowed, NetworkType2 type) {
        setBlocked(!allowed, type);
    }

    /** Blocked for good, or released from it. */
    public final void setPermanentBlock(boolean blocked, NetworkType2 type) {
        setBlocked(blocked, type);
    }

    public final void setBlockForever(NetworkType2 type) {
        setPermanentBlock(true, type);
    }
}
