/*
 * Tracks two integer modes, vpnMode and savingMode, and forwards app, traffic and mobile-data
 * settings to their stores. start hooks callbacks into VpnStateManager, a DirectModeController and
 * EventBus. Those callbacks recompute a mode and, when it changes, notifyListeners calls
 * onModeChanged for vpnMode or onModeReset for savingMode. Setters post work to the thread named
 * SavingManager, list getters block on that thread through runAndWait and copy the result into an
 * array, and boolean queries read the stores directly.
 */
package com.opera.max.core.purchase;

import com.opera.max.core.AppSettings;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.CompressionLevel;
import com.opera.max.core.TunMode;
import com.opera.max.core.UserSettings;
import com.opera.max.core.interop.vpn.VpnConfig;
import com.opera.max.core.interop.vpn.VpnInterop;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.ThreadUtils;
import com.opera.max.core.vpn.StatusEvent;
import com.opera.max.core.vpn.TunnelManager;
import com.opera.max.core.web.AppInfo;
import com.opera.max.core.web.ApplicationManager;
import com.opera.max.core.web.DirectModeController;
import com.opera.max.core.web.DirectModeListener;
import com.opera.max.core.web.MobileAppStore;
import com.opera.max.core.web.NetworkType2;
import com.opera.max.core.web.SavingBlocklistStore;
import com.opera.max.core.web.SavingWhitelistStore;
import com.opera.max.core.web.TimerCallback;
import com.opera.max.core.web.TrafficRuleStore;
import com.opera.max.core.web.VpnHelper;
import com.opera.max.core.web.VpnStateListener;
import com.opera.max.core.web.VpnStateManager;
import com.opera.max.core.web.VpnStoppedEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

final class SavingManager implements SavingService {

    private boolean initialized;

    /**
     * Created lazily in start and kept by stop, so a restart reuses the same controller.
     */
    DirectModeController stateHelper;

    /**
     * 1 while VpnStateManager reports running, 2 otherwise; updated by networkStateCallback and by
     * VpnStoppedEvent.
     */
    int vpnMode = 2;
    /**
     * Holds 1, 2, 3 or 4: computeVpnMode and vpnStateCallback give 1 to 3, while refreshMode and
     * StatusEvent set 4.
     */
    int savingMode = 2;

    /**
     * Guarded by this object's lock; notifyListeners iterates over a copy.
     */
    private final List<SavingModeListener> listeners = new ArrayList<SavingModeListener>();
    /**
     * Each of these is written by the runAndWait task in its matching getter and read back once
     * the wait returns.
     */
    Set<String> savingWhitelist;
    Set<String> savingBlocklist;
    Set<String> mobileBlocklist;
    Set<String> trafficRules;
    List<String> mobileApps;

    SavingManager() {
        // Field initializers run before this body, including the callbacks declared further down,
        // so start sees them non-null.
        this.start();
    }

    public synchronized void start() {
        // While started, repeated calls do nothing; ServiceRegistry calls start on every lookup.
        if (!this.initialized) {
            VpnStateManager stateManager = VpnStateManager.getInstance();
            stateManager.addListener(this.networkStateCallback);
            stateManager.addStateListener(this.vpnStateCallback);

            if (this.stateHelper == null) {
                this.stateHelper = new DirectModeController(ApplicationEnvironment.getAppContext());
            }

            // Routes controller changes to modeCallback and hooks the controller's own listeners
            // into VpnConfig, AppSettings and its network monitor.
            DirectModeController helper = this.stateHelper;
            helper.listener = this.modeCallback;
            VpnConfig.getInstance(helper.context).addListener(helper.configListener);
            AppSettings.getInstance(helper.context).addListener(helper.settingsListener);
            helper.networkMonitor.addListener(helper.networkListener);

            // Computed only after stateHelper exists, because computeVpnMode calls shouldBypassVpn
            // on it.
            this.vpnMode = !VpnStateManager.getInstance().isRunning() ? 2 : 1;
            this.savingMode = this.computeVpnMode();
            VpnHelper.refresh();
            // Registration is what delivers the two onEventMainThread handlers below.
            EventBus.register(this);
            this.initialized = true;
        }
    }

    public synchronized void stop() {
        if (this.initialized) {
            ThreadUtils.cancelAllOn("SavingManager");
            EventBus.unregister(this);
            if (this.stateHelper != null) {
                DirectModeController helper = this.stateHelper;
                helper.listener = null;
                helper.networkMonitor.removeListener(helper.networkListener);
                AppSettings.getInstance(helper.context).removeListener(helper.settingsListener);
                VpnConfig.getInstance(helper.context).removeListener(helper.configListener);
            }

            // Listeners are dropped, so callers must add them again after a restart.
            this.listeners.clear();
            this.initialized = false;
        }
    }

    public int getVpnMode() {
        return this.vpnMode;
    }

    public int getSavingMode() {
        return this.savingMode;
    }

    public synchronized void addListener(SavingModeListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public synchronized void removeListener(SavingModeListener listener) {
        this.listeners.remove(listener);
    }

    public void refreshMode() {
        final int mode;
        // In auto tunnel mode with the socket not ready, savingMode becomes 4 at once; the posted
        // notification fires only if the mode is still 4 when the task runs.
        if ("auto".equals(TunMode.TUNMAN.getKey()) && !TunnelManager.isSocketReady()) {
            mode = 4;
            this.savingMode = mode;

            Runnable task = new Runnable() {
                public void run() {
                    if (SavingManager.this.savingMode == mode) {
                        SavingManager.this.notifyListeners(false, mode);
                    }

                }
            };
            ThreadUtils.runOnThread(task, "SavingManager");
        } else if (SavingModes.isSavingActive(this.savingMode)) {
            Runnable task = new Runnable() {
                public void run() {
                    VpnHelper.setVpnEnabled(ApplicationEnvironment.getAppContext(), true);
                }
            };
            ThreadUtils.runOnThread(task, "SavingManager");
        }

    }

    public void stopSaving() {
        // Acts only when savingMode is 1 or 3; for 2 or 4 the call does nothing.
        if (!SavingModes.isSavingActive(this.savingMode)) {
            Runnable task = new Runnable() {
                public void run() {
                    VpnHelper.setVpnEnabled(ApplicationEnvironment.getAppContext(), false);
                }
            };
            ThreadUtils.runOnThread(task, "SavingManager");
        }

    }

    public void allowSavingApp(String app) {
        this.setSavingAllowed(app, true);
    }

    public void disallowSavingApp(String app) {
        this.setSavingAllowed(app, false);
    }

    /**
     * Allow and disallow both go through here, and the task captures the final parameters.
     */
    private void setSavingAllowed(final String app, final boolean allowed) {
        Runnable task = new Runnable() {
            public void run() {
                SavingWhitelistStore.getInstance().setAllowed(app, allowed);
            }
        };
        ThreadUtils.runOnThread(task, "SavingManager");
    }

    public void clearSavingWhitelist() {
        Runnable task = new Runnable() {
            public void run() {
                SavingWhitelistStore.getInstance().clear();
            }
        };
        ThreadUtils.runOnThread(task, "SavingManager");
    }

    public boolean isSavingAllowed(String app) {
        return SavingWhitelistStore.getInstance().isAllowed(app);
    }

    public String[] getSavingWhitelist() {
        String[] r = null;

        try {
            Runnable task = new Runnable() {
                public void run() {
                    SavingManager.this.savingWhitelist = SavingWhitelistStore.getInstance().getAll();
                }
            };
            // runAndWait returns after the read has finished on the SavingManager thread; any
            // exception makes the getter return null.
            ThreadUtils.runAndWait(task, "SavingManager");
        } catch (Exception e){
            return r;
        }
        // The set is copied into a new array, so a three-name set gives a length-3 array; a null
        // set gives null.
        if (this.savingWhitelist != null) {
            r = this.savingWhitelist.toArray(new String[this.savingWhitelist.size()]);
        }
        return r;
    }

    public void blockApp(String app) {
        this.setBlocked(app, true);
    }

    public void unblockApp(String app) {
        this.setBlocked(app, false);
    }

    private void setBlocked(final String app, final boolean blocked) {
        Runnable task = new Runnable() {
            public void run() {
                SavingBlocklistStore.getInstance().setBlocked(app, blocked);
            }
        };
        ThreadUtils.runOnThread(task, "SavingManager");
    }

    public void clearBlockedApps() {
        Runnable task = new Runnable() {
            public void run() {
                SavingBlocklistStore.getInstance().clear();
            }
        };
        ThreadUtils.runOnThread(task, "SavingManager");
    }

    public boolean isAppBlocked(String app) {
        return SavingBlocklistStore.getInstance().isBlocked(app);
    }

    public String[] getBlockedApps() {
        String[] r = null;

        try {
            Runnable task = new Runnable() {
                public void run() {
                    SavingManager.this.savingBlocklist = SavingBlocklistStore.getInstance().getAll();
                }
            };
            ThreadUtils.runAndWait(task, "SavingManager");
        } catch (Exception e){
            return r;
        }
        if (this.savingBlocklist != null) {
            r = this.savingBlocklist.toArray(new String[this.savingBlocklist.size()]);
        }
        return r;
    }

    public void addTrafficRule(String app, String trafficApp) {
        this.setTrafficRule(app, trafficApp, true);
    }

    public void removeTrafficRule(String app, String trafficApp) {
        this.setTrafficRule(app, trafficApp, false);
    }

    private void setTrafficRule(final String app, final String trafficApp, final boolean allowed) {
        Runnable task = new Runnable() {
            public void run() {
                TrafficRuleStore.getInstance().setRule(app, trafficApp, allowed);
            }
        };
        ThreadUtils.runOnThread(task, "SavingManager");
    }

    public void clearTrafficRules() {
        Runnable task = new Runnable() {
            public void run() {
                TrafficRuleStore.getInstance().clear();
            }
        };
        ThreadUtils.runOnThread(task, "SavingManager");
    }

    public boolean isTrafficAllowed(String app, String trafficApp) {
        return TrafficRuleStore.getInstance().isAllowed(app, trafficApp);
    }

    public String[] getTrafficRules() {
        String[] r = null;

        try {
            Runnable task = new Runnable() {
                public void run() {
                    SavingManager.this.trafficRules = TrafficRuleStore.getInstance().getAll();
                }
            };
            ThreadUtils.runAndWait(task, "SavingManager");
        } catch (Exception e){
            return r;
        }
        if (this.trafficRules != null) {
            r = this.trafficRules.toArray(new String[this.trafficRules.size()]);
        }
        return r;
    }

    public void setSavingLevel(int level) {
        // Values below LOW's ordinal are raised to it before UserSettings clamps the rest of the
        // range.
        if (level < CompressionLevel.LOW.ordinal()){
            level = CompressionLevel.LOW.ordinal();
        }
        final int index = UserSettings.clampCompressionIndex(level);
        // Nothing is posted when the clamped index already matches the stored one, so repeating
        // the current level costs nothing.
        if (index != UserSettings.getInstance().getImageQualityIndex()) {
            Runnable task = new Runnable() {
                public void run() {
                    // The setting is saved first, then passed to the VPN filter in the same task.
                    UserSettings.getInstance().setImageQuality(index);
                    VpnInterop.setFilterLevel(index);
                }
            };
            ThreadUtils.runOnThread(task, "SavingManager");
        }
    }

    public int getSavingLevel() {
        int index = UserSettings.getInstance().getImageQualityIndex();
        // Maps the stored index back to a CompressionLevel ordinal, the same scale that
        // setSavingLevel accepts.
        return UserSettings.compressionLevelAt(index).ordinal();
    }

    public void setMobileAllowed(final String app, final boolean allowed) {
        Runnable task = new Runnable() {
            public void run() {
                // A name that is not found is ignored; isMobileAllowed reports false for such
                // names.
                AppInfo appInfo = ApplicationManager.getInstance().findAppByName(app, 3);
                if (appInfo != null) {
                    appInfo.setNetworkAllowed(allowed, NetworkType2.MOBILE);
                }

            }
        };
        ThreadUtils.runOnThread(task, "SavingManager");
    }

    public String[] getMobileApps() {
        String[] r = null;

        try {
            Runnable task = new Runnable() {
                public void run() {
                    SavingManager.this.mobileApps = ApplicationManager.getInstance().getPackagesForNetwork(NetworkType2.MOBILE);
                }
            };
            ThreadUtils.runAndWait(task, "SavingManager");
        } catch (Exception e){
            return r;
        }
        if (this.mobileApps != null) {
            r = this.mobileApps.toArray(new String[this.mobileApps.size()]);
        }
        return r;
    }

    public boolean isMobileAllowed(String app) {
        AppInfo appInfo = ApplicationManager.getInstance().findAppByName(app, 3);
        return appInfo == null ? false : appInfo.isNetworkAllowed(NetworkType2.MOBILE);
    }

    public void setAutoSaving(boolean enabled) {
        // Copied into a final local so the anonymous task can capture it.
        final boolean fenabled = enabled;
        Runnable task = new Runnable() {
            public void run() {
                MobileAppStore.getInstance().setEnabled(fenabled);
            }
        };
        ThreadUtils.runOnThread(task, "SavingManager");
    }

    public boolean isMobileSavingOn() {
        return MobileAppStore.getInstance().isEnabled();
    }

    public void addMobileApp(final String appPackageName) {
        Runnable task = new Runnable() {
            public void run() {
                MobileAppStore.getInstance().add(appPackageName);
            }
        };
        ThreadUtils.runOnThread(task, "SavingManager");
    }

    public void removeMobileApp(final String appPackageName) {
        Runnable task = new Runnable() {
            public void run() {
                MobileAppStore.getInstance().remove(appPackageName);
            }
        };
        ThreadUtils.runOnThread(task, "SavingManager");
    }

    public void clearMobileApps() {
        Runnable task = new Runnable() {
            public void run() {
                MobileAppStore.getInstance().clear();
            }
        };
        ThreadUtils.runOnThread(task, "SavingManager");
    }

    public String[] getMobileBlockList() {
        String[] r = null;

        try {
            Runnable task = new Runnable() {
                public void run() {
                    SavingManager.this.mobileBlocklist = MobileAppStore.getInstance().getAll();
                }
            };
            ThreadUtils.runAndWait(task, "SavingManager");
        } catch (Exception e){
            return r;
        }
        if (this.mobileBlocklist != null) {
            r = this.mobileBlocklist.toArray(new String[this.mobileBlocklist.size()]);
        }
        return r;
    }

    public boolean isMobileAppListed(String appPackageName) {
        return MobileAppStore.getInstance().contains(appPackageName);
    }

    private final DirectModeListener modeCallback = new DirectModeListener() {
        public final void onChanged() {
            int mode = computeVpnMode();
            // Keeps a 4 from being replaced by 2: with savingMode 4 and a new mode of 2 nothing
            // changes, while 4 to 1 or 3 goes through.
            if (savingMode != 4 || mode != 2){
                if (mode != savingMode) {
                    savingMode = mode;
                    notifyListeners(false, savingMode);
                }
            }
        }
    };

    private final VpnStateListener vpnStateCallback = new VpnStateListener() {
        public final void onAvailabilityChanged(boolean vpnAvailable) {
            // An available VPN gives 3 when the controller bypasses and 1 otherwise; an
            // unavailable one gives 2, with the same guard protecting a 4.
            int mode = vpnAvailable ? (SavingManager.this.stateHelper.shouldBypassVpn() ? 3 : 1) : 2;
            if (savingMode != 4 || mode != 2){
                if (mode != savingMode) {
                    savingMode = mode;
                    notifyListeners(false, savingMode);
                }
            }
        }
    };

    private final TimerCallback networkStateCallback = new TimerCallback() {
        public void onTick() {
            VpnStateManager stateManager = VpnStateManager.getInstance();
            // Starts from the current value, so vpnMode stays unchanged when the VPN is neither
            // running nor connected.
            int mode = vpnMode;
            if (stateManager.isRunning()) {
                mode = 1;
            }else if (stateManager.isConnected()) {
                mode = 2;
            }

            if (mode != vpnMode) {
                vpnMode = mode;
                // Passing true makes notifyListeners call onModeChanged.
                notifyListeners(true, vpnMode);
            }

        }
    };

    public final void onEventMainThread(StatusEvent event) {
        // Sets 4 and notifies only once; further events while already 4 are ignored.
        if (this.savingMode != 4) {
            this.savingMode = 4;
            this.notifyListeners(false, this.savingMode);
        }
    }

    /**
     * Resets both modes to 2 and sends both kinds of notification, even when the modes already
     * held 2.
     */
    public final void onEventMainThread(VpnStoppedEvent event) {
        this.savingMode = 2;
        this.vpnMode = 2;
        this.notifyListeners(false, this.savingMode);
        this.notifyListeners(true, this.vpnMode);
    }

    final int computeVpnMode() {
        // Bypass wins: 3 if the controller bypasses, else 1 while broadcasting, else 2.
        return this.stateHelper.shouldBypassVpn() ? 3 : (VpnStateManager.getInstance().isBroadcasting() ? 1 : 2);
    }

    /**
     * true calls onModeChanged and false calls onModeReset, in each case with the given mode.
     */
    final void notifyListeners(boolean vpnMode, int mode) {
        List<SavingModeListener> snapshot;
        synchronized (this) {
            // Copying under the lock lets listeners add or remove themselves during callbacks
            // without a ConcurrentModificationException, and the callbacks run without the lock
            // held.
            snapshot = new ArrayList<SavingModeListener>(this.listeners);
        }
        for (SavingModeListener listener : snapshot) {
            if (vpnMode) {
                listener.onModeChanged(mode);
            } else {
                listener.onModeReset(mode);
            }
        }

    }

}
