package com.opera.max.core.web;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Whether the user should be warned that the device shares its connection (tethering), which
 * the saving can't cover.
 */
public final class NetworkWarningState {
    private static final String[] TETHER_PREFIXES = { "rndis", "ap", "swlan", "bt-pan" };
    private static NetworkWarningState instance;

    public static synchronized NetworkWarningState getInstance() {
        if (instance == null) {
            instance = new NetworkWarningState();
        }
        return instance;
    }

    /**
     * True when a tethering interface is up.
     */
    public final boolean shouldWarn() {
        try {
            if (NetworkInterface.getNetworkInterfaces() == null) {
                return false;
            }
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (String prefix : TETHER_PREFIXES) {
                    if (nif.isUp() && nif.getName().startsWith(prefix)) {
                        return true;
                    }
                }
            }
        } catch (SocketException e) {
        }
        return false;
    }
}
