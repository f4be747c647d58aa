/*
 * Reconciles the device's mobile byte counters against the usage the app has already tracked, on
 * an AsyncTask background thread. It measures TrafficStats growth from the adjuster's base and
 * charges any excess over the mobile tracker's snapshot to the carrier through recordCarrierUsage.
 * It then advances the adjuster's last-seen totals and persists the raw counters.
 */
package com.opera.max.core.web;

import android.net.TrafficStats;
import android.os.AsyncTask;

final class AdjustTask extends AsyncTask<AdjustRequest, Void, Void>
{
    final TrafficAdjuster owner;
    
    AdjustTask(final TrafficAdjuster owner) {
        this.owner = owner;
    }
    
    @Override
    protected final Void doInBackground(final AdjustRequest... array) {
        final AdjustRequest adjustRequest = array[0];
        final long mobileRxBytes = TrafficStats.getMobileRxBytes();
        final long mobileTxBytes = TrafficStats.getMobileTxBytes();
        final long rxSinceBase = mobileRxBytes - this.owner.baseRx;
        final long txSinceBase = mobileTxBytes - this.owner.baseTx;
        final long rxNew = rxSinceBase - this.owner.lastRx;
        final long txNew = txSinceBase - this.owner.lastTx;
        final DataUsage snapshot = this.owner.mobileMonitor.getSnapshot();
        // Acts only when the counters grew since the previous run; for example, base 1000, lastRx
        // 500 and a current count of 1800 give rxSinceBase 800 and rxNew 300.
        if (rxNew > 0L || txNew > 0L) {
            long received = rxSinceBase - snapshot.getReceived();
            long sent = txSinceBase - snapshot.getSent();
            // Tracked usage can exceed the counters, so negative gaps are clamped to zero rather
            // than charged.
            if (received < 0L) {
                received = 0L;
            }
            if (sent < 0L) {
                sent = 0L;
            }
            if (received > 0L || sent > 0L) {
                this.owner.manager.recordCarrierUsage(adjustRequest.carrier, adjustRequest.vpnActive, received, sent);
            }
            this.owner.lastRx = rxSinceBase;
            this.owner.lastTx = txSinceBase;
            this.owner.saveCounters(mobileRxBytes, mobileTxBytes);
        }
        return null;
    }
}
