/*
 * A bound service that serves traffic usage from a UsageStore to other processes. onCreate sets up
 * the application services and loads the allowed caller uids. It then fetches the UsageStore
 * registered as "traffic" into a field that every binder from onBind shares. Each stub method
 * checks the caller, queries that store and converts each TrafficRecord with toTrafficEntry.
 * onDestroy closes the store.
 */
package com.opera.max.sdk.traffic;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.opera.max.BoostApplication;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.purchase.CallerWhitelist;
import com.opera.max.core.purchase.ServiceRegistry;
import com.opera.max.core.purchase.TrafficRecord;
import com.opera.max.core.purchase.UsageStore;
import com.opera.max.core.web.ApplicationManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class TrafficService extends Service {
    /**
     * Assigned only in onCreate and closed in onDestroy. The stub methods read it on every call,
     * and Android runs onCreate before any bind.
     */
    UsageStore trafficManager;

    /**
     * Copies kind and the three byte counters into a new parcelable TrafficEntry. A null record
     * gives null, so store results can be passed straight through.
     */
    static TrafficEntry toTrafficEntry(TrafficRecord usage) {
        TrafficEntry rc = null;
        if (usage != null) {
            rc = new TrafficEntry();
            rc.kind = usage.kind;
            rc.rxBytes = usage.rxBytes;
            rc.txBytes = usage.txBytes;
            rc.totalBytes = usage.totalBytes;
        }
        return rc;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return new TrafficServiceStub() {
            @Override
            public final void clearTraffic(String carrierId) {
                // A caller that is not allowed gets a silent no-op. The remote side still receives
                // a normal, exception-free reply.
                if (CallerWhitelist.isCallerAllowed())
                    trafficManager.clearPackage(carrierId);
            }

            @Override
            public final Map queryEntryMap(String carrierId, long start, long end, boolean combineUid) {
                if (!CallerWhitelist.isCallerAllowed())
                    return null;
                // The result is rebuilt keyed by each record's kind, not by the store's Integer
                // keys. If two records share a kind, the one iterated later overwrites the earlier
                // one.
                Map usageMap = trafficManager.queryUsageMap(carrierId,start,end,combineUid);
                Map rc = null;
                if (usageMap != null) {
                    rc = new HashMap(usageMap.size());
                    Set<Entry<Integer, TrafficRecord>> usageSet = usageMap.entrySet();
                    Iterator i = usageSet.iterator();
                    while (i.hasNext()) {
                        TrafficRecord usage = (TrafficRecord)((Entry)i.next()).getValue();
                        rc.put(usage.kind, toTrafficEntry(usage));
                    }
                }
                return rc;
            }

            @Override
            public final TrafficEntry queryEntry(String carrierId, int appId, long start, long end, boolean combineUid) {
                if (!CallerWhitelist.isCallerAllowed())
                    return null;
                // A null record from the store stays null, and the stub encodes that as a lone 0
                // flag.
                return toTrafficEntry(trafficManager.queryAppUsage(carrierId,appId,start,end,combineUid));
            }

            @Override
            public final TrafficEntry[] queryEntryArray(String carrierId, int appId, long start, long end, long sampleSize, boolean combineUid) {
                if (!CallerWhitelist.isCallerAllowed())
                    return null;
                TrafficRecord[] usageSeries = trafficManager.queryUsageSeries(carrierId,appId,start,end,sampleSize,combineUid);
                TrafficEntry[] rc = null;
                if (usageSeries != null) {
                    // The output array has the series length. A null slot in the series stays null
                    // after conversion.
                    rc = new TrafficEntry[usageSeries.length];
                    for (int i = 0; i < usageSeries.length; i++) {
                        rc[i] = toTrafficEntry(usageSeries[i]);
                    }
                }
                return rc;
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BoostApplication.getInstance().initServices();
        ApplicationManager.getInstance();
        // The uid list is loaded here, before any binder exists, so the isCallerAllowed checks in
        // the stub run against it.
        CallerWhitelist.loadAllowedUids();
        ApplicationEnvironment.getAppContext();
        this.trafficManager = (UsageStore)ServiceRegistry.getInstance().getService("traffic");
    }

    @Override
    public void onDestroy() {
        // Closes the shared store before the superclass teardown. The field itself is left set.
        this.trafficManager.close();
        super.onDestroy();
    }
}
