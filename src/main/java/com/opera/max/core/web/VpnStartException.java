package com.opera.max.core.web;

/**
 * The system could not be asked for the VPN permission.
 */
public class VpnStartException extends Exception {
    public VpnStartException(Throwable cause) {
        super(cause);
    }
}
