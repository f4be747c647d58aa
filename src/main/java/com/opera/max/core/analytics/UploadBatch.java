package com.opera.max.core.analytics;

import com.opera.max.core.web.UsageEntry;

import java.util.List;

/**
 * The usage records of one upload, between two times.
 */
public class UploadBatch {
    public final long firstTime;
    public final long lastTime;
    public final List<UsageEntry> items;

    public UploadBatch(long firstTime, long lastTime, List<UsageEntry> items) {
        this.firstTime = firstTime;
        this.lastTime = lastTime;
        this.items = items;
    }
}
