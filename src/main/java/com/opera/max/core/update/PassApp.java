/*
 * Holds one app offered by a pass as public final fields, each set once by the constructor and
 * never changed afterwards.
 */
package com.opera.max.core.update;

import java.util.List;

/**
 * One app of a pass, as the pass's "appsInfo" entries describe it.
 */
public final class PassApp {
    public final String packageName;
    public final String name;
    public final String sign;
    public final String description;
    public final String downloadUrl;
    public final String version;
    public final int size;
    public final AppSizeStats icon;
    public final List<AppSizeStats> sizeStats;

    public PassApp(String packageName, String name, String sign, String description, String downloadUrl, String version,
            int size, AppSizeStats icon, List<AppSizeStats> screenshots) {
        this.packageName = packageName;
        this.name = name;
        this.sign = sign;
        this.description = description;
        this.downloadUrl = downloadUrl;
        this.version = version;
        this.size = size;
        this.icon = icon;
        // The constructor's screenshots list is stored as sizeStats, with the same element type as
        // icon; the reference is kept as passed, not copied.
        this.sizeStats = screenshots;
    }
}
