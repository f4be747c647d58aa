/*
 * Pairs a list of usage records with a long total, both fixed at construction.
 */
package com.opera.max.core.update;

import java.util.List;

public final class UsageBatch {
    public final List<UsageRecord> records;
    public final long total;

    public UsageBatch(List<UsageRecord> records, long total) {
        this.records = records;
        this.total = total;
    }
}
