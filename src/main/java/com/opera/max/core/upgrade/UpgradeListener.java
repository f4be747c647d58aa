/*
 * Callbacks for the upgrade flow. The eight progress callbacks from onStart to onFinish have empty
 * default bodies, so an implementer overrides only those it needs. Every method after them is
 * abstract and must be implemented; these cover check results, dialogs, the notifier and download
 * updates.
 */
package com.opera.max.core.upgrade;

public interface UpgradeListener {
    default void onStart() {}

    default void onProgress(int percent) {}

    default void onFailure(String hint) {}

    default void onPause() {}

    default void onFileReady(String filePath) {}

    default void onCancel() {}

    default void onMessage(String hint) {}

    default void onFinish() {}

    void onNotificationCancelled();

    void onUpToDate();

    void onChecking();

    void onCheckFailed();

    void showProgressDialog();

    void hideProgressDialog();

    void showNotifier();

    void hideNotifier();

    void onDownloadReset();

    void onUpdateFound(UpdateProfileEntity profile);

    void showConfirmDialog(UpdateProfileEntity profile);

    void showRelatedPrompt();

    void showRelatedNotice();

    void showMessage(UpdateProfileEntity profile);

    void onAppUpdateReady();

    void onDownloadStarted(UpdateProfileEntity profile);

    void onDownloadProgress(int percent);
}
