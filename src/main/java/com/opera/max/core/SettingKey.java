/*
 * Names each boolean setting; every constant here has a case in both AppSettings.getSetting and
 * setSetting.
 */
package com.opera.max.core;

public enum SettingKey {
    SHOW_WIFI_TRAFFIC,
    VPN_DIRECT_MODE,
    TURBO_SERVICE_AVAILABLE,
    PERIODIC_GEOIP_CHECK_ENABLED,
    FIRST_RUN_EXPERIENCE_SHOWN,
    SHOW_NO_SAVING_APP,
    SHOW_ALL_USAGE,
    SHOW_SCREENLOCK_USAGE,
    VPN_DIRECT_MODE_ON_WIFI,
    INSTALLED_SHORTCUT,
    ENABLE_PASS,
}
