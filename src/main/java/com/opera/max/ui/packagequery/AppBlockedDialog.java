/*
 * Dialog shown when an app in the foreground uses the network, letting the user unblock it or keep
 * it blocked for this session or forever. showIfBlocked stores the app in a static slot and
 * launches BlockDialogActivity, which creates this fragment; onResume reads that slot to build the
 * message, and the button handlers apply the choice to it. The static fields are shared across
 * instances and guarded by the class lock. The slot is cleared in onDestroy, and a network change
 * or a WebDefaults event can close the dialog early.
 */
package com.opera.max.ui.packagequery;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.opera.max.R;
import com.opera.max.core.analytics.StatAgentManager;
import com.opera.max.core.util.AnalyticsEvent;
import com.opera.max.core.util.AnalyticsEvents;
import com.opera.max.core.util.AnalyticsParam;
import com.opera.max.core.util.BlockChoice;
import com.opera.max.core.util.DialogType;
import com.opera.max.core.util.EventBusHelper;
import com.opera.max.core.vpn.NetworkTypeUtils;
import com.opera.max.core.web.AppInfo;
import com.opera.max.core.web.ApplicationManager;
import com.opera.max.core.web.ConnectivityReceiver;
import com.opera.max.core.web.ForegroundAppMonitor;
import com.opera.max.core.web.NetworkListener;
import com.opera.max.core.web.NetworkMonitor;
import com.opera.max.core.web.NetworkType2;
import com.opera.max.core.web.SleepModeManager;
import com.opera.max.core.web.WebDefaults;
import com.opera.max.ui.pass.dialogs.ConfirmDialogBase;

import java.util.Map;

public class AppBlockedDialog extends ConfirmDialogBase implements NetworkListener {

    /**
     * True between onStart and onStop; showIfBlocked does nothing while it is set.
     */
    private static boolean sVisible;
    /**
     * The app the dialog is about. When it is null, onResume finishes at once and the button
     * handlers do nothing.
     */
    private static AppInfo sPendingApp = null;

    @InjectView(R.id.body_text)
    private TextView mContentView;

    @InjectView(R.id.block_no_more_prompt)
    private CheckBox mNoMorePrompt;

    /**
     * Returns true only when it asked BlockDialogActivity to start. That requires that no dialog
     * is visible and that the app's uid equals the current foreground state. If the current
     * tracker already lists the uid as blocked, it shows a toast and marks the app blocked on the
     * current network type instead of opening a dialog.
     */
    public static synchronized boolean showIfBlocked(Context context, AppInfo appInfo) {
        boolean shown = false;
        if (!sVisible) {
            if (appInfo.getUid() == ForegroundAppMonitor.getInstance().getCurrentState()) {
                if (ApplicationManager.getInstance().getCurrentTracker().isBlockedUid(appInfo.getUid())) {
                    BlockingToastCounter.getInstance().tryShowToast(context, appInfo);
                    appInfo.setBlocked(true, NetworkMonitor.getNetworkType());
                } else {
                    // Stored before the activity starts so that the new dialog finds the app in
                    // onResume.
                    sPendingApp = appInfo;
                    BlockDialogActivity.start(context, AppBlockedDialog.class);
                    shown = true;
                }
            }
        }

        return shown;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.app_blocked_activity_layout, container, false);
        ButterKnife.inject(this, view);
        setTitle(getString(R.string.dr_dialog_title));
        setOkText(getString(R.string.dr_dialog_restrict_access));
        setCancelText(getString(R.string.dr_dialog_ok));
        return view;
    }

    @Override
    public final void releaseViews() {
        ButterKnife.reset(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the dialog not cancelable, then subscribes to connectivity changes and the event
        // bus; onDestroy undoes both subscriptions.
        setCancelable(false);
        ConnectivityReceiver.getInstance().addListener(this);
        EventBusHelper.register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        sVisible = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        sVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        String appName = "";
        // Read under the class lock, since showIfBlocked and the button handlers touch the same
        // slot.
        synchronized (AppBlockedDialog.class) {
            if (sPendingApp == null) {
                finish();
                return;
            } else {
                appName = sPendingApp.getName();
            }
        }

        // Picks the sleep-mode wording when sleep mode is on. Both strings take the app name and a
        // network label; for example, an app on MOBILE gives 2/3/4G, and any other type gives
        // WiFi.
        int contentId = SleepModeManager.getInstance().isInSleepMode()
                ? R.string.dr_dialog_message_sleepmode : R.string.dr_dialog_message;
        NetworkType2 type = NetworkMonitor.getNetworkType();
        String messageType = type == NetworkType2.MOBILE ? "2/3/4G" : "WiFi";
        mContentView.setText(getResources().getString(contentId, appName, messageType));
    }

    @Override
    public void onDestroy() {
        // The pending app is cleared on every destroy, whichever way the dialog was closed.
        clearPendingApp();
        EventBusHelper.unregister(this);
        ConnectivityReceiver.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public final void onNetworkChanged(NetworkInfo mobileInfo) {
        // Closes the dialog when there is no mobile network info or the network is not a mobile
        // type.
        if (mobileInfo == null || !NetworkTypeUtils.isMobileType(mobileInfo.getType())) {
            finish();
        }
    }

    /**
     * Called on the main thread for WebDefaults events. It closes the dialog while an app is
     * pending.
     */
    public void onEventMainThread(WebDefaults event) {
        synchronized (AppBlockedDialog.class) {
            if (sPendingApp != null) {
                finish();
            }
        }
    }

    @Override
    protected void onCancel() {
        // With the box ticked, the app is blocked forever and then also for the session; unticked,
        // it is blocked only for the session. Either way the choice is reported before the base
        // handling runs.
        if (mNoMorePrompt.isChecked()) {
            blockForever();
        }
        blockForSession();
        super.onCancel();
    }

    @Override
    protected void onOK() {
        // Ticked: clears the permanent block on the current network type and reports an unblock,
        // without the session call. Unticked: unblocks for the session only.
        if (mNoMorePrompt.isChecked()) {
            synchronized (AppBlockedDialog.class) {
                if (sPendingApp != null) {
                    Context context = getActivity();
                    NetworkType2 type = NetworkMonitor.getNetworkType();
                    sPendingApp.setPermanentBlock(false, type);

                    BlockChoice choice = SleepModeManager.getInstance().isInSleepMode()
                            ? BlockChoice.SM_UNBLOCK : BlockChoice.UNBLOCK;
                    AnalyticsEvents.reportBlockDialogChoice(choice);

                    {
                        // The MODE value reads Unblocked on a mobile network and Blocked
                        // otherwise.
                        boolean isMobile = (type == NetworkType2.MOBILE);
                        Map<String, String> params =
                                AnalyticsEvents.buildParams(
                                    AnalyticsParam.MODE.name(),
                                    isMobile ? "Unblocked" : "Blocked",
                                    AnalyticsParam.ENTRY.name(),
                                    DialogType.BLOCKED_DIALOG.name());
                        StatAgentManager.getInstance().trackEventWithParams(
                                AnalyticsEvent.APP_MOBILE_BLOCKED.name(),
                                params);
                    }
                }
            }
        } else {
            unblockForSession();
        }

        super.onOK();
    }

    /**
     * Static and synchronized, so it takes the same class lock as the other accesses to
     * sPendingApp.
     */
    private static synchronized void clearPendingApp() {
        sPendingApp = null;
    }

    /**
     * Each handler re-checks sPendingApp under the class lock, so once the slot is cleared the
     * handler does nothing. Choices made in sleep mode are reported with their SM_ variant.
     */
    private synchronized void unblockForSession() {
        synchronized (AppBlockedDialog.class) {
            if (sPendingApp != null) {
                Context context = getActivity();
                NetworkType2 type = NetworkMonitor.getNetworkType();
                sPendingApp.setBlocked(false, type);

                BlockChoice choice = SleepModeManager.getInstance().isInSleepMode()
                        ? BlockChoice.SM_UNBLOCK_FOR_SESSION : BlockChoice.UNBLOCK_FOR_SESSION;
                AnalyticsEvents.reportBlockDialogChoice(choice);
            }
        }
    }

    private synchronized void blockForSession() {
        synchronized (AppBlockedDialog.class) {
            if (sPendingApp != null) {
                Context context = getActivity();
                NetworkType2 type = NetworkMonitor.getNetworkType();
                sPendingApp.setBlocked(true, type);

                BlockChoice choice = SleepModeManager.getInstance().isInSleepMode()
                        ? BlockChoice.SM_BLOCK_FOR_SESSION : BlockChoice.BLOCK_FOR_SESSION;
                AnalyticsEvents.reportBlockDialogChoice(choice);
            }
        }
    }

    private synchronized void blockForever() {
        synchronized (AppBlockedDialog.class) {
            if (sPendingApp != null) {
                Context context = getActivity();
                NetworkType2 type = NetworkMonitor.getNetworkType();
                sPendingApp.setBlockForever(type);

                BlockChoice choice = SleepModeManager.getInstance().isInSleepMode()
                        ? BlockChoice.SM_BLOCK_FOREVER : BlockChoice.BLOCK_FOREVER;
                AnalyticsEvents.reportBlockDialogChoice(choice);
            }
        }
    }

}
