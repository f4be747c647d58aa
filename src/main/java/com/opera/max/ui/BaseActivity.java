/*
 * Serves as the common base for screens. On creation it sets up the traffic-package account for
 * the current SIM slot, then either prompts for package setup or reconciles the VPN state, and
 * starts background schedulers and analytics. Launch intents are dispatched once per fresh
 * creation, while notification-click tracking runs on the first start or on each new intent.
 * Resume and pause pass UI visibility to the upgrade observer and the foreground timer, and the
 * first resume may open the VPN approval screen. A one-second delayed task starts the boost
 * service, and onDestroy cancels it if it has not run yet.
 */
package com.opera.max.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.opera.max.R;
import com.opera.max.BoostUIService;
import com.opera.max.core.AppSettings;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.SettingKey;
import com.opera.max.core.analytics.StatAgentManager;
import com.opera.max.core.ping.PingInfoCollector;
import com.opera.max.core.settings.CoreSettings;
import com.opera.max.core.traffic_package.TrafficPackageManager;
import com.opera.max.core.upgrade.UpgradeManager2;
import com.opera.max.core.upgrade.UpgradeObserver;
import com.opera.max.core.util.AnalyticsEvent;
import com.opera.max.core.util.AnalyticsEvents;
import com.opera.max.core.util.AnalyticsParam;
import com.opera.max.core.util.DailyLimitedTasks;
import com.opera.max.core.util.ReplaceableToast;
import com.opera.max.core.util.ThreadUtils;
import com.opera.max.core.web.ApplicationManager;
import com.opera.max.core.web.NetworkType2;
import com.opera.max.core.web.NetworkWarningState;
import com.opera.max.core.web.VpnHelper;
import com.opera.max.ui.pass.dialogs.SmsPackageEditDialog;
import com.opera.max.ui.v2.EventBusActivity;
import com.opera.max.ui.v2.VpnApprovalActivity;
import com.opera.max.ui.packagequery.PackageAutoQueryScheduler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

public abstract class BaseActivity extends EventBusActivity {
    /**
     * True between onResume and onPause; it is set only after the approval and APN checks have
     * run.
     */
    protected boolean isResumed;
    /**
     * Set at the end of the first onResume, so the VPN approval check runs at most once per
     * instance.
     */
    protected boolean initialResumeDone;
    protected Handler mainHandler;
    protected UpgradeObserver upgradeManager;
    /**
     * Keeps the delayed post-create task from being scheduled more than once per instance, even if
     * onPostCreate runs again.
     */
    private boolean postCreateDone;
    /**
     * Preset to true when restoring from saved state, so a recreated activity does not report the
     * same notification click again.
     */
    private boolean notificationIntentHandled;
    /**
     * Static, so it is shared by every instance in the process: VpnHelper.start() from onCreate
     * happens at most once per process.
     */
    private static boolean bugWorkaroundShown;

    static {
        BaseActivity.bugWorkaroundShown = false;
    }

    public BaseActivity() {
        this.upgradeManager = UpgradeManager2.getInstance();
        // Main-looper handler, so the delayed post-create work runs on the UI thread and can be
        // cancelled in onDestroy.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        CoreSettings.getInstance();
        final int slot = CoreSettings.getCurrentSlot();
        // The account for the active slot is initialized before isConfigured is asked about that
        // same slot.
        TrafficPackageManager.getInstance().initAccount(slot);
        // An unconfigured package opens the setup dialog, and the VPN reconciliation below is
        // skipped for this launch.
        if (!TrafficPackageManager.getInstance().isConfigured(slot)) {
            SmsPackageEditDialog.showDialog(slot, true);
        } else if (VpnHelper.isEnabled(this)) {
            // If the VPN is enabled but not prepared, it is stopped. If it is prepared, it is
            // started only on the first creation in this process.
            if (!VpnHelper.isPrepared(this)) {
                VpnHelper.stop();
            } else if (!BaseActivity.bugWorkaroundShown) {
                BaseActivity.bugWorkaroundShown = true;
                VpnHelper.start();
            }
        }
        if (DailyLimitedTasks.getInstance().shouldRun("PackageUsage.check", 2)) {
            final int dataSlot = CoreSettings.getInstance().getDataSlot();
            TrafficPackageManager.getInstance().getPackage(dataSlot).checkUsage();
        }
        PingInfoCollector.getInstance().markUiLaunch();
        PackageAutoQueryScheduler.getInstance().start();
        StatAgentManager.getInstance().trackEvent(AnalyticsEvent.MAIN_UI_LAUNCHED.name());
        // A non-null bundle means recreation from saved state, so both launch-intent dispatch and
        // notification tracking are skipped.
        this.notificationIntentHandled = bundle != null;
        if (bundle == null && this.getIntent() != null) {
            handleIntent(this.getIntent());
        }
    }

    @Override
    protected void onPostCreate(final Bundle bundle) {
        super.onPostCreate(bundle);
        if (!this.postCreateDone) {
            this.postCreateDone = true;
            // Runs one second later. If onDestroy comes first, removeCallbacksAndMessages drops
            // it, so neither the service start nor onUiReady happens.
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    final Intent intent = new Intent(BaseActivity.this, BoostUIService.class);
                    BaseActivity.this.startService(intent);
                    BaseActivity.this.upgradeManager.onUiReady();
                }
            }, 1000L);
        }
    }

    @Override
    protected void onResume() {
        boolean approvalLaunched = false;
        super.onResume();
        // First resume only: bit 1 is set when direct mode is off, and bit 2 when the mobile
        // tracker is enabled. For example, direct mode off with the tracker on gives 1 | 2 = 3,
        // while direct mode on with the tracker off gives 0, which skips the launch.
        if (!this.initialResumeDone) {
            int launchFlags;
            if (!AppSettings.getInstance(this).getSetting(SettingKey.VPN_DIRECT_MODE)) {
                launchFlags = 1;
            } else {
                launchFlags = 0;
            }
            if (ApplicationManager.getInstance().isTrackerEnabled(NetworkType2.MOBILE)) {
                launchFlags |= 0x2;
            }
            if (launchFlags > 0) {
                approvalLaunched = VpnApprovalActivity.launch(this, launchFlags);
            }
        }
        // The APN guide is checked on every resume except one where the approval screen was just
        // launched.
        if (!approvalLaunched) {
            ApnGuideManager.getInstance().checkAndShowApnGuide();
        }
        // These flags are set after the checks above, so initialResumeDone is still false while
        // the first-resume branch runs.
        this.isResumed = true;
        this.initialResumeDone = true;
        if (this.upgradeManager != null) {
            this.upgradeManager.onUiResumed();
        }
        // Paired with recordFgRunningTime in onPause, so foreground time is measured per
        // resume/pause span.
        PingInfoCollector.getInstance().startFgTimer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (NetworkWarningState.getInstance().shouldWarn()) {
            ReplaceableToast.show(this, R.string.drarino_toast_tether_enabled);
        }
        // Runs at most once per instance here; later notification intents arrive through
        // onNewIntent.
        if (!this.notificationIntentHandled) {
            this.notificationIntentHandled = true;
            handleNotificationIntent(this.getIntent());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.upgradeManager != null) {
            this.upgradeManager.onUiPaused();
        }
        this.isResumed = false;
        PingInfoCollector.getInstance().recordFgRunningTime();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending post-create runnable and any other queued messages before teardown.
        this.mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Release references that system caches keep to this activity.
        try {
            final InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService("input_method");
            final Method declaredMethod = InputMethodManager.class.getDeclaredMethod("finishInputLocked", new Class[0]);
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(inputMethodManager, new Object[0]);
        } catch (final Throwable t) {}
        try {
            final Field declaredField = Class.forName("android.text.TextLine").getDeclaredField("sCached");
            declaredField.setAccessible(true);
            final Object[] array = (Object[])declaredField.get(null);
            // A null cache is turned into an exception, so it ends in the same silent catch.
            if (array == null) {
                throw new Exception("No sCached field");
            }
            // Clears the array under its own monitor, so the fill does not interleave with other
            // code that synchronizes on the same array.
            synchronized (array) {
                Arrays.fill(array, null);
            }
        } catch (final Throwable t2) {}
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Unlike onCreate, a new intent is always handled, with notification tracking done before
        // the launch-intent dispatch.
        handleNotificationIntent(intent);
        this.handleIntent(intent);
    }

    /**
     * ACTIVITY_INTENT takes precedence: when it is present, ACTION is never read for the same
     * intent. Null intents and ACTION values other than 4 do nothing.
     */
    private void handleIntent(final Intent intent) {
        Label_0049: {
            if (intent == null) {
                break Label_0049;
            }
            if (intent.hasExtra("ACTIVITY_INTENT")) {
                final Intent target = (Intent)intent.getParcelableExtra("ACTIVITY_INTENT");
                if (this.isLaunchable(target)) {
                    // Clears the read and write URI grant flags on the forwarded intent and keeps
                    // every other flag.
                    target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    this.startActivity(target);
                }
                break Label_0049;
            }
            if (intent.hasExtra("ACTION")) {
                switch (intent.getIntExtra("ACTION", 0)) {
                    case 4: {
                        // ACTION 4 asks VpnHelper to start the VPN 100 ms later on the main
                        // thread, using the application context rather than this activity.
                        ThreadUtils.postDelayedMain(new Runnable() {
                            @Override
                            public final void run() {
                                VpnHelper.requestStart(ApplicationEnvironment.getAppContext());
                            }
                        }, 100L);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns false for null or unresolvable intents. Otherwise it returns true if the target is
     * exported or belongs to another package, so this app's non-exported activities are refused.
     */
    private boolean isLaunchable(final Intent target) {
        if (target == null) {
            return false;
        }
        final ActivityInfo info = target.resolveActivityInfo(this.getPackageManager(), 0);
        return info != null && (info.exported || !this.getPackageName().equals(info.packageName));
    }

    @Override
    protected void onSaveInstanceState(final Bundle bundle) {
        // Keeps the saved state bundle from being empty.
        bundle.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(bundle);
    }

    /**
     * Marks the notification click for ping stats whenever the launcher extra is present. The
     * analytics event is sent only when NOTIFICATION_TYPE is non-empty.
     */
    private static void handleNotificationIntent(final Intent intent) {
        if (intent != null && intent.hasExtra("EXTRA_NOTIFICATION_LAUNCHER")) {
            PingInfoCollector.getInstance().markMasterNotiClick();
            final String stringExtra = intent.getStringExtra("NOTIFICATION_TYPE");
            if (!TextUtils.isEmpty(stringExtra)) {
                final Map<String, String> buildParams = AnalyticsEvents.buildParams(AnalyticsParam.NOTIFICATION_TYPE.name(), stringExtra);
                StatAgentManager.getInstance().trackEventWithParams(AnalyticsEvent.NOTIFICATIONS_CLICK.name(), buildParams);
            }
        }
    }
}
