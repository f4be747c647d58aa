/*
 * Builds a DownloadManager request that saves to a per-package folder on external storage. If that
 * fails, it falls back to the storage root and then to the app's external cache directory. The
 * constructor picks the folder and names the file with an .apk suffix. It also sets defaults:
 * Wi‑Fi only, a notification only on completion, and no Downloads UI entry. The public methods can
 * widen these afterwards.
 */
package com.opera.max.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.util.StringUtils;

import java.io.File;
import java.io.IOException;

public final class DownloadRequest extends DownloadManager.Request {

    private final String url;
    private long downloadId;
    private boolean enabled;
    private String tag;

    public DownloadRequest(final String url, final String title, final String targetFileName) throws IOException {
        super(Uri.parse(url));
        this.url = url;

        final Context context = ApplicationEnvironment.getAppContext();

        String downloadPath = null;

        File downloadDir = null;
        // Every failure in this block lands in the catch, including the IOExceptions thrown inside
        // it, and switches to the external storage root. The public Downloads folder is therefore
        // preferred but not required.
        try {
            downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (downloadDir != null) {
                if (downloadDir.exists()) {
                    if (!downloadDir.isDirectory()) {
                        throw new IOException(downloadDir.getAbsolutePath() + " already exists and is not a directory");
                    }
                } else {
                    if (!downloadDir.mkdirs()) {
                        throw new IOException("Unable to create directory: " + downloadDir.getAbsolutePath());
                    }
                }
            } else {
                throw new IOException("Failed to get external storage public directory");
            }
        } catch (Exception e) {
            downloadDir = Environment.getExternalStorageDirectory();
        }

        // The target is the base folder plus the package name. If creating it throws for any
        // reason, including a null base directory, the app's external cache directory is used
        // instead. A failure to create that one propagates out of the constructor.
        try {
            final String packagePath = downloadDir.getAbsolutePath() + "/" + context.getPackageName();
            ensureDirectory(packagePath);
            downloadPath = packagePath;
        } catch (Exception e) {
            downloadDir = context.getExternalCacheDir();
            if (downloadDir != null) {
                downloadPath = downloadDir.getAbsolutePath();
                ensureDirectory(downloadPath);
            }
        }

        if (downloadPath == null) {
            throw new IOException("Unable to get downloadPath");
        }

        String finalTargetName;
        if (targetFileName != null) {
            finalTargetName = targetFileName;
        } else {
            // Without a caller-supplied name, the file is named from StringUtils.digestHex of the
            // URL.
            final String urlHex = StringUtils.digestHex(url);
            finalTargetName = urlHex;
        }
        finalTargetName = withApkExtension(finalTargetName);
        setDestinationUri(Uri.fromFile(new File(downloadPath, finalTargetName)));
        setTitle(title);

        setNotificationVisibility(VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
        setVisibleInDownloadsUi(false);
        allowScanningByMediaScanner();
        setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
    }

    /**
     * Makes sure a directory exists at the path. A plain file already there is deleted and
     * replaced by a directory, and an existing directory is left as is. Throws IOException when
     * deletion or creation fails.
     */
    private static void ensureDirectory(String directoryPath) throws IOException {
        final File directory = new File(directoryPath);
        if (directory.exists()) {
            if (!directory.isDirectory()) {
                // delete the file and create the folder
                if (!directory.delete()) {
                    throw new IOException("Unable to delete file: " + directory.getAbsolutePath());
                }

                if (!directory.mkdirs()) {
                    throw new IOException("Unable to create directory: " + directory.getAbsolutePath());
                }
            }
        } else {
            // create a new folder
            if (!directory.mkdirs()) {
                throw new IOException("Unable to create directory: " + directory.getAbsolutePath());
            }
        }
    }

    /**
     * Replaces the Wi‑Fi-only default so mobile data is allowed too.
     */
    public final void allowAllNetworks() {
        this.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
    }

    /**
     * Switches from the completion-only default so the notification also shows while the download
     * runs.
     */
    public final void showNotificationWhileDownloading() {
        this.setNotificationVisibility(VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    }

    public final String getUrl() {
        return url;
    }

    /**
     * Holds the id from DownloadManager; it stays 0 until set.
     */
    public final void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public final long getDownloadId() {
        return downloadId;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Appends ".apk" unless it is already present. The check is case-sensitive, so "app" becomes
     * "app.apk" while "App.APK" becomes "App.APK.apk".
     */
    private static String withApkExtension(String path) {
        if (!path.endsWith(".apk")) {
            path += ".apk";
        }
        return path;
    }

}
