/*
 * Immutable description of an app that AppInstallActivation waits for: the required package name,
 * the names shown in the install prompt, and appKey naming the download pass to activate first.
 */
package com.opera.max.core.update;

public final class AppInfo {
    public final String packageName;
    public final String appName;
    public final String extraInfo;
    public final String appKey;
    public final String label;

    public AppInfo(String packageName, String appName, String extraInfo, String appKey, String label) {
        assert packageName != null;
        this.packageName = packageName;
        this.appName = appName;
        this.extraInfo = extraInfo;
        this.appKey = appKey;
        this.label = label;
    }
}
