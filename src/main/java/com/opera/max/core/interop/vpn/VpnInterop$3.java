package com.opera.max.core.interop.vpn;

import com.opera.max.core.SettingKey;
import com.opera.max.core.SettingListener;
import com.opera.max.core.interop.service.ServiceHelper;

/**
 * Only a VPN_DIRECT_MODE change calls startVpn. Other keys are skipped and oldValue is unused.
 */
final class VpnInterop$3 implements SettingListener {
    @Override
    public final void onSettingChanged(SettingKey name, boolean oldValue) {
        if (name == SettingKey.VPN_DIRECT_MODE) {
            if (ServiceHelper.getController() != null) {
                ServiceHelper.getController().startVpn();
            }
        }
    }
}
