/*
 * Holds the process-wide application context and runs startup in two phases. initialize migrates
 * version data in UserSettings, passes flags to the native bridge, optionally starts the tunnel
 * manager and sets up the managers, and does this only once. startServices runs only after
 * initialize has completed, and also only once. It sends the startup pings, registers connectivity
 * listeners, and begins recording running time on a repeating timer. UserSettings reads its
 * preferences through getAppContext, so the context must be stored before UserSettings is first
 * used.
 */
package com.opera.max.core;

import android.content.Context;

import com.opera.max.core.analytics.StatAgentManager;
import com.opera.max.core.analytics.UploadManager;
import com.opera.max.core.ping.DdsPing;
import com.opera.max.core.ping.PingInfoCollector;
import com.opera.max.core.ping.PingSender;
import com.opera.max.core.ping.StartupPing;
import com.opera.max.core.traffic_package.TrafficPackageManager;
import com.opera.max.core.update.ChannelManager;
import com.opera.max.core.update.StatusManager;
import com.opera.max.core.update.UpdateManager;
import com.opera.max.core.upgrade.UpgradeManager2;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.LaunchTracker;
import com.opera.max.core.util.ThreadUtils;
import com.opera.max.core.util.TurboServerIpUpdater;
import com.opera.max.core.util.UsedByNative;
import com.opera.max.core.vpn.TunnelManager;
import com.opera.max.core.vpn.VpnSettings;
import com.opera.max.core.web.ConnectivityReceiver;
import com.opera.max.core.web.DataMonitor;
import com.opera.max.core.web.ServerTimeManager;
import com.opera.max.core.web.WebUsageManager;
import com.opera.max.swig.java_c_bridge;

@UsedByNative
public class ApplicationEnvironment {

    // Records the running time every ten minutes and reschedules itself.
    static final Runnable periodicTask = new Runnable() {

        @Override
        public final void run() {
            PingInfoCollector.getInstance().recordRunningTime();
            // Posting itself again with a delay of 600000 ms, which is ten minutes, makes the task
            // repeat for as long as the process lives. startServices posts the first run.
            ThreadUtils.postDelayedMain(periodicTask, 10 * 60 * 1000);
        }
    };

    private static Context appContext = null;
    private static Class<?> bridgeClass = null;
    private static boolean initialized = false;
    private static boolean started = false;

    public static void setAppContext(Context context) {
        // The application context lives as long as the process, so keeping it in a static field
        // does not hold on to a shorter-lived component.
        appContext = context.getApplicationContext();
    }

    @UsedByNative
    public static Context getAppContext() {
        return appContext;
    }

    public static void setBridgeClass(Class<?> cls) {
        bridgeClass = cls;
    }

    public static void initialize(Context context) {
        if (initialized) {
            return;
        }

        // This must come before the first UserSettings.getInstance call below, because
        // UserSettings opens its SharedPreferences through getAppContext.
        appContext = context.getApplicationContext();

        // On first run the current version code is stored, so that later launches compare against
        // a real value instead of the -1 default that isVersionChanged ignores.
        if (UserSettings.getInstance().isFirstRun()) {
            UserSettings.getInstance().saveVersionCode();
            UserSettings.getInstance().recordFirstLaunch();
            UserSettings.getInstance().markNotFirstRun();
        }

        // A version code change takes priority over a version name change. Both branches ask for a
        // tunman restart and mark the upgrade as successful, and every branch calls
        // LaunchTracker.onLaunch.
        if (UserSettings.getInstance().isVersionChanged()) {
            LaunchTracker.onLaunch();
            DdsPing.getInstance().resetFirstLaunch();
            UserSettings.getInstance().saveVersionCode();
            UserSettings.getInstance().setNeedRestartTunman(true);
            PingInfoCollector.getInstance().markUpgradeSuccess();
        } else if (UserSettings.getInstance().isVersionNameChanged()) {
            LaunchTracker.onLaunch();
            UserSettings.getInstance().saveVersionName();
            UserSettings.getInstance().setNeedRestartTunman(true);
            PingInfoCollector.getInstance().markUpgradeSuccess();
        } else {
            LaunchTracker.onLaunch();
        }

        NativeCallbacks.getInstance();
        TrafficPackageManager.getInstance();
        java_c_bridge.enableTurboProfile(UserSettings.getInstance().getBool("PROFILE_TURBO_TIME"));
        java_c_bridge.setPackageName(context.getPackageName());
        java_c_bridge.enablePass(AppSettings.getInstance(context).isEnablePass());

        // The tunnel manager is started only when the saved mode is TUNMAN and the device reports
        // root. Any other mode skips this step.
        if (UserSettings.getInstance().getTunMode() == TunMode.TUNMAN && DeviceInfo.isRooted()) {
            TunnelManager.getInstance().start();
        }

        StatAgentManager.getInstance().init(appContext);
        VpnSettings.initialize(appContext);
        ConnectivityReceiver.getInstance().register();

        ServerTimeManager.getInstance(appContext).start();

        ChannelManager.getInstance().refresh();
        StatusManager.getInstance().initialize(appContext);

        UpdateManager.getInstance().init(appContext);

        // The flag is set only after every step above has finished. If any step throws, initialize
        // will run again on the next call.
        initialized = true;
    }

    public static void startServices() {
        // Without a completed initialize, appContext and the managers set up there may not be
        // ready, so this call returns and does nothing.
        if (!initialized || started) {
            return;
        }

        // The startup ping is always queued. The DDS ping is queued only when it is enabled. The
        // sender is then registered for connectivity changes.
        PingSender pingSender = new PingSender(appContext);
        pingSender.enqueue(StartupPing.getInstance());
        if (DdsPing.getInstance().isEnabled()) {
            pingSender.enqueue(DdsPing.getInstance());
        }
        pingSender.sendPending();
        ConnectivityReceiver.getInstance().addListener(pingSender);

        DataMonitor.getInstance().init(appContext);

        ConnectivityReceiver.getInstance().addListener(
                UploadManager.getNetworkListener());

        UploadManager.uploadIfDue();
        PingInfoCollector.getInstance().startRunTimer();
        ThreadUtils.postDelayedMain(periodicTask, 10 * 60 * 1000);

        UpgradeManager2.getInstance().start();

        WebUsageManager.getDefaultInstance();

        TrafficPackageManager.getInstance();

        if(UserSettings.getInstance().isIpUpdateEnabled()){
            TurboServerIpUpdater.getInstance().scheduleUpdate();
        }

        started = true;
    }

}
