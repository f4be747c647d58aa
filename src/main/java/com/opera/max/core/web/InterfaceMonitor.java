package com.opera.max.core.web;

/**
 * Network interface detection of ThirdPartyVpnManager.
 */
final class InterfaceMonitor {
}
