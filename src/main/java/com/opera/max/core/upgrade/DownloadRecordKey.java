/*
 * Each constant's name() is a DownloadRecord JSON key; renaming one changes the stored format.
 */
package com.opera.max.core.upgrade;

enum DownloadRecordKey {

    fileName,
    etag,
    lastModified,
    isFinished,
    mineType,
    url;
}
