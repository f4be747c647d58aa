/*
 * Activation kinds: APP_INSTALL is used for "app-install" passes, FREE for every other kind.
 */
package com.opera.max.core.update;

public enum PassActivationType {
    FREE,
    APP_INSTALL;

    public final boolean isAppInstall() {
        return this == APP_INSTALL;
    }
}
