package com.opera.max.core.web;

import android.content.Context;

import com.opera.max.core.stats.TrafficDatabase;
import com.opera.max.core.util.TimeRange;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The usage records on disk (TrafficDatabase), in hourly buckets. Used from WebUsageManager's
 * single store thread only.
 */
final class UsageStore {
    static final long BUCKET = 3600000L;
    /** Records older than this are dropped by cleanup. */
    static final long RETENTION = 400L * 24 * BUCKET;

    private final Context context;
    private TrafficDatabase db;

    UsageStore(Context context) {
        this.context = context;
    }

    final void open() {
        db = new TrafficDatabase(context);
        db.init();
    }

    /**
     * Merges the records into the bucket of the current hour, one entry a key, and writes them.
     */
    final Map<Long, List<UsageEntry>> aggregate(List<NetworkUsage> records) {
        long now = TimeRange.currentTimeMillis();
        long bucket = now - now % BUCKET;
        Map<Long, List<UsageEntry>> map = new HashMap<Long, List<UsageEntry>>();
        for (NetworkUsage record : records) {
            new UsageEntry(now, record).mergeInto(map, bucket, false);
        }
        db.startBatch();
        try {
            for (Map.Entry<Long, List<UsageEntry>> entries : map.entrySet()) {
                for (UsageEntry entry : entries.getValue()) {
                    db.recordTraffic(entries.getKey(), entry);
                }
            }
            db.markBatchSuccessful();
        } finally {
            db.endBatch();
        }
        return map;
    }

    /**
     * Drops the records older than RETENTION.
     */
    final void cleanup(boolean all) {
        db.deleteTrafficRecords(new TimeRange(0, TimeRange.currentTimeMillis() - RETENTION));
    }

    final void setCarrierId(String carrierId) {
        db.getOrCreateImsiId(carrierId);
    }

    /** The stored id of the carrier, -2 when unknown. */
    final int getLevel(String carrierId) {
        return db.queryImsiId(carrierId);
    }

    final void recordState(NetworkState state) {
        db.insertState(state);
    }

    final void recordSample(UsageSample sample) {
        db.insertScreenLock(sample);
    }

    final void reset() {
        db.deleteTrafficRecords(new TimeRange(0, Long.MAX_VALUE));
    }

    /**
     * The daily maintenance: drops the records past the retention.
     */
    static void purge() {
        WebUsageManager.getDefaultInstance().usageStore.cleanup(true);
    }

    final PerUidUsageTracker loadUsage(TimeRange range, UsageFilter filter, boolean aggregateTimeDiff) {
        PerUidUsageTracker tracker = new PerUidUsageTracker(range, filter);
        tracker.setUsageMap(db.queryTrafficSummary(range, filter, aggregateTimeDiff));
        return tracker;
    }

    final UidUsageSnapshot loadSnapshot(TimeRange range, UsageFilter filter) {
        return new UidUsageSnapshot(db.queryCellUsage(range, filter));
    }

    final UsageSnapshotStore loadSnapshots(TimeRange range, UsageFilter filter) {
        UsageSnapshotStore store = new UsageSnapshotStore(range, filter);
        store.restore(db.queryTrafficRecords(range, filter), db.queryStates(range));
        return store;
    }

    final DataUsage loadTotals(TimeRange range, UsageFilter filter) {
        return db.queryTrafficTotals(range, filter);
    }
}
