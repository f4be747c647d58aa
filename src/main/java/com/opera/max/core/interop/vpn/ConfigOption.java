package com.opera.max.core.interop.vpn;

/**
 * VPN options that VpnConfig keeps.
 */
public enum ConfigOption {
    DIRECT_ON_FREE_NETWORK,
    ;
}
