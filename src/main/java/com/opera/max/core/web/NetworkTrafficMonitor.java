/*
 * Samples per-app traffic while started and charges it to the network and roaming state that were
 * current during the sampled period. start registers for connectivity, roaming and screen changes.
 * Each relevant change, and a delayed poll on the Handler, calls updateNetwork, which gives the
 * previous network to a background TrafficSampleTask and then switches to the new one. The static
 * baselines and the uidTraffic map hold the counters from the last sample; that task reads and
 * writes them. stop takes a final sample and unregisters everything.
 */
package com.opera.max.core.web;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.SparseArray;

import com.opera.max.core.screen.ScreenListener;
import com.opera.max.core.screen.ScreenLockTracker;
import com.opera.max.core.screen.ScreenMonitor;
import com.opera.max.core.screen.ScreenState;
import com.opera.max.core.vpn.NetworkMonitor;

public class NetworkTrafficMonitor implements ScreenListener, NetworkListener, RoamingListener {
    static String uidStatsPath = "/proc/uid_stat/";
    static String xtQtaguidStatsPath = "/proc/net/xt_qtaguid/stats";

    /**
     * Poll delays in milliseconds: 3 minutes, 1 minute and 10 minutes. updateNetwork picks which
     * one applies.
     */
    private static long connectedPollIntervalMillis = 3 * 60 * 1000L;
    private static long disconnectedPollIntervalMillis = 60 * 1000L;
    private static long defaultPollIntervalMillis = 10 * 60 * 1000L;
    /**
     * Byte thresholds read by TrafficSampleTask. A sample is skipped unless total traffic grew by
     * more than 20480 bytes, and the top app is reported only above 5120 bytes.
     */
    static long minTrafficDeltaBytes = 20 * 1024L;
    static long reportThresholdBytes = 5 * 1024L;

    static long lastTotalTraffic = 0;
    static long lastMobileRxBytes = 0;
    static long lastMobileTxBytes = 0;

    /**
     * The last rx/tx counters seen per uid; they are the baseline for the next sample's per-uid
     * deltas.
     */
    final SparseArray<TrafficCounters> uidTraffic;

    final Context context;
    boolean started = false;
    private final Handler handler;
    private NetworkInfo currentNetwork = null;
    private RoamingState2 roamingState = RoamingState2.ROAMING_UNKNOWN;
    /**
     * Runs on the handler. The started check makes a poll that fires after stop do nothing.
     */
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (started) {
                updateNetwork(ConnectivityReceiver.getInstance().getCurrentNetworkInfo());
            }
        }
    };

    public NetworkTrafficMonitor(Context context) {
        this.context = context.getApplicationContext();
        uidTraffic = new SparseArray<>();
        handler = new Handler();
    }

    public final void start() {
        if (!started) {
            // Puts the traffic adjuster in MANAGED mode while this monitor runs; stop sets it back
            // to AUTO.
            WebUsageManager.getDefaultInstance().getTrafficAdjuster().setMode(AdjustMode.MANAGED);

            started = true;
            // With no network at first, the first updateNetwork samples with a null network, which
            // only seeds the baselines and records no usage.
            currentNetwork = null;
            roamingState = RoamingMonitor.getInstance(context).roamingState;
            ConnectivityReceiver.getInstance().addListener(this);
            RoamingMonitor.getInstance(context).addListener(this);
            ScreenMonitor.getInstance(context).addListener(this);
            updateNetwork(ConnectivityReceiver.getInstance().getCurrentNetworkInfo());
        }
    }

    public final void stop() {
        if (started) {
            // Final sample for the network in use until now. Passing null means no new poll is
            // scheduled.
            updateNetwork(null);

            WebUsageManager.getDefaultInstance().getTrafficAdjuster().setMode(AdjustMode.AUTO);

            ConnectivityReceiver.getInstance().removeListener(this);
            RoamingMonitor.getInstance(context).removeListener(this);
            ScreenMonitor.getInstance(context).removeListener(this);
            handler.removeCallbacks(pollTask);
            started = false;
        }
    }

    /**
     * The sample is built from the old network and roaming state before they are replaced, so
     * traffic since the last sample is charged to the network that carried it.
     */
    final void updateNetwork(NetworkInfo newNetwork) {
        TrafficTaskParams params = new TrafficTaskParams(this, currentNetwork, roamingState);

        new TrafficSampleTask(this).execute(params);

        currentNetwork = newNetwork;
        roamingState = RoamingMonitor.getInstance(context).roamingState;

        // Each update replaces any pending poll, so at most one poll is scheduled at a time.
        handler.removeCallbacks(pollTask);

        if (currentNetwork != null) {
            long pollInterval;
            // A mobile network polls every 3 minutes with the screen locked and every minute when
            // unlocked; any other network polls every 10 minutes.
            if (NetworkMonitor.isMobileType(currentNetwork.getType())) {

                if (ScreenLockTracker.getInstance().isScreenLocked()) {
                    pollInterval = connectedPollIntervalMillis;
                } else {
                    pollInterval = disconnectedPollIntervalMillis;
                }

            } else {

                pollInterval = defaultPollIntervalMillis;
            }
            handler.postDelayed(pollTask, pollInterval);
        }
    }

    @Override
    public final void onNetworkChanged(NetworkInfo info) {
        // Expected only while registered, that is, between start and stop.
        assert started;

        // Resamples only when the network is lost, when there was no network before, or when the
        // type or roaming flag changes. Other updates to the same network are ignored.
        if (info == null || currentNetwork == null
                ||
                        info.getType() != currentNetwork.getType()
                                || info.isRoaming() != currentNetwork.isRoaming()) {

            updateNetwork(info);
        }
    }

    @Override
    public final void onRoamingChanged() {
        if (started) {
            updateNetwork(ConnectivityReceiver.getInstance().getCurrentNetworkInfo());
        }
    }

    @Override
    public final void onScreenStateChanged(ScreenState state) {
        if (started) {
            updateNetwork(ConnectivityReceiver.getInstance().getCurrentNetworkInfo());
        }
    }
}
