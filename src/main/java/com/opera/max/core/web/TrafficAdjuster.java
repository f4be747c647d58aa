/*
 * Finds mobile bytes that the device's TrafficStats counters report but the app's own tracking
 * missed, and charges them to the carrier. At construction it takes the current counters as a base
 * and, when the saved snapshot belongs to the same boot, computes the bytes counted since that
 * snapshot so WebUsageManager can record them once. In AUTO mode its listener callbacks each run
 * an AdjustTask at once. The mobile tracker's update callback, wired in WebUsageManager, arms a
 * poll one minute later. AdjustTask reads and writes baseRx, lastRx, lastTx, mobileMonitor and the
 * saved counters from its background thread.
 */
package com.opera.max.core.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.opera.max.core.screen.ScreenListener;
import com.opera.max.core.screen.ScreenState;

public final class TrafficAdjuster implements ScreenListener, NetworkListener, RoamingListener, VpnStateListener
{
    private final int bootId;
    private final String bootKey;
    /**
     * Roaming state captured at the previous task run; together with vpnActive it is the state the
     * next task charges bytes to.
     */
    RoamingState2 carrier;
    ByteListener listener;
    final WebUsageManager manager;
    TotalUsageTracker mobileMonitor;
    NetworkInfo network;
    private final String prefsName;
    private final String rxKey;
    private final String timeKey;
    private final String txKey;
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor prefsEditor;
    private final long maxAgeMs;
    /**
     * Quota tracker whose updates are turned into onBytes calls on listener.
     */
    TotalUsageTracker rateMonitor;
    private AdjustMode mode;
    private final int pollIntervalMs;
    private final int postDelayMs;
    /**
     * True while pollRunnable is posted on the handler; it keeps further updates from posting more
     * polls and tells cancelAndRefresh there is a poll to remove.
     */
    boolean idle;
    boolean vpnActive;
    final Handler handler;
    final Runnable pollRunnable;
    /**
     * Bytes counted by the device between the last saved snapshot and construction; zero when the
     * snapshot is from another boot, stale or missing.
     */
    private long rxDelta;
    private long txDelta;
    /**
     * Bytes since the base that AdjustTask has already examined; each run moves these forward to
     * its latest rxSinceBase and txSinceBase.
     */
    long lastRx;
    long lastTx;
    /**
     * Mobile counters read at construction; AdjustTask measures all growth from here.
     */
    final long baseRx;
    final long baseTx;
    
    TrafficAdjuster(final WebUsageManager manager, final Context context) {
        this.prefsName = "com.opera.max.trafficadjuster";
        this.bootKey = "lastboot";
        this.timeKey = "lastts";
        this.txKey = "tx";
        this.rxKey = "rx";
        this.maxAgeMs = 86400000L;
        this.pollIntervalMs = 60000;
        this.postDelayMs = 500;
        this.mode = AdjustMode.MANAGED;
        this.idle = false;
        this.lastRx = 0L;
        this.lastTx = 0L;
        this.baseRx = TrafficStats.getMobileRxBytes();
        this.baseTx = TrafficStats.getMobileTxBytes();
        // Bound to the main looper, so polls and scheduleAdjust start their AsyncTasks from the
        // main thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.pollRunnable = new Runnable() {
            public final void run() {
                runAdjustTask();
            }
        };
        this.manager = manager;
        this.bootId = BootIdProvider.getBootId(context);
        this.prefs = context.getSharedPreferences("com.opera.max.trafficadjuster", 0);
        this.prefsEditor = this.prefs.edit();
        // A stored boot id that differs from the current one, or is absent (-1), means the saved
        // counters belong to an earlier boot, so they are replaced by the current base and no
        // delta is carried.
        if (this.prefs.getInt("lastboot", -1) != this.bootId) {
            this.prefsEditor.putInt("lastboot", this.bootId);
            this.saveCounters(this.baseRx, this.baseTx);
        }
        else {
            // Same boot: pick up mobile bytes counted since the last saved snapshot
            long rxDelta = 0L;
            long txDelta = 0L;
            final long lastTimestamp = this.prefs.getLong("lastts", 0L);
            final long elapsedRealtime = SystemClock.elapsedRealtime();
            // Converts the snapshot's elapsed-realtime stamp to wall time; with 600000 ms elapsed
            // since the snapshot it lands ten minutes before now, which is then compared with the
            // data-plan cycle start.
            final long lastWallTime = System.currentTimeMillis() - (elapsedRealtime - lastTimestamp);
            final long cycleStart = DataPlanManager.getInstance(context).getCycleStart();
            // Carries the delta only if the snapshot is under a day old and was taken after the
            // current cycle began; counters from an older cycle must not be charged to this one.
            if (elapsedRealtime - lastTimestamp < 86400000L && lastWallTime > cycleStart) {
                final long savedRx = this.prefs.getLong("rx", -1L);
                final long savedTx = this.prefs.getLong("tx", -1L);
                if (savedRx >= 0L) {
                    // A saved count above the current one gives zero instead of a negative delta.
                    rxDelta = Math.max(0L, this.baseRx - savedRx);
                }
                if (savedTx >= 0L) {
                    txDelta = Math.max(0L, this.baseTx - savedTx);
                }
            }
            this.rxDelta = rxDelta;
            this.txDelta = txDelta;
            // Re-stamps the snapshot with the current counters, so a later construction in this
            // boot counts only from this point.
            this.persistCounters(this.baseRx, this.baseTx, elapsedRealtime);
        }
    }
    
    public final void setListener(final ByteListener listener) {
        this.listener = listener;
    }
    
    final void saveCounters(final long rx, final long tx) {
        this.persistCounters(rx, tx, SystemClock.elapsedRealtime());
    }
    
    /**
     * The editor is shared, so this apply also commits the boot id put in the constructor.
     */
    private void persistCounters(final long rx, final long tx, final long timestamp) {
        this.prefsEditor.putLong("lastts", timestamp);
        this.prefsEditor.putLong("rx", rx);
        this.prefsEditor.putLong("tx", tx);
        this.prefsEditor.apply();
    }
    
    public final long getRxDelta() {
        return this.rxDelta;
    }
    
    public final long getTxDelta() {
        return this.txDelta;
    }
    
    /**
     * Does nothing when the mode is unchanged. Switching to MANAGED first runs one task to charge
     * pending bytes, then unregisters. Switching to AUTO registers and captures the current
     * network, roaming and VPN state as the baseline for the next task.
     */
    public final void setMode(final AdjustMode mode) {
        if (this.mode != mode) {
            this.mode = mode;
            if (this.isManaged()) {
                this.cancelAndRefresh();
                ConnectivityReceiver.getInstance().removeListener(this);
                RoamingMonitor.getInstance(this.manager.context).removeListener(this);
                VpnStateManager.getInstance().removeStateListener(this);
            }
            else {
                ConnectivityReceiver.getInstance().addListener(this);
                RoamingMonitor.getInstance(this.manager.context).addListener(this);
                VpnStateManager.getInstance().addStateListener(this);
                this.network = ConnectivityReceiver.getInstance().getCurrentNetworkInfo();
                this.carrier = RoamingMonitor.getInstance(this.manager.context).roamingState;
                this.vpnActive = VpnStateManager.getInstance().isBroadcasting();
            }
        }
    }
    
    /**
     * Starts one AdjustTask 500 ms later, charging to the given roaming state with VPN treated as
     * off; it leaves carrier, vpnActive and idle untouched.
     */
    public final void scheduleAdjust(final RoamingState2 roamingState2) {
        this.handler.postDelayed(new Runnable() {
            public final void run() {
                new AdjustTask(TrafficAdjuster.this).execute(new AdjustRequest[] { new AdjustRequest(TrafficAdjuster.this, roamingState2, false) });
            }
        }, this.postDelayMs);
    }
    
    @Override
    public final void onRoamingChanged() {
        assert !this.isManaged();
        this.cancelAndRefresh();
    }
    
    @Override
    public final void onAvailabilityChanged(final boolean available) {
        assert !this.isManaged();
        this.cancelAndRefresh();
    }
    
    @Override
    public final void onNetworkChanged(final NetworkInfo networkInfo) {
        assert !this.isManaged();
        final NetworkInfo currentNetworkInfo = ConnectivityReceiver.getInstance().getCurrentNetworkInfo();
        if (currentNetworkInfo == null) {
            return;
        }
        // Only a change of network type triggers a task; a null current network is ignored and the
        // previous one kept.
        if (this.network == null || this.network.getType() != currentNetworkInfo.getType()) {
            this.network = currentNetworkInfo;
            this.cancelAndRefresh();
        }
    }
    
    private void cancelAndRefresh() {
        if (this.idle) {
            // Removes the pending poll so it does not run a second task after this one.
            this.handler.removeCallbacks(this.pollRunnable);
        }
        this.runAdjustTask();
    }
    
    /**
     * Clears idle so the next tracker update can arm a fresh poll.
     */
    final void runAdjustTask() {
        this.idle = false;
        final RoamingState2 roamingState = RoamingMonitor.getInstance(this.manager.context).roamingState;
        final boolean vpnActive = VpnStateManager.getInstance().isBroadcasting();
        // The task receives the state held since the previous run, so bytes from that interval go
        // to the roaming and VPN state in effect then; the freshly read values become the state
        // for the next interval.
        new AdjustTask(this).execute(new AdjustRequest[] { new AdjustRequest(this, this.carrier, this.vpnActive) });
        this.carrier = roamingState;
        this.vpnActive = vpnActive;
    }
    
    final boolean isManaged() {
        return this.mode == AdjustMode.MANAGED;
    }
    
    @Override
    public final void onScreenStateChanged(final ScreenState screenState) {
        assert !this.isManaged();
        this.cancelAndRefresh();
    }
}
