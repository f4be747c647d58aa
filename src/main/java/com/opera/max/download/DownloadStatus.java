/*
 * Download states, each with an integer code; failed and unknown states use negative codes.
 */
package com.opera.max.download;

public enum DownloadStatus {
    UNKNOWN(-1),
    FAILED(-2),
    DOWNLOADED(0),
    DOWNLOADING(1),
    PAUSED(2);

    private int code = -1;

    private DownloadStatus(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
