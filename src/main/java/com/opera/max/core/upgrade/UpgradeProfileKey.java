package com.opera.max.core.upgrade;

/**
 * Constant names are the JSON keys that UpdateProfileEntity reads from the upgrade profile.
 */
enum UpgradeProfileKey {

    description,
    notification,
    updateTitle,
    showCancel,
    allowUpgrade,
    pingInterval,
    url,
    versionCode,
    apkMd5
}
