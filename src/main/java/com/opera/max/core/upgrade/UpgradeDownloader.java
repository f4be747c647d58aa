/*
 * Downloads an upgrade profile's package on one background thread at a time. It writes to a
 * ".part" file beside the apk path and renames it into place only when the file checks out as a
 * zip. When the thread finishes, it records the finished path under the object's lock. It then
 * posts the listeners' completion callbacks to the main thread, plus an UpgradeEvent on success;
 * progress percentages are posted the same way.
 */
package com.opera.max.core.upgrade;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.StreamUtils;
import com.opera.max.core.util.ProxyUtils;
import com.opera.max.core.util.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads the package of an upgrade profile to the profile's apk path, one download at a time.
 * A download counts only when the file is a whole zip; then an UpgradeEvent re-offers the profile.
 */
public final class UpgradeDownloader {
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static UpgradeDownloader instance;
    /**
     * Copy-on-write, so a listener can remove itself from inside a callback while the main thread
     * iterates, as UpgradeManager2's listener does in onComplete.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Non-null exactly while a download thread runs; it is set and cleared under this object's
     * lock, which is what makes start refuse a second download.
     */
    private Thread task;
    /**
     * Apk path of the last successful download; a later failed download leaves it as it was.
     */
    private String readyPath;

    public static synchronized UpgradeDownloader getInstance() {
        if (instance == null) {
            instance = new UpgradeDownloader();
        }
        return instance;
    }

    /**
     * True once a package has been downloaded whole and is still there, so it may be installed.
     */
    public final synchronized boolean isDownloadAllowed() {
        return readyPath != null && new File(readyPath).exists();
    }

    public final void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts the download unless one runs. Progress goes to the listeners only when showProgress is set.
     */
    public final synchronized void start(final boolean showProgress, final UpdateProfileEntity profile) {
        // A running task, a null profile or a profile without URL makes the call a no-op, and no
        // completion callback follows.
        if (task != null || profile == null || profile.getUrl() == null) {
            return;
        }
        task = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean succeeded = download(profile, showProgress);
                // Clearing task under the lock before notifying lets a listener's onComplete start
                // another download at once.
                synchronized (UpgradeDownloader.this) {
                    task = null;
                    if (succeeded) {
                        readyPath = profile.getApkPath();
                    }
                }
                // On failure the path is passed too, but notifyComplete posts an UpgradeEvent only
                // on success.
                notifyComplete(succeeded, profile.getApkPath());
            }
        }, "UpgradeDownloader");
        task.start();
    }

    private boolean download(UpdateProfileEntity profile, boolean showProgress) {
        File target = new File(profile.getApkPath());
        // Writing to a side file keeps a half-written download from ever sitting at the apk path
        // that isDownloadAllowed checks.
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            target.getParentFile().mkdirs();
            connection = ProxyUtils.openConnection(ApplicationEnvironment.getAppContext(), new URL(profile.getUrl()));
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            // Any status other than 200 fails the download before a file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength gives -1 when the server sends no length; the percentage then stays
            // 0 for the whole download.
            long total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                // Example: 3,000,000 of 12,000,000 bytes gives 25; done is a long, so done * 100
                // cannot overflow for large files.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // Only a change of whole percent posts to the main thread, rather than one post
                // per 8 KB buffer.
                if (showProgress && percent != lastPercent) {
                    lastPercent = percent;
                    notifyProgress(percent);
                }
            }
            // The stream is closed before the zip check and rename read the file; setting out to
            // null keeps finally from closing it again.
            out.close();
            out = null;
            // A failed rename counts as a failed download, the same as an invalid zip.
            return UpgradeHelper.isValidZip(part) && part.renameTo(target);
        } catch (Exception e) {
            return false;
        } finally {
            StreamUtils.closeQuietly(out);
            StreamUtils.closeQuietly(in);
            StreamUtils.disconnect(connection);
            // After a successful rename the part file is gone and this does nothing; otherwise it
            // removes the partial or invalid download.
            part.delete();
        }
    }

    private void notifyProgress(final int percent) {
        // Posting keeps DownloadListener's contract that callbacks arrive on the main thread.
        ThreadUtils.postOnMain(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onProgress(percent);
                }
            }
        });
    }

    private void notifyComplete(final boolean succeeded, final String path) {
        ThreadUtils.postOnMain(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onComplete(succeeded);
                }
                if (succeeded) {
                    EventBus.post(new UpgradeEvent(path, true));
                }
            }
        });
    }
}
