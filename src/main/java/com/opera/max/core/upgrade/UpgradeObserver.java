package com.opera.max.core.upgrade;

/**
 * What the screens see of the upgrade manager: checks, the downloaded package, and the UI's life.
 */
public abstract class UpgradeObserver {

    public abstract void checkForUpdate();

    public abstract void deleteApk();

    public void onUiReady() {
    }

    public void onUiResumed() {
    }

    public void onUiPaused() {
    }
}
