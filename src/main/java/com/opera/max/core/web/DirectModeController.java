/*
 * Decides whether traffic should bypass the VPN, using the VPN_DIRECT_MODE setting, the
 * DIRECT_ON_FREE_NETWORK config option and the current network type. Each of the three listener
 * fields filters its own kind of change and forwards the relevant ones to the single optional
 * DirectModeListener, which can then call shouldBypassVpn again.
 */
package com.opera.max.core.web;

import android.content.Context;
import android.net.NetworkInfo;

import com.opera.max.core.AppSettings;
import com.opera.max.core.SettingKey;
import com.opera.max.core.SettingListener;
import com.opera.max.core.interop.vpn.ConfigOption;
import com.opera.max.core.interop.vpn.OptionListener;
import com.opera.max.core.interop.vpn.VpnConfig;
import com.opera.max.core.vpn.NetworkMonitor;

public final class DirectModeController {
    public final Context context;
    public final ConnectivityReceiver networkMonitor;
    /**
     * May be null; every forwarding listener checks it before calling.
     */
    public DirectModeListener listener;

    public final NetworkListener networkListener = new NetworkListener() {
        @Override
        public final void onNetworkChanged(NetworkInfo network) {
            if (DirectModeController.this.listener != null) {
                DirectModeController.this.listener.onChanged();
            }
        }

    };

    public final OptionListener configListener = new OptionListener() {
        @Override
        public final void onOptionChanged(ConfigOption option) {
            if (option == ConfigOption.DIRECT_ON_FREE_NETWORK) {
                if (DirectModeController.this.listener != null) {
                    DirectModeController.this.listener.onChanged();
                }
            }
        }

    };

    public final SettingListener settingsListener = new SettingListener() {
        @Override
        public final void onSettingChanged(SettingKey key, boolean value) {
            if (key == SettingKey.VPN_DIRECT_MODE) {
                if (DirectModeController.this.listener != null) {
                    DirectModeController.this.listener.onChanged();
                }
            }
        }

    };

    public DirectModeController(Context context) {
        // Keeps the application context rather than the caller's context.
        this.context = context.getApplicationContext();

        this.networkMonitor = ConnectivityReceiver.getInstance();
    }

    public final boolean shouldBypassVpn() {

        boolean result = false;

        // When VPN_DIRECT_MODE is on, the result stays false; the network checks apply only when
        // the setting is off.
        if (!AppSettings.getInstance(context).getSetting(SettingKey.VPN_DIRECT_MODE)) {

            NetworkInfo info = networkMonitor.getCurrentNetworkInfo();
            // No current network counts as a bypass. Otherwise a bypass needs the option enabled
            // and a network that isMobileType rejects; with the option on, a mobile network gives
            // false.
            if (info == null) {
                result = true;
            } else {
                result = VpnConfig.getInstance(context).isEnabled(ConfigOption.DIRECT_ON_FREE_NETWORK)
                        && !NetworkMonitor.isMobileType(info.getType());
            }
        }

        return result;
    }
}
