/*
 * Tracks whether the VPN is effectively active, meaning it is running and direct mode is off.
 * setState and setDirectMode update the two flags under the object lock, push the result to
 * NetworkStateHolder and notify listeners when the active value flips.
 */
package com.opera.max.core.web;

import android.content.Context;

import com.opera.max.core.AppSettings;
import com.opera.max.core.SettingKey;

public final class VpnAvailability {
    private final Context context;
    private boolean vpnRunning;

    private boolean directMode;
    final AvailabilityListenerList listeners = new AvailabilityListenerList(this);

    public VpnAvailability(Context context, VpnConnectionState connState) {
        this.context = context.getApplicationContext();
        vpnRunning = connState.isStarted();
        directMode = AppSettings.getInstance(this.context).getSetting(SettingKey.VPN_DIRECT_MODE);
    }

    /**
     * For example, a running VPN with direct mode on gives false.
     */
    public final synchronized boolean isVpnActive() {
        return vpnRunning && !directMode;
    }

    public final synchronized void setDirectMode(boolean directMode) {
        if (directMode != this.directMode) {
            boolean vpnActive = isVpnActive();
            this.directMode = directMode;
            // Only a flip of the combined value notifies; turning direct mode on while the VPN is
            // stopped notifies no one.
            if (vpnActive != isVpnActive()) {
                notifyAvailability(true);
            }
        }
    }

    public final synchronized void setState(VpnConnectionState connState) {
        boolean started = connState.isStarted();
        if (started != vpnRunning) {
            boolean vpnActive = isVpnActive();
            vpnRunning = started;
            // NetworkStateHolder is refreshed on every change to the running flag, but listeners
            // only when the active value flips. Starting the VPN with direct mode on updates the
            // holder with false and notifies no listener.
            notifyAvailability(vpnActive != isVpnActive());
        }
    }

    private void notifyAvailability(boolean changed) {
        NetworkStateHolder stateHolder = NetworkStateHolder.getInstance();

        if (stateHolder != null) {
            stateHolder.updateVpn(isVpnActive());
        }

        if (changed) {
            listeners.notifyListeners();
        }
    }
}
