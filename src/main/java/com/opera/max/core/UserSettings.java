/*
 * Keeps user settings as a lazily created singleton over the private "user_settings" preferences,
 * with defaults built in createDefaults. Most accessors read and write one key through the typed
 * PreferenceStore methods, so every change notifies observers. The notification mode and silent
 * flag are kept only in memory and are lost when the process ends.
 * ApplicationEnvironment.initialize uses the version code and version name methods to detect first
 * runs and upgrades. Several static helpers convert between CompressionLevel values and the stored
 * image quality index.
 */
package com.opera.max.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.TimeOfDay;

public final class UserSettings extends PreferenceStore {
    private static UserSettings instance = null;
    /**
     * These two fields are not persisted and start at NONE and false in every process.
     */
    private NotificationMode notificationMode = NotificationMode.NONE;
    private boolean silentFlag = false;
    /**
     * This is static so that it already has a value when the superclass constructor calls
     * createDefaults.
     */
    private static final int defaultAutoQueryMode = PackageQueryMode.DISABLE.ordinal();

    @Override
    protected final SharedPreferences getPreferences() {
        return ApplicationEnvironment.getAppContext().getSharedPreferences("user_settings",
                Context.MODE_PRIVATE);
    }

    @Override
    protected final Bundle createDefaults() {
        Bundle bundle = new Bundle();
        bundle.putInt("monthly_flow_package", 280);
        bundle.putInt("extra_flow_package", -1);
        bundle.putInt("region", 0);
        bundle.putInt("operator", 0);
        bundle.putInt("monthly_flow_consumption_prompt", 80);
        bundle.putInt("daily_flow_consumption_prompt", 12);
        bundle.putInt("auto_turn_off_network", 1);
        bundle.putLong("update_time_stamp", 0);
        bundle.putInt("user_guide_version", 0);
        bundle.putInt("show_notification", 1);
        bundle.putInt("HIDE_NOTIFICATION_AFTER_SAVING_OFF", 0);
        bundle.putInt("RUN_SILENTLY", 1);
        bundle.putInt("SLEEP_MODE_ENABLED", 0);
        bundle.putString("SLEEP_MODE_START_TIME", "23:00");
        bundle.putString("SLEEP_MODE_END_TIME", "7:00");
        bundle.putString("TRAFFIC_IDLE_START_TIME", "23:00");
        bundle.putString("TRAFFIC_IDLE_END_TIME", "7:00");
        bundle.putInt("SLEEP_MODE_DENY_ALL", 1);
        bundle.putInt("SLEEP_MODE_NOTIFICATION_ENABLED", 1);
        bundle.putLong("FIRST_LAUNCH_TIME", 0);
        // -1 means no version code has been saved yet; isVersionChanged treats it as no change.
        bundle.putInt("VERSION_CODE", -1);
        bundle.putString("VERSION_NAME", "");
        bundle.putInt("IS_FIRST_RUN", 1);
        // An image quality index of 2 maps to NORMAL through compressionLevelAt: values()[4 - 2].
        bundle.putInt("IMAGE_QUALITY", 2);
        bundle.putInt("VIDEO_QUALITY", 0);
        bundle.putInt("IMAGE_QUALITY_SET_BY_USER", 0);
        bundle.putInt("need_check_apn", 1);
        bundle.putInt("show_screenlock_notification", 1);
        bundle.putString("IMSI", "");
        bundle.putInt("ONLINE_CONFIGURATION_ENABLED", 1);
        bundle.putLong("LAST_LAUNCH_TIME", 0);
        bundle.putInt("AUTO_RESTART_TIMES", 0);
        // VPN is the first constant, so the default stored value is 0.
        bundle.putInt("USER_TUN_MODE", TunMode.VPN.ordinal());
        bundle.putInt("NEED_RESTART_TUNMAN", 0);
        bundle.putInt("PROFILE_TURBO_TIME", 0);
        bundle.putInt("IS_ROOTED", 0);
        bundle.putInt("TRAFFIC_ALERT_THRESHOLD", 10);
        bundle.putInt("TRAFFIC_ALERT_NOTIFICATION_ENABLED", 1);
        bundle.putInt("show_freewifi_notification", 0);
        bundle.putInt("PACKAGE_AUTO_QUERY_MODE", defaultAutoQueryMode);
        bundle.putInt("IDLE_TRAFFIC_SCENE_ANIM_SHOWN", 0);
        bundle.putLong("IP_LAST_UPDATE_TIME", 0);
        bundle.putInt("IP_UPDATE_INTERVAL", 60);
        bundle.putInt("IP_UPDATE_ENABLE", 0);
        bundle.putInt("NOTI_FIRST_ACHIEV", 1);
        bundle.putLong("fb_check", 0);
        bundle.putInt("mndp", 1);
        bundle.putInt("mnd_enable", 0);
        bundle.putFloat("xor", 1.0f);
        bundle.putInt("savings_button_on", 0);
        return bundle;
    }

    private UserSettings() {
    }

    public static UserSettings getInstance() {
        if (instance == null) {
            // Creating the instance runs the PreferenceStore constructor, which needs
            // ApplicationEnvironment's context to be set already.
            instance = new UserSettings();
        }
        return instance;
    }

    public final void setNotificationMode(NotificationMode mode) {
        notificationMode = mode;
    }

    public final NotificationMode getNotificationMode() {
        return notificationMode;
    }

    public final void setSilent(boolean silent) {
        silentFlag = silent;
    }

    public final TimeOfDay getTrafficIdleStartTime() {
        // Midnight is passed to TimeOfDay.parse as its fallback value.
        return TimeOfDay.parse(getString("TRAFFIC_IDLE_START_TIME"), new TimeOfDay(0, 0));
    }

    public final void setXor(float f) {
        float xor = getXor();
        // PreferenceStore has no putFloat, so the value is written directly here. Observers are
        // notified unless the old and new values differ by less than 1e-6. A NaN value always
        // counts as a change.
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putFloat("xor", f);
        edit.apply();
        if (!(Math.abs(f - xor) < 1.0E-6f)) {
            super.notifyChanged("xor");
        }
    }

    public final float getXor() {
        return getFloat("xor");
    }

    public final TimeOfDay getTrafficIdleEndTime() {
        return TimeOfDay.parse(getString("TRAFFIC_IDLE_END_TIME"), new TimeOfDay(0, 0));
    }

    public final void setTrafficIdleStartTime(TimeOfDay timeOfDay) {
        putString("TRAFFIC_IDLE_START_TIME", timeOfDay.toString());
    }

    public final void setTrafficIdleEndTime(TimeOfDay timeOfDay) {
        putString("TRAFFIC_IDLE_END_TIME", timeOfDay.toString());
    }

    public final boolean isRunSilently() {
        // Any one of three sources makes this true. RUN_SILENTLY defaults to 1, so the result is
        // true unless that key is cleared.
        return this.silentFlag || this.notificationMode == NotificationMode.SILENTLY
                || getBool("RUN_SILENTLY");
    }

    public final boolean shouldShowNotification() {
        // The notification shows when show_notification is on and either VPN direct mode is off or
        // the hide-after-saving-off flag is clear.
        return getBool("show_notification")
                && (!AppSettings.getInstance().getSetting(
                        SettingKey.VPN_DIRECT_MODE) || !getBool("HIDE_NOTIFICATION_AFTER_SAVING_OFF"));
    }

    public final void setShowNotification(boolean bool) {
        putBool("show_notification", bool);
        // Turning notifications on also clears the hide-after-saving-off flag, so the next
        // shouldShowNotification call is not blocked by it.
        if (bool) {
            putBool("HIDE_NOTIFICATION_AFTER_SAVING_OFF", false);
        }
    }

    public final boolean needCheckApn() {
        return getBool("need_check_apn");
    }

    public final boolean isUserGuideOutdated() {
        // A stored guide version below 3, including the default 0, counts as outdated.
        // markUserGuideShown writes 3.
        return 3 > getInt("user_guide_version");
    }

    public final void markUserGuideShown() {
        putInt("user_guide_version", 3);
    }

    public final void recordFirstLaunch() {
        putLong("FIRST_LAUNCH_TIME", System.currentTimeMillis());
    }

    public final long getFirstLaunchTime() {
        return getLong("FIRST_LAUNCH_TIME");
    }

    public final void markNotFirstRun() {
        putBool("IS_FIRST_RUN", false);
    }

    public final boolean isFirstRun() {
        return getBool("IS_FIRST_RUN");
    }

    public final long getFbCheck() {
        return getLong("fb_check");
    }

    public final void setFbCheck(long j) {
        putLong("fb_check", j);
    }

    public final boolean isVersionChanged() {
        int i = getInt("VERSION_CODE");
        // For example, a stored 12 with a current code of 13 is a change, while the unsaved -1
        // never is.
        return i != -1 && i != DeviceInfo.getVersionCode();
    }

    public final void saveVersionCode() {
        putInt("VERSION_CODE", DeviceInfo.getVersionCode());
    }

    public final boolean isVersionNameChanged() {
        String string = getString("VERSION_NAME");
        // An empty stored name means nothing has been saved yet, so it never counts as a change.
        return !TextUtils.isEmpty(string) && !TextUtils.equals(string, DeviceInfo.getVersionName());
    }

    public final void saveVersionName() {
        putString("VERSION_NAME", DeviceInfo.getVersionName());
    }

    public static int getCompressionIndex(CompressionLevel compressionLevel) {
        // This maps HIGH to 1, NORMAL to 2, LOW to 3 and NO_COMPRESS to 4, so a higher index means
        // less compression.
        return CompressionLevel.values().length - compressionLevel.ordinal();
    }

    public static int clampCompressionIndex(int i) {
        // The input is clamped to the ordinal range 0 to 3 and then converted to an index. For
        // example, 7 becomes HIGH and gives 1, while -2 becomes NO_COMPRESS and gives 4.
        if (i < 0) {
            i = 0;
        } else if (i >= CompressionLevel.values().length) {
            i = CompressionLevel.values().length - 1;
        }
        return getCompressionIndex(CompressionLevel.values()[i]);
    }

    public static CompressionLevel compressionLevelAt(int i) {
        // This is the inverse of getCompressionIndex, and it clamps the index to the range 1 to 4.
        // For example, 0 becomes 1 and gives HIGH, and 9 becomes 4 and gives NO_COMPRESS.
        if (i <= 0) {
            i = 1;
        } else if (i > CompressionLevel.values().length) {
            i = CompressionLevel.values().length;
        }
        return CompressionLevel.values()[CompressionLevel.values().length - i];
    }

    public final int getImageQualityOrdinal() {
        return compressionLevelAt(getInt("IMAGE_QUALITY")).ordinal();
    }

    public final int getImageQualityIndex() {
        return getInt("IMAGE_QUALITY");
    }

    public final void setImageQuality(int i) {
        // Setting the current value again changes nothing. The first real change also records that
        // the user chose the quality.
        if (i != getInt("IMAGE_QUALITY")) {
            if (!getBool("IMAGE_QUALITY_SET_BY_USER")) {
                putBool("IMAGE_QUALITY_SET_BY_USER", true);
            }
            putInt("IMAGE_QUALITY", i);
        }
    }

    public final void setImsi(String imsi) {
        putString("IMSI", imsi);
    }

    public final String getImsi() {
        return getString("IMSI");
    }

    public final int getVideoQuality() {
        return getInt("VIDEO_QUALITY");
    }

    public final void setVideoQuality(int i) {
        if (i != getInt("VIDEO_QUALITY")) {
            putInt("VIDEO_QUALITY", i);
        }
    }

    public final PackageQueryMode getPackageAutoQueryMode() {
        // The stored int is used directly as an ordinal. The default is DISABLE's ordinal, which
        // is 3.
        return PackageQueryMode.values()[getInt("PACKAGE_AUTO_QUERY_MODE")];
    }

    public final void setLastLaunchTime(long j) {
        putLong("LAST_LAUNCH_TIME", j);
    }

    public final long getLastLaunchTime() {
        return getLong("LAST_LAUNCH_TIME");
    }

    public final void incrementAutoRestartTimes() {
        // This is a read-then-write of the stored counter, so each call raises the count by one.
        putInt("AUTO_RESTART_TIMES", 1 + getInt("AUTO_RESTART_TIMES"));
    }

    public final void resetAutoRestartTimes() {
        putInt("AUTO_RESTART_TIMES", 0);
    }

    public final int getAutoRestartTimes() {
        return getInt("AUTO_RESTART_TIMES");
    }

    public final void setTunMode(TunMode mode) {
        putInt("USER_TUN_MODE", mode.ordinal());

    }

    public final TunMode getTunMode() {
        int tunMode = this.getInt("USER_TUN_MODE");
        // A stored ordinal outside the range of TunMode, such as 5, is overwritten with VPN in the
        // preferences, and VPN is returned.
        if (tunMode < 0 || tunMode >= TunMode.values().length) {
            setTunMode(TunMode.VPN);
            tunMode = TunMode.VPN.ordinal();
        }
        return TunMode.values()[tunMode];
    }

    public final boolean needRestartTunman() {
        return getBool("NEED_RESTART_TUNMAN");
    }

    public final void setNeedRestartTunman(boolean flag) {
        putBool("NEED_RESTART_TUNMAN", flag);
    }

    public final boolean isRooted() {
        return getBool("IS_ROOTED");
    }

    public final void setRooted(boolean is) {
        putBool("IS_ROOTED", is);
    }

    public final void setIpLastUpdateTime(long value) {
        putLong("IP_LAST_UPDATE_TIME", value);
    }

    public final long getIpLastUpdateTime() {
        return getLong("IP_LAST_UPDATE_TIME");
    }

    public final void setIpUpdateInterval(int value) {
        putInt("IP_UPDATE_INTERVAL", value);
    }

    public final long getIpUpdateInterval() {
        // The stored int, which defaults to 60, is widened to long on return.
        return getInt("IP_UPDATE_INTERVAL");
    }

    public final void setIpUpdateEnabled(boolean value) {
        putBool("IP_UPDATE_ENABLE", value);
    }

    public final boolean isIpUpdateEnabled() {
        return getBool("IP_UPDATE_ENABLE");
    }

    public final void setMndp(boolean value) {
        putBool("mndp", value);
    }

    public final boolean isMndp() {
        return getBool("mndp");
    }

    public final void setMndEnabled(boolean value) {
        putBool("mnd_enable", value);
    }

    public final boolean isMndEnabled() {
        return getBool("mnd_enable");
    }

    public final boolean isSavingsButtonOn() {
        return getBool("savings_button_on");
    }

    public final void setSavingsButtonOn(boolean on) {
        putBool("savings_button_on", on);
    }
}
