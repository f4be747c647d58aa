/*
 * Callbacks fired when a download request starts and when it finishes.
 */
package com.opera.max.download;

public interface DownloadListener {

    public void onDownloadStarted(final DownloadRequest result);

    public void onDownloadFinished(final DownloadRequest result);

}
