package com.opera.max.core.web;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;

import com.opera.max.core.AppSettings;
import com.opera.max.core.SettingKey;
import com.opera.max.core.util.Converter;

/**
 * The VPN as the rest of the app sees it: the system's permission, the user's on/off choice
 * (kept by VpnStateManager) and the running state.
 */
public final class VpnHelper {
    private static boolean stopRequested;
    private static Converter approvalLauncher;

    private VpnHelper() {
    }

    /**
     * The system's prompt, or null when the app holds the VPN permission.
     */
    public static Intent getPrepareIntent(Context context) throws VpnStartException {
        try {
            return VpnService.prepare(context);
        } catch (RuntimeException e) {
            throw new VpnStartException(e);
        }
    }

    public static void prepareVpn(Context context) throws VpnStartException {
        getPrepareIntent(context);
    }

    /**
     * True while the system has to ask the user first: never approved, or another app's VPN took
     * over.
     */
    public static boolean isVpnActive(Context context) {
        try {
            return VpnService.prepare(context) != null;
        } catch (RuntimeException e) {
            return true;
        }
    }

    public static boolean needsApproval(Context context) {
        return isVpnActive(context);
    }

    public static boolean needsConfirmation(Context context) {
        return isVpnActive(context);
    }

    public static boolean isPrepared(Context context) {
        return !isVpnActive(context);
    }

    public static boolean isReady(Context context) {
        return !isVpnActive(context);
    }

    /**
     * Approved by the user through the prompt and still held.
     */
    public static boolean isVpnPrepared(Context context) {
        return context.getSharedPreferences("com.opera.max.vpn_state_manager", Context.MODE_PRIVATE)
                .getBoolean("vpn_approved", false) && !isVpnActive(context);
    }

    public static void setVpnApproved(boolean approved) {
        VpnStateManager.getInstance().context.getSharedPreferences("com.opera.max.vpn_state_manager",
                Context.MODE_PRIVATE).edit().putBoolean("vpn_approved", approved).apply();
    }

    /**
     * A connected network other than a VPN.
     */
    public static boolean isVpnNetwork(NetworkInfo info) {
        return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_VPN;
    }

    static void setStopRequested() {
        stopRequested = true;
    }

    public static boolean isStopRequested() {
        return stopRequested;
    }

    public static void resetVpn() {
        stopRequested = false;
    }

    public static void reset() {
        resetVpn();
    }

    /** The user's choice. */
    public static boolean isEnabled(Context context) {
        return VpnStateManager.getInstance().vpnState.isEnabled();
    }

    public static boolean isVpnEnabled(Context context) {
        return isEnabled(context);
    }

    public static boolean shouldRunVpn(Context context) {
        return isEnabled(context);
    }

    public static boolean isVpnOn(Context context) {
        return VpnStateManager.getInstance().isRunning();
    }

    /** Running and not in direct mode. */
    public static boolean isActive(Context context) {
        return VpnStateManager.getInstance().isBroadcasting();
    }

    public static boolean isVpnDirectMode(Context context) {
        return AppSettings.getInstance(context).getSetting(SettingKey.VPN_DIRECT_MODE);
    }

    /**
     * Turning saving on leaves direct mode and starts the VPN; turning it off stops it.
     */
    public static void setVpnEnabled(Context context, boolean enabled) {
        if (enabled) {
            AppSettings.getInstance(context).setSetting(SettingKey.VPN_DIRECT_MODE, false);
            VpnStateManager.getInstance().start();
        } else {
            VpnStateManager.getInstance().stop();
        }
    }

    public static void enable(Context context) {
        setVpnEnabled(context, true);
    }

    public static void startVpn(Context context) {
        setVpnEnabled(context, true);
    }

    public static void start() {
        VpnStateManager.getInstance().start();
    }

    public static void stop() {
        VpnStateManager.getInstance().stop();
    }

    public static void setApprovalLauncher(Converter launcher) {
        approvalLauncher = launcher;
    }

    /**
     * Shows the approval screen when the permission is missing, else starts the VPN.
     */
    public static void requestStart(Context context) {
        if (approvalLauncher == null || !Boolean.TRUE.equals(approvalLauncher.apply(null))) {
            setVpnEnabled(context, true);
        }
    }

    /** Tells the state listeners to show the current state again. */
    public static void refresh(Context context) {
        VpnStateManager.getInstance().notifyListeners();
    }

    public static void refresh() {
        VpnStateManager.getInstance().notifyListeners();
    }
}
