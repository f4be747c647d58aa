/*
 * Delivers setting changes to one listener on the main thread through a Handler.
 * notifySettingChanged turns a key into a message id; the handler callback turns the id back into
 * a key and calls the listener with the value read from AppSettings at delivery time. The ids 0 to
 * 7 must agree across the constructor constants, the literals in notifySettingChanged and
 * cancelPending.
 */
package com.opera.max.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class SettingNotifier {

    final AppSettings settings;
    final SettingListener listener;
    private final Handler handler;

    public SettingNotifier(AppSettings settings, SettingListener listener) {
        this.settings = settings;

        // These local ids must equal the numeric literals used in notifySettingChanged and cleared
        // in cancelPending.
        final int SHOW_WIFI_TRAFFIC_MSG = 0;
        final int VPN_DIRECT_MODE_MSG = 1;
        final int TURBO_SERVICE_AVAILABLE_MSG = 2;
        final int PERIODIC_GEOIP_CHECK_ENABLED_MSG = 3;
        final int FIRST_RUN_EXPERIENCE_SHOWN_MSG = 4;
        final int VPN_DIRECT_MODE_ON_WIFI_MSG = 5;
        final int INSTALLED_SHORTCUT_MSG = 6;
        final int ENABLE_PASS_MSG = 7;

        // Bound to the main looper, so the listener always runs on the main thread, whichever
        // thread changed the setting.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                boolean messageHandled = true;
                SettingKey key;

                switch (msg.what) {
                    case SHOW_WIFI_TRAFFIC_MSG:
                        key = SettingKey.SHOW_WIFI_TRAFFIC;
                        break;
                    case VPN_DIRECT_MODE_MSG:
                        key = SettingKey.VPN_DIRECT_MODE;
                        break;
                    case VPN_DIRECT_MODE_ON_WIFI_MSG:
                        key = SettingKey.VPN_DIRECT_MODE_ON_WIFI;
                        break;
                    case PERIODIC_GEOIP_CHECK_ENABLED_MSG:
                        key = SettingKey.PERIODIC_GEOIP_CHECK_ENABLED;
                        break;
                    case FIRST_RUN_EXPERIENCE_SHOWN_MSG:
                        key = SettingKey.FIRST_RUN_EXPERIENCE_SHOWN;
                        break;
                    case TURBO_SERVICE_AVAILABLE_MSG:
                        key = SettingKey.TURBO_SERVICE_AVAILABLE;
                        break;
                    case INSTALLED_SHORTCUT_MSG:
                        key = SettingKey.INSTALLED_SHORTCUT;
                        break;
                    case ENABLE_PASS_MSG:
                        key = SettingKey.ENABLE_PASS;
                        break;

                    default:
                        // Returning false for an unknown id lets Handler fall back to its own
                        // handleMessage, which does nothing here.
                        return false;
                }

                // Reads the current value now rather than the value at the time of the change, so
                // the listener always sees the latest state.
                notifyListener(key);
                return messageHandled;
            }

        });

        this.listener = listener;
    }

    public void notifySettingChanged(SettingKey key) {
        int msgId;

        // Keys without their own message id are reported as SHOW_WIFI_TRAFFIC
        switch (key) {
            case VPN_DIRECT_MODE:
                msgId = 1;
                break;
            case VPN_DIRECT_MODE_ON_WIFI:
                msgId = 5;
                break;
            case PERIODIC_GEOIP_CHECK_ENABLED:
                msgId = 3;
                break;
            case FIRST_RUN_EXPERIENCE_SHOWN:
                msgId = 4;
                break;
            case TURBO_SERVICE_AVAILABLE:
                msgId = 2;
                break;
            case INSTALLED_SHORTCUT:
                msgId = 6;
                break;
            case ENABLE_PASS:
                msgId = 7;
                break;

            // SHOW_NO_SAVING_APP, SHOW_ALL_USAGE and SHOW_SCREENLOCK_USAGE land here. They are
            // delivered with the SHOW_WIFI_TRAFFIC key and that setting's value.
            default:
                assert key == SettingKey.SHOW_WIFI_TRAFFIC;
                msgId = 0;
        }

        // Removing before sending merges rapid changes. For example, turning VPN_DIRECT_MODE on
        // and then off before the main loop runs leaves one message, and the listener sees only
        // false.
        handler.removeMessages(msgId);
        handler.sendMessage(handler.obtainMessage(msgId));
    }

    /**
     * Clears every id that notifySettingChanged can send.
     */
    public void cancelPending() {
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeMessages(5);
        handler.removeMessages(6);
        handler.removeMessages(7);
    }

    private void notifyListener(SettingKey key) {
        listener.onSettingChanged(key, settings.getSetting(key));
    }
}
