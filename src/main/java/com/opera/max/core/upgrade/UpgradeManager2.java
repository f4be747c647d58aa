/*
 * Drives the app's upgrade flow from UpgradeManager's profile sync. Each sync result runs
 * onChecked, which compares the profile's version code with the installed one and tells the single
 * UpgradeListener what to show. A check the user started answers with failed, up to date, ready to
 * install, or a confirm dialog; a start-up check reports only a newer profile. startUpgrade passes
 * UpgradeDownloader's events on to the listener, and applyUpgrade opens the package installer on
 * the downloaded apk.
 */
package com.opera.max.core.upgrade;

import android.content.Intent;
import android.net.Uri;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.sync.SyncListener;
import com.opera.max.core.sync.SyncResult;
import com.opera.max.core.util.DeviceInfo;

import java.io.File;

/**
 * The app's upgrade manager: UpgradeManager's profile checks, told to the screens through an
 * UpgradeListener, and the download of the new package through UpgradeDownloader.
 */
public final class UpgradeManager2 extends UpgradeManager {
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static UpgradeManager2 instance;
    /**
     * May be null; every use checks it first.
     */
    private UpgradeListener listener;
    /** A check the user asked for: its outcome is shown. */
    private boolean userCheck;
    /**
     * Set by pause and cleared by resume; in checkForUpgrade it chooses between onChecking and the
     * progress dialog.
     */
    private boolean paused;

    public static synchronized UpgradeManager2 getInstance() {
        if (instance == null) {
            instance = new UpgradeManager2();
        }
        return instance;
    }

    private UpgradeManager2() {
        // The UpgradeSyncListener gets each sync result first; onChecked runs after it and reads
        // the profile from profileSync.
        final UpgradeSyncListener syncListener = new UpgradeSyncListener(this);
        profileSync.setListener(new SyncListener() {
            @Override
            public void onSyncResult(SyncResult result) {
                syncListener.onSyncResult(result);
                onChecked();
            }
        });
        // A package that is downloaded whole is offered for installing.
        setCallback(new UpgradeCallback() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onUpgradeAvailable(String title, String notice) {
                // Title and notice are ignored; the listener only hears that an update is ready.
                if (listener != null) {
                    listener.onAppUpdateReady();
                }
            }
        });
    }

    public final void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    /** The check at the app's start. */
    public final void start() {
        // Passes false where checkForUpgrade passes true; userCheck stays unset, so onChecked
        // reports only a newer profile.
        profileSync.scheduleUpdate(false);
    }

    /** A check the user asked for. */
    public final void checkForUpgrade() {
        // Set before the sync is scheduled so that onChecked treats the coming result as the
        // user's.
        userCheck = true;
        if (listener != null) {
            if (paused) {
                listener.onChecking();
            } else {
                listener.showProgressDialog();
            }
        }
        profileSync.scheduleUpdate(true);
    }

    final void onChecked() {
        UpdateProfileEntity profile = (UpdateProfileEntity) profileSync.getProfile();
        // Example: a profile version code of 120 against an installed 118 is newer; equal codes
        // count as up to date.
        boolean newer = profile != null && profile.getVersionCode() > DeviceInfo.getVersionCode();
        // With no listener the flag is still cleared, so a later automatic check is not taken for
        // the user's.
        if (listener == null) {
            userCheck = false;
        } else if (userCheck) {
            userCheck = false;
            listener.hideProgressDialog();
            if (profile == null) {
                listener.onCheckFailed();
            } else if (!newer) {
                listener.onUpToDate();
            } else if (UpgradeDownloader.getInstance().isDownloadAllowed()) {
                listener.onAppUpdateReady();
            } else {
                listener.showConfirmDialog(profile);
            }
        } else if (newer) {
            listener.onUpdateFound(profile);
        }
    }

    /** Downloads the package of the profile, telling the screens how it goes. */
    public final void startUpgrade(boolean showProgress, UpdateProfileEntity profile) {
        if (listener != null) {
            listener.onDownloadStarted(profile);
            listener.showNotifier();
        }
        // A new listener is added on each call and removes itself on completion, so it forwards
        // one download's outcome. If a download already runs, start returns early and this
        // listener receives that download's events.
        UpgradeDownloader.getInstance().addListener(new DownloadListener() {
            @Override
            public void onProgress(int progress) {
                if (listener != null) {
                    listener.onDownloadProgress(progress);
                }
            }

            @Override
            public void onComplete(boolean succeeded) {
                UpgradeDownloader.getInstance().removeListener(this);
                if (listener != null) {
                    listener.hideNotifier();
                    listener.onDownloadReset();
                    if (succeeded) {
                        listener.onAppUpdateReady();
                    } else {
                        // A failed download is reported with the same onCheckFailed as a failed
                        // check.
                        listener.onCheckFailed();
                    }
                }
            }
        });
        UpgradeDownloader.getInstance().start(showProgress, profile);
    }

    /** Installs the downloaded package, or asks to download it first. */
    public final void applyUpgrade() {
        UpdateProfileEntity profile = (UpdateProfileEntity) profileSync.getProfile();
        if (profile == null) {
            return;
        }
        File apk = new File(profile.getApkPath());
        // isDownloadAllowed checks the last downloaded path; the second check is on the current
        // profile's apk path, which is the file handed to the installer.
        if (UpgradeDownloader.getInstance().isDownloadAllowed() && apk.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The Android package MIME type makes the system open the file with the package
            // installer.
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // Needed because the activity is started from the application context, not from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationEnvironment.getAppContext().startActivity(intent);
        } else if (listener != null) {
            listener.showConfirmDialog(profile);
        }
    }

    public final void dismissUpgrade() {
        if (listener != null) {
            listener.hideNotifier();
        }
    }

    /** While paused, no progress dialog is shown. */
    public final void pause() {
        paused = true;
        // Only a pending user check has a progress dialog to hide; resume shows it again under the
        // same condition.
        if (listener != null && userCheck) {
            listener.hideProgressDialog();
        }
    }

    public final void resume() {
        paused = false;
        if (listener != null && userCheck) {
            listener.showProgressDialog();
        }
    }
}
