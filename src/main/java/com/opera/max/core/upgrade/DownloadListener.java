package com.opera.max.core.upgrade;

/**
 * Events of an UpgradeDownloader download, on the main thread. onProgress receives a percentage.
 */
public interface DownloadListener {
    void onProgress(int progress);

    void onComplete(boolean succeeded);
}
