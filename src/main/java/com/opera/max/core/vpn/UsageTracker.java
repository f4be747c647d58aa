/*
 * Batches traffic records and uid lists arriving from the VPN, then reports them as per-package
 * usage or package reloads. Producers append to a locked pending list, and the first append after
 * a drain posts a HandlerTask. That task drains the list under the lock, then decodes and looks up
 * names outside it. Traffic records are grouped by uid and key into a UidUsageTable before a
 * single report, and uids are deduplicated before a single reload. flush cancels the posted tasks
 * and runs both drains at once.
 */
package com.opera.max.core.vpn;

import android.content.Context;

import com.opera.max.core.interop.DataUsageInterop;
import com.opera.max.core.interop.DataUsageInterop.PackageUsageCollection;
import com.opera.max.core.interop.UidUsage;
import com.opera.max.core.interop.UidUsageMap;
import com.opera.max.core.interop.UidUsageTable;
import com.opera.max.core.interop.vpn.VpnInterop;
import com.opera.max.core.util.HandlerTask;
import com.opera.max.core.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UsageTracker {
    /**
     * Each entry is one uid array from addUids; guarded by synchronizing on the list itself.
     */
    private final List<int[]> pendingUids = new ArrayList();
    private final HandlerTask uidFlusher = new HandlerTask() {
        @Override
        protected final void run() {
            flushUids();
        }
    };

    /**
     * Each entry is one raw traffic record of packed longs; guarded by synchronizing on the list
     * itself.
     */
    private final List<long[]> pendingRecords = new ArrayList();
    private final HandlerTask recordFlusher = new HandlerTask() {
        @Override
        protected final void run() {
            flushTrafficRecords();
        }
    };

    private final ProcessNameResolver nameCache;

    public UsageTracker(Context context) {
        this.nameCache = new ProcessNameResolver(context);
    }

    /**
     * Cancelling first keeps the posted tasks from running again on lists this call has just
     * drained; records are drained before uids.
     */
    public final void flush() {
        this.recordFlusher.cancel();
        flushTrafficRecords();
        this.uidFlusher.cancel();
        flushUids();
    }

    public final void addTrafficRecord(long[] data_records) {
        boolean validArgument = false;
        // A record must be non-null with at least three longs; invalid input trips the assert when
        // assertions are on and is otherwise dropped.
        if (data_records != null && data_records.length >= 3) {
            validArgument = true;
        }
        assert validArgument;

        if (validArgument) {
            synchronized (this.pendingRecords) {
                this.pendingRecords.add(data_records);
                // Only the change from empty to one entry posts the flusher; later adds join the
                // batch already scheduled, since the flusher drains everything.
                if (this.pendingRecords.size() == 1) {
                    this.recordFlusher.post();
                }
            }
        }
    }

    public final void addUids(int[] uids) {
        boolean validArgument = false;
        if (uids != null && uids.length > 0) {
            validArgument = true;
        }
        assert validArgument;

        if (validArgument) {
            synchronized (this.pendingUids) {
                this.pendingUids.add(uids);
                // Same batching rule as for traffic records: only the first uid array after a
                // drain posts the flusher.
                if (this.pendingUids.size() == 1) {
                    this.uidFlusher.post();
                }
            }
        }
    }

    final void flushTrafficRecords() {
        // Copying and clearing under the lock keeps producers blocked only for the copy, not for
        // decoding and reporting.
        List<long[]> tmpRecords = new ArrayList();
        synchronized (this.pendingRecords) {
            tmpRecords.addAll(this.pendingRecords);
            this.pendingRecords.clear();
        }
        UidUsageTable usageMap = new UidUsageTable();
        for (long[] record : tmpRecords) {
            int uid;
            // A null record or one shorter than four longs, like any malformed entry below, ends
            // the whole flush: records already drained are dropped and nothing is reported.
            if (record == null || record.length < 4) {
                return;
            }
            for (int i = 0; i < record.length; i++) {
                // Each entry header holds the record type in the high 32 bits and the uid in the low 32 bits.
                long type = (record[i] >> 32) & -1;
                // Example: header (1L << 32) | 1000 gives type 1 and uid 1000.
                long uid2 = record[i] & -1;
                int intType = (int) type;
                uid = (int) uid2;
                // Only types 0 and 1 are accepted, and negative uids are rejected.
                boolean valid = (intType == 0 || intType == 1) && uid >= 0;
                assert valid;
                if (!valid) {
                    return;
                }
                // A type 1 entry takes five longs: header, incoming bytes, outgoing bytes,
                // incoming packets and key; a type 0 entry takes four, without the packet count.
                boolean isAdditional = (intType & 1) != 0;
                int key;
                UidUsageMap uidUsageMap;
                UidUsage uidUsage;
                if (isAdditional) {
                    assert i + 4 < record.length;
                    // The whole entry must fit in the record. Example: a type 1 entry at i = 0 of
                    // a 5-long record reads indices 1 to 4, then i becomes 4 and the loop
                    // increment moves it to 5, ending the record.
                    if (i + 4 >= record.length) {
                        return;
                    }
                    long incomingBytes = record[i + 1];
                    long outgoingBytes = record[i + 2];
                    long incomingPackets = record[i + 3];
                    key = (int) record[i + 4];
                    // Usage is summed per uid and then per key, so repeated entries for the same
                    // pair add together.
                    uid = DataUsageInterop.clampNonNegative(uid);
                    uidUsageMap = usageMap.uidMaps.get(uid);
                    if (uidUsageMap == null) {
                        uidUsageMap = new UidUsageMap(uid);
                        usageMap.uidMaps.put(uid, uidUsageMap);
                    }
                    uidUsage = uidUsageMap.uidUsages.get(key);
                    if (uidUsage == null) {
                        uidUsage = new UidUsage(key);
                        uidUsageMap.uidUsages.put(key, uidUsage);
                    }
                    uidUsage.extraUsage.add(incomingBytes, outgoingBytes, incomingPackets);
                    i += 4;
                } else {
                    assert i + 3 < record.length;
                    // A type 0 entry needs indices i + 1 to i + 3; after i += 3 the loop increment
                    // lands on the next header.
                    if (i + 3 >= record.length) {
                        return;
                    }
                    long incomingBytes = record[i + 1];
                    long outgoingBytes = record[i + 2];
                    key = (int) record[i + 3];
                    uid = DataUsageInterop.clampNonNegative(uid);
                    uidUsageMap = usageMap.uidMaps.get(uid);
                    if (uidUsageMap == null) {
                        uidUsageMap = new UidUsageMap(uid);
                        usageMap.uidMaps.put(uid, uidUsageMap);
                    }
                    uidUsage = uidUsageMap.uidUsages.get(key);
                    if (uidUsage == null) {
                        uidUsage = new UidUsage(key);
                        uidUsageMap.uidUsages.put(key, uidUsage);
                    }
                    uidUsage.usage.add(incomingBytes, outgoingBytes);
                    i += 3;
                }
            }
        }
        // Nothing is reported when no entry was decoded.
        if (usageMap.uidMaps.size() != 0) {
            PackageUsageCollection usage = new PackageUsageCollection();
            int[] uids = usageMap.getUids();
            // names is read by the same index as uids.
            String[] names = resolvePackageNames(uids);
            assert uids.length == names.length;
            for (int index = 0; index < uids.length; index++) {
                UidUsageMap uidUsageMap = usageMap.uidMaps.get(uids[index]);
                assert uidUsageMap != null;
                if (uidUsageMap != null) {
                    for (int i = 0; i < uidUsageMap.uidUsages.size(); i++) {
                        UidUsage uidUsage = uidUsageMap.uidUsages.valueAt(i);
                        // Both the plain counters and the three-value extra counters are passed
                        // for every key.
                        usage.add(names[index], uidUsage.uid, uidUsage.usage.getFirst(), uidUsage.usage.getLast());
                        usage.add(names[index], uidUsage.uid, uidUsage.extraUsage.getFirst(), uidUsage.extraUsage.getMiddle(), uidUsage.extraUsage.getLast());
                    }
                }
            }
            // The report is sent only when the collection holds something.
            if (!usage.isEmpty()) {
                VpnInterop.reportPackageUsage(usage);
            }
        }
    }

    final void flushUids() {
        int i = 0;
        // A set removes uids repeated within or across batches, so each name is looked up once.
        Set<Integer> uids = new HashSet();
        synchronized (this.pendingUids) {
            for (int[] uidArray : this.pendingUids) {
                for (int uid : uidArray) {
                    uids.add(Integer.valueOf(uid));
                }
            }
            this.pendingUids.clear();
        }
        if (!uids.isEmpty()) {
            // Set order is arbitrary, but names stay matched to uids by index.
            int[] uidArray = new int[uids.size()];
            for (Integer uid : uids) {
                uidArray[i] = uid.intValue();
                i++;
            }
            String[] names = resolvePackageNames(uidArray);
            assert uidArray.length == names.length;
            // Names are sent in the same order as uidArray.
            VpnInterop.reloadPackages(names);
        }
    }

    /**
     * Lookup in three steps: bulk names from VpnInterop, then the process-name resolver over the
     * same two arrays, then a single-uid lookup for each entry still empty. Callers assume one
     * name per uid at the same index.
     */
    private String[] resolvePackageNames(int[] uids) {
        String[] names = VpnInterop.getPackageNamesForUids(uids);
        this.nameCache.resolveProcessNames(uids, names);
        for (int i = 0; i < names.length; i++) {
            if (StringUtils.isEmpty(names[i])) {
                names[i] = VpnInterop.getPackageNameForUid(uids[i]);
            }
        }
        return names;
    }
}
