/*
 * Single shared PackageSetStore in its own file; setAllowed adds or removes an app name and
 * isAllowed checks whether it is present.
 */
package com.opera.max.core.web;

/**
 * Apps another app has allowed saving for.
 */
public final class SavingWhitelistStore extends PackageSetStore {
    private static SavingWhitelistStore instance;

    private SavingWhitelistStore() {
        super("com.opera.max.saving_whitelist");
    }

    public static synchronized SavingWhitelistStore getInstance() {
        if (instance == null) {
            instance = new SavingWhitelistStore();
        }
        return instance;
    }

    public final void setAllowed(String app, boolean allowed) {
        put(app, allowed);
    }

    public final boolean isAllowed(String app) {
        return contains(app);
    }
}
