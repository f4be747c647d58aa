package com.opera.max.core.interop;

/**
 * Base of VpnInterop.
 */
public class UsageConstants {
}
