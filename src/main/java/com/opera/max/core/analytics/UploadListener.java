package com.opera.max.core.analytics;

/**
 * Told on the main thread how an upload of usage data ended; the error is null on success.
 */
public interface UploadListener {
    void onUploadComplete(boolean success, UsageReport usageReport, Throwable error);
}
