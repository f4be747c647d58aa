/*
 * Process-wide singleton that, once init is called, subscribes to the event bus and turns core
 * events into toasts, dialogs and notifications. init also installs callbacks into core
 * components: the VPN approval launcher, labels for synthetic application ids, the pass popup
 * decider, and the upgrade listener or callback, all bound to the application context. Handlers
 * are delivered through onEventMainThread, and several check isAppActive so nothing is shown while
 * the user runs the app silently. Fragment dialogs go through showDialog, which drops them when no
 * current activity is available.
 */
package com.opera.max.ui;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;

import com.opera.max.R;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.UserSettings;
import com.opera.max.core.analytics.StatAgentManager;
import com.opera.max.core.traffic_package.sms.SmsQueryEvent;
import com.opera.max.core.update.ActivationEvent;
import com.opera.max.core.update.Pass;
import com.opera.max.core.update.PassManager;
import com.opera.max.core.update.PopupDecider;
import com.opera.max.core.update.PopupManager;
import com.opera.max.core.update.SlotStateEvent;
import com.opera.max.core.update.UsageAlert;
import com.opera.max.core.upgrade.UpdateProfileEntity;
import com.opera.max.core.upgrade.UpgradeCallback;
import com.opera.max.core.upgrade.UpgradeListener;
import com.opera.max.core.upgrade.UpgradeManager;
import com.opera.max.core.upgrade.UpgradeManager2;
import com.opera.max.core.util.AnalyticsEvent;
import com.opera.max.core.util.AnalyticsEvents;
import com.opera.max.core.util.Converter;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.FragmentUtils;
import com.opera.max.core.util.ReplaceableToast;
import com.opera.max.core.util.UiUtils;
import com.opera.max.core.util.UpdateChoice;
import com.opera.max.core.vpn.StatusEvent;
import com.opera.max.core.vpn.TunModeEvent;
import com.opera.max.core.vpn.TunnelManager;
import com.opera.max.core.web.AppBlockedEvent;
import com.opera.max.core.web.AppInfo;
import com.opera.max.core.web.ApplicationManager;
import com.opera.max.core.web.StateChangedEvent;
import com.opera.max.core.web.VpnHelper;
import com.opera.max.core.web.VpnStateManager;
import com.opera.max.core.web.WarningEvent;
import com.opera.max.core.web.WebDefaults;
import com.opera.max.ui.base.BaseActivity;
import com.opera.max.ui.notifier.NotifierManager;
import com.opera.max.ui.pass.PassActivationDialog;
import com.opera.max.ui.pass.PassBindAppDialog;
import com.opera.max.ui.pass.PassPopupDialog;
import com.opera.max.ui.pass.dialogs.ConfirmDialogUpgrade;
import com.opera.max.ui.pass.dialogs.ConfirmDialogUpgradeRelated;
import com.opera.max.ui.pass.dialogs.DialogResult;
import com.opera.max.ui.pass.dialogs.LoadingDialog;
import com.opera.max.ui.pass.dialogs.ResultListener;
import com.opera.max.ui.v2.DeviceNotSupportedDialog;
import com.opera.max.ui.v2.VpnApprovalActivity;
import com.opera.max.ui.v2.VpnDisableDialog;
import com.opera.max.ui.packagequery.AppBlockedDialog;
import com.opera.max.ui.packagequery.DialogActivity;
import com.opera.max.ui.packagequery.ReminderDialog;
import com.opera.max.ui.packagequery.VpnPermissionDialog;
import com.opera.max.ui.packagequery.WarningDialog;
import com.opera.max.ui.v6.notification.PassNotification;
import com.opera.max.ui.v6.notification.PassNotificationController;

public final class MainEventHandler {
    /**
     * Makes init idempotent: bus registration and callback setup happen only on the first call.
     */
    private boolean initialized;
    /**
     * Created eagerly at class load; with the constructor private, this is the only instance.
     */
    private static MainEventHandler instance = new MainEventHandler();
    /**
     * Duration strings loaded from resources in init; all four stay null until init runs.
     */
    private String firstText;
    private String secondText;
    private String thirdText;
    private String fourthText;

    /**
     * Running silently counts as inactive, which suppresses every dialog and notification gated by
     * this check.
     */
    static boolean isAppActive() {
        return !UserSettings.getInstance().isRunSilently();
    }

    /**
     * Shows the fragment in the current activity; when there is none, the dialog is dropped rather
     * than queued.
     */
    static void showDialog(final DialogFragment fragment, final String tag, final boolean allowStateLoss) {
        if (BaseActivity.getCurrent() != null) {
            FragmentUtils.showDialog(BaseActivity.getCurrent().getFragmentManager(), fragment, tag, allowStateLoss);
        }
    }

    public static MainEventHandler getInstance() {
        return instance;
    }

    public final void init() {
        // Registration happens before the flag is set, and a second call returns at once, so the
        // handler is never registered twice.
        if (!initialized) {
            EventBus.register(this);
            initialized = true;
            final Context appContext = ApplicationEnvironment.getAppContext();
            this.firstText = appContext.getResources().getString(R.string.v2_timeline_duration_years);
            this.secondText = appContext.getResources().getString(R.string.v2_timeline_duration_days);
            this.thirdText = appContext.getResources().getString(R.string.v2_timeline_duration_hours);
            this.fourthText = appContext.getResources().getString(R.string.v2_timeline_duration_minutes);
            // A null argument launches approval only if needed. An Integer is passed as flags, the
            // same kind of value BaseActivity gives VpnApprovalActivity.launch. Any other argument
            // type fails the cast.
            VpnHelper.setApprovalLauncher(new Converter() {
                @Override
                public final Object apply(final Object o) {
                    final Integer n = (Integer) o;
                    if (n == null) {
                        return VpnApprovalActivity.launchIfNeeded(appContext);
                    }
                    return VpnApprovalActivity.launch(appContext, n);
                }
            });
            // Negative ids get fixed labels from the undetected (-3), adjusted (-1) and offline
            // (-2) usage strings instead of an app name.
            final ApplicationManager instance = ApplicationManager.getInstance();
            instance.setAudioVideoLabel(appContext.getResources().getString(R.string.v2_label_media_server_name_app));
            instance.setLabel(-3, appContext.getResources().getString(R.string.v2_undetected_usage_name));
            instance.setLabel(-1, appContext.getResources().getString(R.string.v2_adjusted_usage_name));
            instance.setLabel(-2, appContext.getResources().getString(R.string.v2_offline_usage_name));
            // When a method refuses, it returns false with no side effect. When it accepts, it
            // does the display itself before returning true.
            PopupManager.popupDecider = new PopupDecider() {
                @Override
                public final boolean canShow(final Pass pass) {
                    // canShow refuses only while the keyboard is up; otherwise it opens
                    // PassPopupDialog with the pass id as its argument.
                    if (UiUtils.isKeyboardUp(ApplicationEnvironment.getAppContext())) {
                        return false;
                    }
                    final Bundle bundle = new Bundle();
                    bundle.putString("pass_id", pass.passId);
                    DialogActivity.startDialogWithArgs(ApplicationEnvironment.getAppContext(), PassPopupDialog.class, bundle);
                    return true;
                }

                @Override
                public final boolean canShowAt(final Pass pass, final int n) {
                    final Context context = ApplicationEnvironment.getAppContext();
                    // For app id n, it refuses when the screen is off, the keyguard is locked, the
                    // keyboard is up, or the pass does not allow this app.
                    if (DeviceInfo.isScreenOff(context) || DeviceInfo.isKeyguardLocked() || UiUtils.isKeyboardUp(context) || !PassManager.getInstance().isAppAllowed(n)) {
                        return false;
                    }
                    final AppInfo app = ApplicationManager.getInstance().getApp(n);
                    // An unknown app gets an empty name and package; the empty package never
                    // equals this app's own package name.
                    String appName = "";
                    String packageName = "";
                    if (app != null) {
                        appName = app.getName();
                        packageName = app.getPackageName();
                    }
                    // Never toasts over this app itself, and only while mobile data is connected
                    // and the VPN is running.
                    if (context.getPackageName().equals(packageName) || !DeviceInfo.isMobileConnected() || !VpnStateManager.getInstance().isRunning()) {
                        return false;
                    }
                    final String string = context.getResources().getString(R.string.pass_using_pass_toast, appName, pass.title);
                    // Top-centred toast shown for 3500 ms with the app name and the pass title,
                    // built with the appContext captured in init.
                    final ReplaceableToast toast = new ReplaceableToast(appContext);
                    toast.setText(string);
                    toast.setDuration(3500);
                    toast.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    toast.xOffset = 0;
                    toast.yOffset = 0;
                    toast.show(false);
                    return true;
                }
            };
            final UpgradeManager2 upgradeManager = UpgradeManager2.getInstance();
            // This branch installs the full listener; the UpgradeManager branch below installs a
            // two-method callback instead.
            if (upgradeManager instanceof UpgradeManager2) {
                upgradeManager.setListener(new UpgradeListener() {
                    // Progress notification builder. It is created on the first onDownloadStarted,
                    // reused by onDownloadProgress, and cleared by onDownloadReset so the next
                    // download builds a new one.
                    private NotificationCompat.Builder notificationBuilder;

                    @Override
                    public final void onNotificationCancelled() {
                        PassNotification.cancelUpgrade(ApplicationEnvironment.getAppContext());
                    }

                    @Override
                    public final void onUpToDate() {
                        final Context appContext = ApplicationEnvironment.getAppContext();
                        ReplaceableToast.show(appContext, appContext.getResources().getString(R.string.pass_tips_no_network), 2000);
                    }

                    @Override
                    public final void onChecking() {
                        final Context appContext = ApplicationEnvironment.getAppContext();
                        ReplaceableToast.show(appContext, appContext.getResources().getString(R.string.pass_upgrade_progress), 2000);
                    }

                    @Override
                    public final void onCheckFailed() {
                        final Context appContext = ApplicationEnvironment.getAppContext();
                        ReplaceableToast.show(appContext, appContext.getResources().getString(R.string.v5_upgrade_start), 2000);
                    }

                    @Override
                    public final void showProgressDialog() {
                        // The loading dialog is tagged UPDATE_DIALOG so hideProgressDialog can
                        // find it; false is passed for allowStateLoss.
                        MainEventHandler.showDialog(new LoadingDialog().setMessage(ApplicationEnvironment.getAppContext().getText(R.string.pass_upgrade_progress)), "UPDATE_DIALOG", false);
                    }

                    @Override
                    public final void hideProgressDialog() {
                        // Removes the UPDATE_DIALOG fragment if present. The transaction is
                        // committed even when it is empty, and commitAllowingStateLoss lets this
                        // run after the activity state is saved.
                        if (BaseActivity.getCurrent() != null) {
                            final FragmentManager fragmentManager = BaseActivity.getCurrent().getFragmentManager();
                            final FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
                            final Fragment fragmentByTag = fragmentManager.findFragmentByTag("UPDATE_DIALOG");
                            if (fragmentByTag != null) {
                                beginTransaction.remove(fragmentByTag);
                            }
                            beginTransaction.commitAllowingStateLoss();
                        }
                    }

                    @Override
                    public final void showNotifier() {
                        NotifierManager.getInstance().show("upgrade");
                    }

                    @Override
                    public final void hideNotifier() {
                        NotifierManager.getInstance().dismiss("upgrade");
                    }

                    @Override
                    public final void onDownloadReset() {
                        this.notificationBuilder = null;
                    }

                    @Override
                    public final void onUpdateFound(final UpdateProfileEntity updateProfileEntity) {
                        // Notifies only when the app is not silent and a profile was supplied.
                        if (isAppActive() && updateProfileEntity != null) {
                            PassNotification.showUpgradeNotification(ApplicationEnvironment.getAppContext(), updateProfileEntity.getUpdateTitle(), updateProfileEntity.getNotification());
                        }
                    }

                    @Override
                    public final void showConfirmDialog(final UpdateProfileEntity updateProfileEntity) {
                        // Any earlier PROMPT_DIALOG is removed first, so the new upgrade prompt
                        // does not sit beside an older one with the same tag.
                        if (BaseActivity.getCurrent() != null) {
                            final FragmentManager fragmentManager = BaseActivity.getCurrent().getFragmentManager();
                            final FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
                            final Fragment fragmentByTag = fragmentManager.findFragmentByTag("PROMPT_DIALOG");
                            if (fragmentByTag != null) {
                                beginTransaction.remove(fragmentByTag);
                            }
                            beginTransaction.commitAllowingStateLoss();
                        }
                        final ConfirmDialogUpgrade upgradeDialog = new ConfirmDialogUpgrade();
                        upgradeDialog.setProfile(updateProfileEntity);
                        upgradeDialog.setListener(new ResultListener() {
                            @Override
                            public final boolean onResult(final DialogResult dialogResult) {
                                // OK starts the upgrade with this profile and reports UPDATE;
                                // cancel and outside touch both report NOTNOW; other results do
                                // nothing. Returns false in every case.
                                switch (dialogResult) {
                                    case OK_CLICKED:
                                        UpgradeManager2.getInstance().startUpgrade(true, updateProfileEntity);
                                        AnalyticsEvents.reportUpdateDialogChoice(UpdateChoice.UPDATE);
                                        break;
                                    case CANCEL_CLICKED:
                                    case OUTSIDE_TOUCHED:
                                        AnalyticsEvents.reportUpdateDialogChoice(UpdateChoice.NOTNOW);
                                        break;
                                    default:
                                        break;
                                }
                                return false;
                            }
                        });
                        // Tracked before showDialog, so the event is counted even when no activity
                        // is available and the dialog is dropped.
                        StatAgentManager.getInstance().trackEvent(AnalyticsEvent.UPDATE_DIALOG_SHOW.name());
                        MainEventHandler.showDialog(upgradeDialog, "PROMPT_DIALOG", true);
                    }

                    @Override
                    public final void showRelatedPrompt() {
                        // Both related prompts reuse the PROMPT_DIALOG tag and differ only in
                        // their message string.
                        MainEventHandler.showDialog(new ConfirmDialogUpgradeRelated().setMessage(ApplicationEnvironment.getAppContext().getString(R.string.pass_upgrade_no_update)), "PROMPT_DIALOG", false);
                    }

                    @Override
                    public final void showRelatedNotice() {
                        MainEventHandler.showDialog(new ConfirmDialogUpgradeRelated().setMessage(ApplicationEnvironment.getAppContext().getString(R.string.pass_upgrade_timeout)), "PROMPT_DIALOG", false);
                    }

                    @Override
                    public final void showMessage(final UpdateProfileEntity updateProfileEntity) {
                        PassNotification.showMessageNotification(ApplicationEnvironment.getAppContext(), updateProfileEntity.getUpdateTitle(), updateProfileEntity.getNotification());
                    }

                    @Override
                    public final void onAppUpdateReady() {
                        if (isAppActive()) {
                            PassNotification.showAppUpdateNotification(ApplicationEnvironment.getAppContext());
                        }
                    }

                    @Override
                    public final void onDownloadStarted(final UpdateProfileEntity updateProfileEntity) {
                        // Only the first start after a reset builds the notification; repeated
                        // starts keep the existing builder.
                        if (updateProfileEntity != null && this.notificationBuilder == null) {
                            final Context appContext = ApplicationEnvironment.getAppContext();
                            final String title = updateProfileEntity.getUpdateTitle();
                            updateProfileEntity.getNotification();
                            this.notificationBuilder = PassNotification.buildUpgradeNotification(appContext, title);
                        }
                    }

                    @Override
                    public final void onDownloadProgress(final int n) {
                        // Uses whatever builder onDownloadStarted stored; before the first start
                        // or after a reset, that is null.
                        PassNotification.updateProgress(ApplicationEnvironment.getAppContext(), this.notificationBuilder, n);
                    }
                });
            } else if (upgradeManager instanceof UpgradeManager) {
                upgradeManager.setCallback(new UpgradeCallback() {
                    @Override
                    public final void onUpgradeAvailable(final String s, final String s2) {
                        // The two strings are passed straight into the done notification.
                        PassNotification.showDoneNotification(ApplicationEnvironment.getAppContext(), s, s2);
                    }

                    @Override
                    public final void onCancelled() {
                        PassNotification.cancelDoneNotification(ApplicationEnvironment.getAppContext());
                    }
                });
            }
        }
    }

    private MainEventHandler() {
    }

    public final void onEventMainThread(final AppBlockedEvent event) {
        if (isAppActive()) {
            // Looks up the event's app id and lets AppBlockedDialog decide whether to show;
            // nothing happens in silent mode.
            AppBlockedDialog.showIfBlocked(ApplicationEnvironment.getAppContext(), ApplicationManager.getInstance().getApp(event.appId));
        }
    }

    public final void onEventMainThread(final SmsQueryEvent smsQueryEvent) {
        ReplaceableToast.show(ApplicationEnvironment.getAppContext(), ApplicationEnvironment.getAppContext().getResources().getString(R.string.drarino_package_recheck_tips_succeeded), 3500);
    }

    public final void onEventMainThread(final SlotStateEvent slotStateEvent) {
        // The pass notification is hidden while the slot is online and shown while it is offline.
        PassNotificationController.getInstance().setVisible(!slotStateEvent.online);
        if (slotStateEvent.online) {
            final boolean running = VpnStateManager.getInstance().isRunning();
            final boolean mobileConnected = DeviceInfo.isMobileConnected();
            // Going online with the VPN running over mobile data opens VpnDisableDialog; going
            // offline always stops the VPN.
            if (running && mobileConnected) {
                DialogActivity.startDialog(ApplicationEnvironment.getAppContext(), VpnDisableDialog.class);
            }
        } else {
            VpnHelper.stop();
        }
    }

    public final void onEventMainThread(final StateChangedEvent stateChangedEvent) {
        if (isAppActive()) {
            // Enabled shows the reminder dialog, disabled shows the not-supported dialog; neither
            // appears in silent mode.
            if (stateChangedEvent.enabled) {
                DialogActivity.startDialog(ApplicationEnvironment.getAppContext(), ReminderDialog.class);
            } else {
                DialogActivity.startDialog(ApplicationEnvironment.getAppContext(), DeviceNotSupportedDialog.class);
            }
        }
    }

    public final void onEventMainThread(final WebDefaults webDefaults) {
        if (isAppActive()) {
            DialogActivity.startDialog(ApplicationEnvironment.getAppContext(), VpnPermissionDialog.class);
        }
    }

    public final void onEventMainThread(final WarningEvent warningEvent) {
        // Shown regardless of silent mode, unlike the gated handlers above.
        DialogActivity.startDialog(ApplicationEnvironment.getAppContext(), WarningDialog.class);
    }

    public final void onEventMainThread(final TunModeEvent tunModeEvent) {
        if (!tunModeEvent.tunManMode) {
            ReplaceableToast.show(ApplicationEnvironment.getAppContext(), R.string.drarino_oem_tunman_start_failed);
        }
    }

    public final void onEventMainThread(final StatusEvent statusEvent) {
        // The event's contents are not read; the toast depends on whether TunnelManager is active
        // when the event is delivered.
        if (!TunnelManager.getInstance().isActive()) {
            ReplaceableToast.show(ApplicationEnvironment.getAppContext(), R.string.drarino_oem_tunman_disconnect);
        }
    }

    /**
     * Receives activation events and does nothing with them.
     */
    public final void onEventMainThread(final ActivationEvent activationEvent) {
    }

    public final void onEventMainThread(final UsageAlert usageAlert) {
        final Bundle bundle = new Bundle();
        // An unbound pass opens the bind dialog with pass and app ids. A bound pass opens the
        // activation dialog only if activation is required. Otherwise nothing is shown.
        if (!usageAlert.appBound) {
            bundle.putString("pass_id", usageAlert.passId);
            bundle.putInt("app_id", usageAlert.appId);
            DialogActivity.startDialogWithArgs(ApplicationEnvironment.getAppContext(), PassBindAppDialog.class, bundle);
        } else if (usageAlert.activationRequired) {
            bundle.putString("pass_id", usageAlert.passId);
            DialogActivity.startDialogWithArgs(ApplicationEnvironment.getAppContext(), PassActivationDialog.class, bundle);
        }
    }
}
