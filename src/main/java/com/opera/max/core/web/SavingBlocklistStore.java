/*
 * Single shared PackageSetStore in its own file; setBlocked adds or removes an app name and
 * isBlocked checks whether it is present.
 */
package com.opera.max.core.web;

/**
 * Apps another app has taken out of saving.
 */
public final class SavingBlocklistStore extends PackageSetStore {
    private static SavingBlocklistStore instance;

    private SavingBlocklistStore() {
        super("com.opera.max.saving_blocklist");
    }

    public static synchronized SavingBlocklistStore getInstance() {
        if (instance == null) {
            instance = new SavingBlocklistStore();
        }
        return instance;
    }

    public final void setBlocked(String app, boolean blocked) {
        put(app, blocked);
    }

    public final boolean isBlocked(String app) {
        return contains(app);
    }
}
