/*
 * Holds the state of one file download and converts it to and from a JSON string. The state is the
 * URL, file name, ETag, Last-Modified, MIME type and a finished flag, and the JSON keys are the
 * DownloadRecordKey names. toJson writes all six keys. fromJson reads back only etag, isFinished,
 * lastModified and mineType, so fileName and url keep whatever values the object already has.
 */
package com.opera.max.core.upgrade;

import java.io.Serializable;

import org.json.JSONObject;

public final class DownloadRecord implements Serializable {

    private String url;
    private String fileName;
    private String etag;
    private String lastModified;
    private String mimeType;
    /**
     * markFinished can only set this to true; fromJson may set either value.
     */
    private boolean finished;

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final void setEtag(String etag) {
        this.etag = etag;
    }

    public final void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void markFinished() {
        this.finished = true;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void fromJson(String content) {
        // Any parse error is swallowed. Keys read before the failure stay applied, and the rest
        // keep their old values. A missing key also leaves its field unchanged.
        try {
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has(DownloadRecordKey.etag.name())) {
                this.etag = jsonObject.getString(DownloadRecordKey.etag.name());
            }

            if (jsonObject.has(DownloadRecordKey.isFinished.name())) {
                this.finished = jsonObject.getBoolean(DownloadRecordKey.isFinished.name());
            }

            if (jsonObject.has(DownloadRecordKey.lastModified.name())) {
                this.lastModified = jsonObject.getString(DownloadRecordKey.lastModified.name());
            }

            if (jsonObject.has(DownloadRecordKey.mineType.name())) {
                this.mimeType = jsonObject.getString(DownloadRecordKey.mineType.name());
            }
        } catch (Exception e) {
        }
    }

    public final String toJson() {
        JSONObject jsonObject = new JSONObject();
        String content = "";

        try {
            // Null strings are written as "" so their keys are always present. The exception is
            // fileName, which is passed as it is.
            jsonObject.put(DownloadRecordKey.etag.name(), etag == null ? "" : etag);
            jsonObject.put(DownloadRecordKey.fileName.name(), fileName);
            jsonObject.put(DownloadRecordKey.isFinished.name(), finished);
            jsonObject.put(DownloadRecordKey.lastModified.name(), lastModified == null ? "" : lastModified);
            jsonObject.put(DownloadRecordKey.mineType.name(), mimeType == null ? "" : mimeType);
            jsonObject.put(DownloadRecordKey.url.name(), url == null ? "" : url);
            content = jsonObject.toString();
        } catch (Exception e) {
        }

        // Stays "" if building the JSON failed.
        return content;
    }
}
