/*
 * Client-side activation whose requestActivation always returns false, so it never starts a
 * request itself.
 */
package com.opera.max.core.update;

public final class ClientActivation extends PassActivation {
    @Override
    protected final boolean requestActivation(String key) {
        return false;
    }

    public ClientActivation() {
        super(ActivationSource.CLIENT);
    }
}
