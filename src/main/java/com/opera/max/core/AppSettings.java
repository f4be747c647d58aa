/*
 * Keeps the app's boolean settings in memory and persists them to one private SharedPreferences
 * file. The constructor loads every value once, and getSetting reads only those cached fields.
 * setSetting changes a field, writes it through the shared editor, runs any side effects tied to
 * that key, and then tells the listener registry. The registry forwards each change to the main
 * thread. The single instance is created lazily by either getInstance overload, and the preference
 * wrapper fields read and write through the package-private get/put helpers.
 */
package com.opera.max.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.opera.max.core.analytics.ClusterLocator;
import com.opera.max.core.analytics.ClusterRefreshHandler;
import com.opera.max.core.analytics.StatAgentManager;
import com.opera.max.core.ping.PingInfoCollector;
import com.opera.max.core.util.AnalyticsEvent;
import com.opera.max.core.util.RunOnceTracker;
import com.opera.max.core.web.CarrierType;
import com.opera.max.core.web.ConnectivityReceiver;
import com.opera.max.core.web.ProxyPingScheduler;
import com.opera.max.core.web.VpnStateHandler;
import com.opera.max.core.web.VpnStateManager;

public class AppSettings {
    /**
     * Evaluated once at class load from the running platform's SDK level, so each flag is constant
     * for the life of the process.
     */
    public final static boolean  API_17_OR_LATER = Build.VERSION.SDK_INT >= 17;
    public final static boolean API_19_OR_LATER = Build.VERSION.SDK_INT >= 19;
    public final static boolean API_21_OR_LATER = Build.VERSION.SDK_INT >= 21;
    public final static boolean BELOW_API_21 = Build.VERSION.SDK_INT < 21;
    /**
     * True only on SDK 21 and 22, unlike API_21_OR_LATER, which also covers every later level.
     */
    public final static boolean API_21_OR_22 = Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22;

    private final static String SHARED_PREFERENCES_NAME = "com.opera.max.ui.config";
    private final static String SHOW_WIFI_TRAFFIC_KEY = "show.wifi.traffic";
    private final static String VPN_DIRECT_MODE_KEY = "vpn.direct.mode";
    private final static String VPN_DIRECT_MODE_WIFI_KEY = "vpn.direct.mode.wifi";
    private final static String VPN_USED_TO_NON_DIRECT_KEY = "vpn.used.to.non.direct";
    private final static String GEO_IP_CHECK_ENABLED_KEY = "geo.ip.check.enabled";
    private final static String FIRST_RUN_EXPERIENCE_SHOWN_KEY = "first.run.experience.shown";
    private final static String SHOW_NO_SAVING_APP_KEY = "show.no.saving.app";
    private final static String SHOW_ALL_USAGE_KEY = "show.all.usage";
    private final static String SHOW_SCREENLOCK_USAGE_KEY = "show.screenlock.usage";
    private final static String INSTALLED_SHORTCUT_KEY = "installed.shortcut";
    private final static String ENABLE_PASS_KEY = "enable.pass";
    /**
     * Returned as the same array instance by getDefaultNetworkTypes, so anything written into it
     * by a caller is seen by every later caller.
     */
    private final static CarrierType[] defaultNetworkTypes = {
            CarrierType.CARRIER_CELLULAR
    };

    /**
     * Static copy of showAllUsage, set in the constructor and in setSetting so code without an
     * instance can read it.
     */
    public static boolean showAllUsageFlag = false;
    private static AppSettings instance;

    final Context appContext;
    private final SharedPreferences prefs;
    /**
     * One editor is reused for every write, and each put is followed by apply, which commits
     * asynchronously.
     */
    private final SharedPreferences.Editor prefsEditor;
    private final ProxyPingScheduler geoIpChecker;

    private boolean showWifiTraffic;
    private boolean vpnDirectMode;
    private boolean vpnDirectModeOnWifi;
    private boolean periodicGeoIpCheckEnabled;
    private boolean firstRunExperienceShown;
    private boolean showNoSavingApp;
    private boolean showAllUsage;
    private boolean installedShortcut;
    private boolean enablePass;
    private boolean showScreenlockUsage;
    private boolean vpnUsedToNonDirect;
    /**
     * Not read from or written to preferences: it starts true on every launch and changes only
     * through setSetting.
     */
    private boolean turboServiceAvailable;
    private long firstInstallTime;

    /**
     * The wrappers store this reference and load their value lazily on first access through
     * getBoolean/getString, so no preference read happens while the constructor runs.
     */
    public final BooleanPreference passInstalledShortcut = new BooleanPreference(this, "PREF_PASS_INSTALLED_SHORTCUT", false);
    public final BooleanPreference updateChannels = new BooleanPreference(this, "PREF_UPDATE_CHANNELS", true);
    public final LongPreference myStoreLastVisited = new LongPreference(this, "PREF_MY_STORE_LAST_VISITED");
    public final LongPreference storedPassVersion = new LongPreference(this, "PREF_STORED_PASS_VERSION");
    public final StringPreference startPlace = new StringPreference(this, "PREF_START_PLACE");
    public final StringPreference recentlyFailedPassActivations = new StringPreference(this, "PREF_RECENTLY_FAILED_PASS_ACTIVATIONS");

    private AppSettings(Context context) {
        // Keeps the application context rather than the caller's, because the singleton outlives
        // any activity that first requests it.
        this.appContext = context.getApplicationContext();
        this.prefs = appContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();
        // Shares one scheduler process-wide and creates it here if none exists yet. This is
        // guarded only by the class lock that getInstance holds.
        if (ProxyPingScheduler.instance == null) {
            ProxyPingScheduler.instance = new ProxyPingScheduler();
        }
        this.geoIpChecker = ProxyPingScheduler.instance;

        showWifiTraffic = prefs.getBoolean(SHOW_WIFI_TRAFFIC_KEY, false);
        // Direct mode, direct mode on Wi-Fi, no-saving-app display and pass default to true when
        // never stored; the rest default to false.
        vpnDirectMode = prefs.getBoolean(VPN_DIRECT_MODE_KEY, true);
        vpnDirectModeOnWifi = prefs.getBoolean(VPN_DIRECT_MODE_WIFI_KEY, true);
        periodicGeoIpCheckEnabled = prefs.getBoolean(GEO_IP_CHECK_ENABLED_KEY, false);
        firstRunExperienceShown = prefs.getBoolean(FIRST_RUN_EXPERIENCE_SHOWN_KEY, false);
        showNoSavingApp = prefs.getBoolean(SHOW_NO_SAVING_APP_KEY, true);
        showAllUsage = prefs.getBoolean(SHOW_ALL_USAGE_KEY, false);
        installedShortcut = prefs.getBoolean(INSTALLED_SHORTCUT_KEY, false);
        enablePass = prefs.getBoolean(ENABLE_PASS_KEY, true);
        showAllUsageFlag = showAllUsage;
        showScreenlockUsage = prefs.getBoolean(SHOW_SCREENLOCK_USAGE_KEY, false);
        vpnUsedToNonDirect = prefs.getBoolean(VPN_USED_TO_NON_DIRECT_KEY, false);
        turboServiceAvailable = true;

        // If the package lookup throws NameNotFoundException, firstInstallTime stays 0; the assert
        // throws only when assertions are enabled.
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            assert (false);
        }

        // Resumes periodic checks at startup when they were left enabled, because setSetting
        // schedules them only on a change.
        if (periodicGeoIpCheckEnabled) {
            geoIpChecker.scheduleCheck();
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls build one instance; the context passed
     * on the first call is the one kept.
     */
    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }

        return instance;
    }

    /**
     * Same lazy creation, but it takes the context from ApplicationEnvironment, so it is usable
     * where no Context is at hand.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings(ApplicationEnvironment.getAppContext());
        }
        return instance;
    }

    /**
     * Multiplies before dividing so truncation happens once, e.g. 250 gives 3500/100 = 35 and 7
     * gives 98/100 = 0. Inputs above Long.MAX_VALUE/14 overflow in the multiplication.
     */
    public static long calculateFourteenPercent(long maxOfDifferentKind) {
        return 14*maxOfDifferentKind/100;
    }

    public final boolean isEnablePass() {
        return this.enablePass;
    }

    public final boolean isVpnDirectMode() {
        return vpnDirectMode;
    }

    /**
     * Returns the cached field under the instance lock without touching preferences; a key with no
     * case here yields false.
     */
    public final synchronized boolean getSetting(SettingKey key) {
        boolean enabled = false;

        switch (key) {
            case SHOW_WIFI_TRAFFIC:
                enabled = showWifiTraffic;
                break;
            case VPN_DIRECT_MODE:
                enabled = vpnDirectMode;
                break;
            case VPN_DIRECT_MODE_ON_WIFI:
                enabled = vpnDirectModeOnWifi;
                break;
            case PERIODIC_GEOIP_CHECK_ENABLED:
                enabled = periodicGeoIpCheckEnabled;
                break;
            case FIRST_RUN_EXPERIENCE_SHOWN:
                enabled = firstRunExperienceShown;
                break;
            case SHOW_NO_SAVING_APP:
                enabled = showNoSavingApp;
                break;
            case SHOW_ALL_USAGE:
                enabled = showAllUsage;
                break;
            case TURBO_SERVICE_AVAILABLE:
                enabled = turboServiceAvailable;
                break;
            case INSTALLED_SHORTCUT:
                enabled = installedShortcut;
                break;
            case SHOW_SCREENLOCK_USAGE:
                enabled = showScreenlockUsage;
                break;
            case ENABLE_PASS:
                enabled = enablePass;
                break;
        }

        return enabled;
    }

    /**
     * Does nothing when the value is unchanged. Otherwise it updates the field, persists it
     * (except TURBO_SERVICE_AVAILABLE) and notifies listeners once at the end. Listeners receive
     * the change later on the main thread.
     */
    public final synchronized void setSetting(SettingKey key, boolean enabled) {
        boolean settingChanged = false;

        switch (key) {
            case VPN_DIRECT_MODE:
                if (enabled != vpnDirectMode) {
                    vpnDirectMode = enabled;
                    putBoolean(VPN_DIRECT_MODE_KEY, vpnDirectMode);

                    // Passes the new mode to the VPN state broadcaster so the running VPN follows
                    // it.
                    VpnStateHandler stateHandler = VpnStateManager.getInstance().getStateObserver();
                    VpnStateManager.getStateBroadcaster(stateHandler.manager).setDirectMode(vpnDirectMode);

                    PingInfoCollector.getInstance().markSavingToggle();
                    // Sticky flag: once direct mode is turned off it is recorded as true, and
                    // nothing here sets it back to false.
                    if (!vpnDirectMode) {
                        vpnUsedToNonDirect = true;
                        putBoolean(VPN_USED_TO_NON_DIRECT_KEY, vpnUsedToNonDirect);
                    }

                    settingChanged = true;
                }
                break;

            case SHOW_WIFI_TRAFFIC:
                if (enabled != showWifiTraffic) {
                    showWifiTraffic = enabled;
                    putBoolean(SHOW_WIFI_TRAFFIC_KEY, showWifiTraffic);

                    settingChanged = true;
                }
                break;

            case TURBO_SERVICE_AVAILABLE:
                // Not persisted; listeners are notified right away
                if (enabled != turboServiceAvailable) {
                    turboServiceAvailable = enabled;
                    // Notified directly because settingChanged stays false on this path, so the
                    // shared notification at the end does not fire a second time.
                    settingListeners.notifyListeners(key);
                    if (!turboServiceAvailable) {
                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                            @Override
                            public void run() {
                                ConnectivityReceiver receiver = ConnectivityReceiver.getInstance();
                                if (receiver.isConnected()) {
                                    ClusterLocator locator = new ClusterLocator(appContext);
                                    RunOnceTracker runOnceTracker = RunOnceTracker.getInstance();
                                    // Gated by the run-once tracker, so repeated loss of service
                                    // within its interval schedules no further refresh.
                                    if (runOnceTracker.isIntervalElapsed("reportServiceNotAvailable")) {
                                        ClusterRefreshHandler refreshHandler = new ClusterRefreshHandler(locator, Looper.getMainLooper());
                                        // The refresh is scheduled 900000 ms (15 minutes) ahead.
                                        refreshHandler.scheduleRefresh(900000L);
                                    }
                                }

                            }
                        });
                    }
                }
                break;

            case PERIODIC_GEOIP_CHECK_ENABLED:
                if (enabled != periodicGeoIpCheckEnabled) {
                    periodicGeoIpCheckEnabled = enabled;
                    putBoolean(GEO_IP_CHECK_ENABLED_KEY, periodicGeoIpCheckEnabled);

                    if (periodicGeoIpCheckEnabled) {
                        // Nested setSetting call; the lock is reentrant, so it completes inside
                        // this one. Its VPN_DIRECT_MODE notification is queued before this key's.
                        // Turning checks on forces direct mode on; turning them off forces it off,
                        // which also sets vpnUsedToNonDirect.
                        setSetting(SettingKey.VPN_DIRECT_MODE, true);
                        geoIpChecker.scheduleCheck();
                        StatAgentManager.getInstance().trackEvent(AnalyticsEvent.GEO_IP_BLOCKED.name());
                    } else {
                        setSetting(SettingKey.VPN_DIRECT_MODE, false);
                    }

                    settingChanged = true;
                }
                break;

            case FIRST_RUN_EXPERIENCE_SHOWN:
                if (enabled != firstRunExperienceShown) {
                    firstRunExperienceShown = enabled;
                    putBoolean(FIRST_RUN_EXPERIENCE_SHOWN_KEY, firstRunExperienceShown);
                    settingChanged = true;
                }
                break;

            case VPN_DIRECT_MODE_ON_WIFI:
                if (enabled != vpnDirectModeOnWifi) {
                    vpnDirectModeOnWifi = enabled;
                    putBoolean(VPN_DIRECT_MODE_WIFI_KEY, vpnDirectModeOnWifi);
                    settingChanged = true;
                }
                break;

            case SHOW_NO_SAVING_APP:
                if (enabled != showNoSavingApp) {
                    showNoSavingApp = enabled;
                    putBoolean(SHOW_NO_SAVING_APP_KEY, showNoSavingApp);
                    settingChanged = true;
                }
                break;

            case SHOW_ALL_USAGE:
                if (enabled != showAllUsage) {
                    showAllUsage = enabled;
                    putBoolean(SHOW_ALL_USAGE_KEY, showAllUsage);
                    // Keeps the static mirror in step with the instance field.
                    showAllUsageFlag = showAllUsage;
                    settingChanged = true;
                }
                break;

            case INSTALLED_SHORTCUT:
                if (enabled != installedShortcut) {
                    installedShortcut = enabled;
                    putBoolean(INSTALLED_SHORTCUT_KEY, installedShortcut);
                    settingChanged = true;
                }
                break;

            case ENABLE_PASS:
                if (enabled != this.enablePass) {
                    this.enablePass = enabled;
                    putBoolean(ENABLE_PASS_KEY, this.enablePass);
                    settingChanged = true;
                }
                break;

            case SHOW_SCREENLOCK_USAGE:
                if (enabled != showScreenlockUsage) {
                    showScreenlockUsage = enabled;
                    putBoolean(SHOW_SCREENLOCK_USAGE_KEY, showScreenlockUsage);

                    settingChanged = true;
                }
                break;
        }

        // Every persisted key reaches this point only when its value actually changed.
        if (settingChanged) {
            settingListeners.notifyListeners(key);
        }
    }

    public final void addSettingListener(SettingListener listener) {
        settingListeners.addListener(listener);
    }

    public final void removeSettingListener(SettingListener listener) {
        settingListeners.removeListener(listener);
    }

    /**
     * Same as addSettingListener, so both names register into the same registry.
     */
    public final void addListener(SettingListener listener) {
        addSettingListener(listener);
    }

    public final void removeListener(SettingListener listener) {
        removeSettingListener(listener);
    }

    public final CarrierType[] getDefaultNetworkTypes() {
        // A null result means Wi-Fi traffic is shown, so no network-type filter applies; otherwise
        // only cellular is listed.
        return getSetting(SettingKey.SHOW_WIFI_TRAFFIC) ? null : defaultNetworkTypes;
    }

    /**
     * Holds the package's install time read in the constructor, or 0 if the package lookup failed.
     */
    public final long getFirstInstallTime() {
        return firstInstallTime;
    }

    /**
     * Reads from preferences on every call; caching is left to the BooleanPreference and
     * StringPreference wrappers.
     */
    synchronized boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    synchronized String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * Not synchronized itself; it is called only from setSetting, which already holds the instance
     * lock around the shared editor.
     */
    private void putBoolean(String key, boolean value) {
        prefsEditor.putBoolean(key, value);
        prefsEditor.apply();
    }

    synchronized void putString(String key, String value) {
        prefsEditor.putString(key, value);
        prefsEditor.apply();
    }

    /**
     * Writes true only; nothing here clears such a flag.
     */
    synchronized void setFlagTrue(String key) {
        prefsEditor.putBoolean(key, true);
        prefsEditor.apply();
    }

    /**
     * Instance initializers run before the constructor body regardless of where they are declared,
     * so the registry exists before any setSetting call.
     */
    private final SettingListenerRegistry settingListeners = new SettingListenerRegistry(this);
}
