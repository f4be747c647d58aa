/*
 * Checked exception pairing an UpgradeError with a hint, which becomes the exception message.
 */
package com.opera.max.core.upgrade;

public final class UpgradeException extends Exception {

    public final UpgradeError error;

    public UpgradeException(final UpgradeError error, final String hint) {
        super(hint);
        this.error = error;
    }
}
