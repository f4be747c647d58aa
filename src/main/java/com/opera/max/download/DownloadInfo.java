/*
 * Carries one download's status code and local URI from queryStatus.
 */
package com.opera.max.download;

final class DownloadInfo {
    int status;
    String localPath;
    final DownloadController owner;

    DownloadInfo(DownloadController dm) {
        this.owner = dm;
    }
}
