/*
 * Kind of activation, passed to PassActivation by ClientActivation, ServerActivation and
 * AppInstallActivation respectively.
 */
package com.opera.max.core.update;

public enum ActivationSource {
    CLIENT,
    SERVER,
    APP_INSTALL
}
