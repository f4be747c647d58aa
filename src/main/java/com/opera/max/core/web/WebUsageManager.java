/*
 * A lazily built singleton collects per-app and carrier network usage, keeps an in-memory cache
 * that trackers read, and persists records through UsageStore. Store work runs on one
 * single-thread executor, so opening the store, flushes, state changes and loads execute in submit
 * order. storeUsage clamps byte counts, notifies UsageListeners on the caller's thread and appends
 * to a pending list; the record that makes the list non-empty submits flushTask, which drains the
 * batch, aggregates it through the store and applies it to the cache and the rate tracker. Query
 * methods register trackers with the cache under cacheLock and either return at once or block
 * until the executor has loaded stored data.
 */
package com.opera.max.core.web;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.SparseArray;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.AppSettings;
import com.opera.max.core.SettingKey;
import com.opera.max.core.UserSettings;
import com.opera.max.core.stats.StatsEvent;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.OperaHttpClient;
import com.opera.max.core.util.TimeRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class WebUsageManager {
    private static WebUsageManager instance;
    /**
     * Guards every usageCache access, from caller threads and from the executor alike.
     */
    final Object cacheLock = new Object();
    final UsageCache usageCache = new UsageCache();
    /**
     * Guards pendingRecords, which drainRecords swaps for a fresh list.
     */
    private final Object queueLock = new Object();
    private List<NetworkUsage> pendingRecords = new ArrayList<>();
    /**
     * One thread, so UsageStore calls never overlap and the open queued in the constructor runs
     * before any later task.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ListenerRegistry2 listeners = new ListenerRegistry2();
    private final TrafficAdjuster trafficAdjuster;
    final Context context;
    private final ApplicationManager appManager;
    private final DataMonitor dataMonitor;
    private final Runnable flushTask;
    private final Runnable cleanupTask;
    /**
     * Subscriber id loaded from UserSettings; pushed into the store only once a StatsEvent has
     * arrived.
     */
    private String carrierId;
    /**
     * Set by the first StatsEvent; until then getUsageLevel returns -2 and setCarrierId leaves the
     * store alone.
     */
    private boolean eventReceived;
    final UsageStore usageStore;
    final AppsTransferTracker rateTracker;
    
    public final TrafficAdjuster getTrafficAdjuster() {
        return trafficAdjuster;
    }
    
    private WebUsageManager(Context context) {
        // Built first, so the adjuster reads its saved counters and base before any usage is
        // recorded.
        this.trafficAdjuster = new TrafficAdjuster(this, context);
        this.flushTask = new Runnable() {
            public final void run() {
                // Null means another flush already drained the records.
                List<NetworkUsage> list = drainRecords();
                if (list != null) {
                    Map<Long, List<UsageEntry>> map = usageStore.aggregate(list);
                    synchronized (cacheLock) {
                        usageCache.applyUsage(map);
                    }
                    rateTracker.recordTransfers(map);
                }
            }
        };
        this.cleanupTask = new Runnable() {
            public final void run() {
                usageStore.cleanup(true);
            }
        };
        // Only this field holds the application context; the adjuster and trackers receive the
        // context as passed in.
        this.context = context.getApplicationContext();
        this.appManager = ApplicationManager.getInstance();
        this.carrierId = UserSettings.getInstance().getImsi();
        EventBus.register(this);
        this.usageStore = new UsageStore(this.context);
        // Queued first on the single-thread executor, so later store tasks run after the store is
        // opened.
        this.executor.submit(new Runnable() {
            public final void run() {
                usageStore.open();
            }
        });
        this.dataMonitor = new DataMonitor(context, this.appManager);
        this.rateTracker = new AppsTransferTracker(context);
        DataUsageMaintenanceScheduler.schedule(context);
    }
    
    /**
     * Synchronized, so concurrent first calls build one instance. Wires the adjuster by seeding
     * its network, roaming and VPN state, a mobile tracker whose updates arm a poll, and a quota
     * tracker whose updates feed the ByteListener. It then records the starting network state,
     * preceded by a cellular record for any bytes carried over from before construction.
     */
    public static synchronized WebUsageManager getInstance(Context context) {
        if (instance == null) {
            WebUsageManager webUsageManager = new WebUsageManager(context);
            instance = webUsageManager;
            TrafficAdjuster trafficAdjuster = webUsageManager.trafficAdjuster;
            trafficAdjuster.network = ConnectivityReceiver.getInstance().getCurrentNetworkInfo();
            trafficAdjuster.carrier = RoamingMonitor.getInstance(webUsageManager.context).roamingState;
            trafficAdjuster.vpnActive = VpnStateManager.getInstance().isBroadcasting();
            trafficAdjuster.mobileMonitor = webUsageManager.queryStats(new UsageNotifier() {
                public final void onUpdate() {
                    // In AUTO mode an update arms a single poll a minute ahead; idle stays true
                    // until runAdjustTask clears it, so repeated updates do not stack polls.
                    if (!trafficAdjuster.isManaged() && !trafficAdjuster.idle) {
                        trafficAdjuster.idle = true;
                        trafficAdjuster.handler.postDelayed(trafficAdjuster.pollRunnable, 60000L);
                    }
                }
            });
            trafficAdjuster.mobileMonitor.setEnabled(true);
            trafficAdjuster.mobileMonitor.refresh();
            trafficAdjuster.rateMonitor = webUsageManager.queryCounts(new UsageNotifier() {
                // Starts at zero, so the first onBytes call reports the whole used total.
                long lastUsed = 0L;
                
                public final void onUpdate() {
                    if (trafficAdjuster.listener != null) {
                        long used = trafficAdjuster.rateMonitor.getSnapshot().getUsed();
                        // For example, used totals of 5000 then 5200 give onBytes(200).
                        long delta = used - lastUsed;
                        lastUsed = used;
                        trafficAdjuster.listener.onBytes(delta);
                    }
                }
            });
            trafficAdjuster.rateMonitor.setEnabled(true);
            trafficAdjuster.rateMonitor.refresh();
            long rxDelta = trafficAdjuster.getRxDelta();
            long txDelta = trafficAdjuster.getTxDelta();
            final boolean hasDelta = rxDelta > 0L || txDelta > 0L;
            final NetworkState state = NetworkStateHolder.getInstance().getState();
            if (hasDelta) {
                // Carried-over bytes have no known app or roaming state, so they are stored under
                // uid -2 as cellular with unknown roaming; executor order puts this cellular state
                // before their flush and the current state after it.
                final NetworkState cellularState = new NetworkState(TimeRange.currentTimeMillis(), CarrierType.CARRIER_CELLULAR, RoamingState.ROAMING_UNKNOWN, false, false);
                webUsageManager.recordUsage(cellularState);
                webUsageManager.storeUsage(1, -2, CarrierType.CARRIER_CELLULAR, RoamingState.ROAMING_UNKNOWN, rxDelta, rxDelta, txDelta, 0);
                // The current state is recorded again only if it differs from the cellular one,
                // using a fresh copy.
                if (!state.sameAs(cellularState)) {
                    webUsageManager.recordUsage(state.copyNow());
                }
            } else {
                webUsageManager.recordUsage(state);
            }
        }
        return WebUsageManager.instance;
    }
    
    public static synchronized WebUsageManager getDefaultInstance() {
        return getInstance(ApplicationEnvironment.getAppContext());
    }
    
    public static synchronized void initialize() {
        getDefaultInstance();
    }
    
    /**
     * Returns true only when this record made the list non-empty, so one flush is submitted per
     * batch and later records join it until flushTask drains the list.
     */
    private boolean enqueueRecord(final int uid, final CarrierType carrierType, final RoamingState roamingState, final boolean foreground, final int usageType, final long received, final long receivedTotal, final long sent, final int extra) {
        synchronized (this.queueLock) {
            this.pendingRecords.add(new NetworkUsage(uid, carrierType, roamingState, foreground, usageType, received, receivedTotal, sent, extra));
            return this.pendingRecords.size() == 1;
        }
    }
    
    /**
     * Hands off the whole list and replaces it, so records added afterwards start a new batch and
     * submit a new flush.
     */
    final List<NetworkUsage> drainRecords() {
        synchronized (this.queueLock) {
            if (this.pendingRecords.size() == 0) {
                return null;
            }
            List<NetworkUsage> pendingRecords = this.pendingRecords;
            this.pendingRecords = new ArrayList<NetworkUsage>();
            return pendingRecords;
        }
    }
    
    /**
     * Unlike setCarrierId, calls the store directly rather than through the executor.
     */
    public void onEvent(final StatsEvent statsEvent) {
        this.eventReceived = true;
        if (!TextUtils.isEmpty(this.carrierId)) {
            this.usageStore.setCarrierId(this.carrierId);
        }
    }
    
    public final synchronized void setCarrierId(final String newCarrierId) {
        // Empty or unchanged ids are ignored; a new one is persisted, and forwarded to the store
        // only after a StatsEvent, since onEvent forwards it otherwise.
        if (!TextUtils.isEmpty(newCarrierId) && !TextUtils.equals(newCarrierId, this.carrierId)) {
            this.carrierId = newCarrierId;
            UserSettings.getInstance().setImsi(this.carrierId);
            if (this.eventReceived) {
                this.executor.submit(new Runnable() {
                    public final void run() {
                        usageStore.setCarrierId(newCarrierId);
                    }
                });
            }
        }
    }
    
    public final int getCarrierLevel() {
        return this.getUsageLevel(this.carrierId);
    }
    
    /**
     * Returns -2 until a StatsEvent has arrived; after that the store supplies the level.
     */
    public final int getUsageLevel(final String id) {
        int level;
        if (this.eventReceived) {
            level = this.usageStore.getLevel(id);
        }
        else {
            level = -2;
        }
        return level;
    }
    
    public final void recordUsage(final NetworkState state) {
        this.executor.submit(new Runnable() {
            public final void run() {
                final NetworkState copyNow = state.copyNow();
                usageStore.recordState(copyNow);
                synchronized (cacheLock) {
                    usageCache.onStateChanged(copyNow);
                }
            }
        });
    }
    
    public final void recordSnapshot(final UsageSample usageSample) {
        this.executor.submit(new Runnable() {
            public final void run() {
                final UsageSample copy = usageSample.copy();
                usageStore.recordSample(copy);
            }
        });
    }
    
    public final void resetStore() {
        this.executor.submit(new Runnable() {
            public final void run() {
                usageStore.reset();
            }
        });
    }
    
    public final void recordTraffic(final String appName, final long received, final long receivedTotal, final long sent, final int extra) {
        // Bytes are scaled by the client ratio and rounded; a ratio of 0.8 turns 1000 received
        // into 800.
        final float ratio = OperaHttpClient.getRatio();
        final long scaledReceived = Math.round(received * ratio);
        final long scaledReceivedTotal = Math.round(receivedTotal * ratio);
        final long scaledSent = Math.round(ratio * sent);
        // Outside direct mode the record is type 6. In direct mode receivedTotal is dropped and
        // recordTrafficBytes applies the ratio to the unscaled values.
        if (!AppSettings.getInstance().getSetting(SettingKey.VPN_DIRECT_MODE)) {
            this.recordUsageByName(6, appName, scaledReceived, scaledReceivedTotal, scaledSent, extra);
        }
        else {
            this.recordTrafficBytes(appName, received, sent, extra);
        }
    }
    
    public final void recordTrafficBytes(final String appName, final long received, final long sent, final int extra) {
        final float ratio = OperaHttpClient.getRatio();
        final long scaledReceived = Math.round(received * ratio);
        final long scaledSent = Math.round(ratio * sent);
        // The current state's flags serve as the usage type, and the scaled received count fills
        // both received fields.
        this.recordUsageByName(NetworkStateHolder.getInstance().getState().getFlags(), appName, scaledReceived, scaledReceived, scaledSent, extra);
    }
    
    public final void recordNetworkUsage(final int appId, final NetworkInfo networkInfo, final RoamingState2 roamingState, final long received, final long sent) {
        AppInfo appInfo = this.appManager.getAppById(appId, 3);
        assert appInfo != null;
        // An unknown app is stored under uid 0.
        this.storeUsage(1, (appInfo != null) ? appInfo.getUid() : 0, NetworkStates.mapCarrier(networkInfo), NetworkStates.mapRoaming(roamingState), received, received, sent, 0);
    }
    
    public final void recordCarrierUsage(final RoamingState2 roamingState2, final boolean vpnActive, final long received, final long sent) {
        // Carrier-level bytes use uid -1, type 2 when VPN was active and 1 otherwise, and are
        // always cellular.
        this.storeUsage((vpnActive ? 2 : 1), -1, CarrierType.CARRIER_CELLULAR, NetworkStates.mapRoaming(roamingState2), received, received, sent, 0);
    }
    
    private void recordUsageByName(final int usageType, final String appName, final long received, final long receivedTotal, final long sent, final int extra) {
        AppInfo appInfo = this.appManager.findAppByName(appName, 3);
        assert appInfo != null;
        final int uid = (appInfo != null) ? appInfo.getUid() : 0;
        final NetworkState state = NetworkStateHolder.getInstance().getState();
        this.storeUsage(usageType, uid, state.carrier, state.roaming, received, receivedTotal, sent, extra);
    }
    
    /**
     * Negative counts become zero and an all-zero record is dropped. Listeners see the record
     * synchronously on the caller's thread before it is queued for the store.
     */
    private void storeUsage(final int usageType, final int uid, final CarrierType carrierType, final RoamingState roamingState, long received, long receivedTotal, long sent, final int extra) {
        if (received < 0L) {
            received = 0L;
        }
        if (receivedTotal < 0L) {
            receivedTotal = 0L;
        }
        if (sent < 0L) {
            sent = 0L;
        }
        assert received > 0L || receivedTotal > 0L || sent > 0L;
        if (received != 0L || receivedTotal != 0L || sent != 0L) {
            // A uid counts as foreground only when it passes isNonPositive's check and equals the
            // monitor's current state.
            final boolean foreground = !ApplicationManager.isNonPositive(uid) && uid == ForegroundAppMonitor.getInstance().getCurrentState();
            this.appManager.clearUidUsage(uid);
            final NetworkUsage networkUsage = new NetworkUsage(uid, carrierType, roamingState, foreground, usageType, received, receivedTotal, sent, extra);
            this.listeners.notifyListeners(networkUsage);
            if (this.enqueueRecord(uid, carrierType, roamingState, foreground, usageType, received, receivedTotal, sent, extra)) {
                this.executor.submit(this.flushTask);
            }
        }
    }
    
    public final void addListener(final UsageListener usageListener) {
        this.listeners.addListener(usageListener);
    }
    
    public final void removeListener(final UsageListener usageListener) {
        this.listeners.removeListener(usageListener);
    }
    
    /**
     * Each call creates and registers a separate tracker in the cache; deleteRecords unregisters
     * it.
     */
    public final TotalUsageTracker queryStats(final UsageNotifier usageNotifier) {
        final TotalUsageTracker tracker = new TotalUsageTracker();
        synchronized (this.cacheLock) {
            this.usageCache.fill(tracker, usageNotifier);
            return tracker;
        }
    }
    
    public final CellularQuotaTracker queryCounts(final UsageNotifier usageNotifier) {
        final CellularQuotaTracker tracker = new CellularQuotaTracker();
        synchronized (this.cacheLock) {
            this.usageCache.fill(tracker, usageNotifier);
            return tracker;
        }
    }
    
    /**
     * A null tracker returns false without touching the cache.
     */
    public final boolean deleteRecords(final UsageTracker usageTracker) {
        if (usageTracker != null) {
            synchronized (this.cacheLock) {
                return this.usageCache.removeTracker(usageTracker);
            }
        }
        return false;
    }
    
    public final void purgeStore() {
        this.executor.submit(new Runnable() {
            public final void run() {
                // Skipped when the executor thread has been interrupted.
                if (!Thread.currentThread().isInterrupted()) {
                    UsageStore.purge();
                }
            }
        });
    }
    
    public final PerUidUsageTracker fetchUsage(final TimeRange timeRange, final UsageFilter usageFilter, final UsageNotifier usageNotifier) {
        return this.fetchUsageAsync(timeRange, usageFilter, usageNotifier, false);
    }
    
    /**
     * With a notifier, the tracker is registered for live updates and returned before stored data
     * loads. Without one it is not registered, and the call blocks until the executor has copied
     * the stored range in. flag is passed through to loadUsage.
     */
    public final PerUidUsageTracker fetchUsageAsync(final TimeRange timeRange, final UsageFilter usageFilter, final UsageNotifier usageNotifier, final boolean flag) {
        assert timeRange != null;
        final PerUidUsageTracker usageTracker = new PerUidUsageTracker(timeRange, usageFilter);
        if (usageNotifier != null) {
            synchronized (this.cacheLock) {
                this.usageCache.fill(usageTracker, usageNotifier);
            }
        }
        final Future<?> submit = this.executor.submit(new Runnable() {
            public final void run() {
                if (!Thread.currentThread().isInterrupted()) {
                    usageTracker.copyFrom(usageStore.loadUsage(timeRange, usageFilter, flag));
                }
            }
        });
        if (usageNotifier == null) {
            waitForFuture(submit);
        }
        return usageTracker;
    }
    
    /**
     * Always blocks; if the wait fails, the returned snapshot keeps its empty array.
     */
    public final UidUsageSnapshot loadUsage(final TimeRange timeRange, final UsageFilter usageFilter) {
        assert timeRange != null;
        final UidUsageSnapshot usageSnapshot = new UidUsageSnapshot(new SparseArray<>());
        waitForFuture(this.executor.submit(new Runnable() {
            public final void run() {
                if (!Thread.currentThread().isInterrupted()) {
                    usageSnapshot.copyFrom(usageStore.loadSnapshot(timeRange, usageFilter));
                }
            }
        }));
        return usageSnapshot;
    }
    
    public final UsageSnapshotStore loadUsageSync(final TimeRange timeRange, final UsageFilter usageFilter) {
        assert timeRange != null;
        final UsageSnapshotStore usageSnapshotStore = new UsageSnapshotStore(timeRange, usageFilter);
        waitForFuture(this.executor.submit(new Runnable() {
            public final void run() {
                if (!Thread.currentThread().isInterrupted()) {
                    usageSnapshotStore.copyFrom(usageStore.loadSnapshots(timeRange, usageFilter));
                }
            }
        }));
        return usageSnapshotStore;
    }
    
    public final FilteredUsageTracker queryUsage(final TimeRange timeRange, final UsageFilter usageFilter, final UsageNotifier usageNotifier) {
        return this.queryUsageAsync(timeRange, usageFilter, usageNotifier, true);
    }
    
    public final FilteredUsageTracker queryUsageAsync(final TimeRange timeRange, final UsageFilter usageFilter, final UsageNotifier usageNotifier, final boolean load) {
        assert timeRange != null;
        final FilteredUsageTracker usageTracker = new FilteredUsageTracker(timeRange, usageFilter);
        if (usageNotifier != null) {
            synchronized (this.cacheLock) {
                this.usageCache.fill(usageTracker, usageNotifier);
            }
        }
        // With load false the store is never read and the tracker starts at zero usage.
        if (!load) {
            usageTracker.setUsage(new DataUsage(0L, 0L, 0L));
        }
        else {
            final Future<?> submit = this.executor.submit(new Runnable() {
                public final void run() {
                    if (!Thread.currentThread().isInterrupted()) {
                        usageTracker.setUsage(usageStore.loadTotals(timeRange, usageFilter));
                    }
                }
            });
            if (usageNotifier == null) {
                waitForFuture(submit);
            }
        }
        return usageTracker;
    }
    
    /**
     * Returns true only when the task finished normally. On interruption the thread's interrupt
     * flag is restored; failed or cancelled tasks are printed and give false.
     */
    private static boolean waitForFuture(final Future<?> future) {
        boolean done = false;
        try {
            future.get();
            done = true;
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
            Thread.currentThread().interrupt();
        }
        catch (ExecutionException ex2) {
            ex2.printStackTrace();
        }
        catch (CancellationException ex3) {
            ex3.printStackTrace();
        }
        return done;
    }
}
