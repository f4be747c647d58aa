package com.opera.max.core.analytics;

import com.opera.max.core.web.UsageEntry;

import java.util.List;

/**
 * An upload batch as it is reported to upload listeners.
 */
public class UsageReport extends UploadBatch {
    public UsageReport(long firstTime, long lastTime, List<UsageEntry> items) {
        super(firstTime, lastTime, items);
    }
}
