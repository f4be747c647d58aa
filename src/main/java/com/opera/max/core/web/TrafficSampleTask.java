/*
 * Takes one background sample of per-uid traffic. It reads the current counters, subtracts the
 * baselines kept in NetworkTrafficMonitor, records each uid's delta against the given network and
 * roaming state, and stores the readings as the new baselines. Counters come from TrafficStats for
 * the uids listed under the uid_stat directory. When that listing fails, they come from summing
 * the mobile-interface rows of the xt_qtaguid stats file. On a mobile network the task also
 * schedules a traffic adjustment and may post a UidEvent for the app with the largest delta.
 */
package com.opera.max.core.web;

import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.vpn.NetworkMonitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

final class TrafficSampleTask extends AsyncTask<TrafficTaskParams, Void, Void> {
    final NetworkTrafficMonitor owner;

    TrafficSampleTask(NetworkTrafficMonitor owner) {
        this.owner = owner;
    }

    @Override
    protected final Void doInBackground(TrafficTaskParams... params) {
        // Only the first parameter is read; it holds the network and roaming state from before the
        // change that triggered the sample.
        NetworkInfo networkInfo = params[0].network;

        RoamingState2 roamingState = params[0].roaming;

        long totalTraffic = TrafficStats.getTotalTxBytes() + TrafficStats.getTotalRxBytes();
        // Skips the whole sample unless device traffic grew by more than minTrafficDeltaBytes. The
        // baseline moves only on success, so small growth adds up. From a baseline of 1,000,000
        // bytes, a reading of 1,015,000 is skipped; a later reading of 1,030,000 passes.
        if (totalTraffic - NetworkTrafficMonitor.lastTotalTraffic > NetworkTrafficMonitor.minTrafficDeltaBytes) {
            NetworkTrafficMonitor.lastTotalTraffic = totalTraffic;
        } else {
            return null;
        }

        long maxRxDelta = 0;
        long maxTxDelta = 0;
        // -3 marks that no app has been chosen for the UidEvent yet.
        int maxUid = -3;
        long mobileRxBytes = TrafficStats.getMobileRxBytes();
        long mobileTxBytes = TrafficStats.getMobileTxBytes();
        long mobileRxDelta = mobileRxBytes - NetworkTrafficMonitor.lastMobileRxBytes;
        long mobileTxDelta = mobileTxBytes - NetworkTrafficMonitor.lastMobileTxBytes;

        // The mobile baselines advance only when a counter grew. These deltas feed the per-uid
        // check below.
        if (mobileRxDelta > 0 || mobileTxDelta > 0) {
            NetworkTrafficMonitor.lastMobileRxBytes = mobileRxBytes;
            NetworkTrafficMonitor.lastMobileTxBytes = mobileTxBytes;
        }

        SparseArray<TrafficCounters> uidCounters = new SparseArray<>();
        // Null when the directory is missing or cannot be listed, which selects the xt_qtaguid
        // fallback.
        String[] uidList = (new File(NetworkTrafficMonitor.uidStatsPath)).list();
        boolean calculateDiff = true;
        if (uidList != null) {
            for (int i = 0; i < uidList.length; ++i) {
                // Each entry name is a uid; TrafficStats gives that uid's cumulative counters.
                int uid = Integer.parseInt(uidList[i]);
                long rxBytes = TrafficStats.getUidRxBytes(uid);
                long txBytes = TrafficStats.getUidTxBytes(uid);
                TrafficCounters counters = uidCounters.get(uid);
                if (counters == null) {
                    counters = new TrafficCounters();
                    uidCounters.put(uid, counters);
                }

                counters.rxBytes = rxBytes;
                counters.txBytes = txBytes;
            }

        } else {

            File file = new File(NetworkTrafficMonitor.xtQtaguidStatsPath);
            if (file.exists()) {

                String[] mobileInterfaces = DeviceInfo.getMobileInterfaces();
                // With no mobile interface names known, no row could be kept, so the sample is
                // dropped.
                if (mobileInterfaces == null || mobileInterfaces.length == 0) {
                    return null;
                }

                List<String> mobileInterfaceList = Arrays.asList(mobileInterfaces);

                Scanner scanner = null;
                try {
                    scanner = new Scanner(file);
                    while (scanner.hasNextLine()) {
                        String[] parts = scanner.nextLine().split("\\s+");
                        //  idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes tx_packets ...
                        if (parts != null && parts.length >= 8) {

                            // Keeps only rows on mobile interfaces. A uid's rows across interfaces
                            // and counter sets are summed below.
                            if (!mobileInterfaceList.contains(parts[1])) {
                                continue;
                            }

                            int uid = Integer.parseInt(parts[3]);
                            long rxBytes = Long.parseLong(parts[5]);
                            long txBytes = Long.parseLong(parts[7]);

                            TrafficCounters counters = uidCounters.get(uid);
                            if (counters == null) {
                                counters = new TrafficCounters();
                                uidCounters.put(uid, counters);
                            }

                            counters.rxBytes += rxBytes;
                            counters.txBytes += txBytes;
                        }
                    }
                } catch (FileNotFoundException ignored) {
                    // An unreadable file or a non-numeric field drops the whole sample. By this
                    // point the total-traffic baseline has already moved, but the per-uid
                    // baselines have not.
                    return null;
                } catch (NumberFormatException ignored) {
                    return null;
                } finally {
                    if (scanner != null) {
                        scanner.close();
                    }
                }

                // Sums from this file are mobile-only, so the comparison with device-wide mobile
                // deltas is turned off for them.
                calculateDiff = false;

            } else {

                return null;
            }
        }

        for (int i = 0; i < uidCounters.size(); ++i) {
            int uid = uidCounters.keyAt(i);
            TrafficCounters counters = uidCounters.valueAt(i);
            long rxBytes = counters.rxBytes;
            long txBytes = counters.txBytes;

            boolean mobileTrafficResetFlag = false;

            // A uid seen for the first time gets a zero baseline, so its first delta is its whole
            // cumulative counter.
            TrafficCounters current = owner.uidTraffic.get(uid);
            if (current == null) {
                current = new TrafficCounters();
                owner.uidTraffic.put(uid, current);
            }

            long rxDelta = rxBytes - current.rxBytes;
            long txDelta = txBytes - current.txBytes;

            // With no network, as in the first sample after start, nothing is recorded, but the
            // baselines are still updated below.
            if (networkInfo != null) {

                if (calculateDiff) {
                    // Applies only to uid_stat readings on a mobile network. For example, a uid rx
                    // delta of 80,000 against a device mobile rx delta of 50,000 is not recorded.
                    if (NetworkMonitor.isMobileType(networkInfo.getType())) {
                        //  if deltas are beyond normal, don't report traffic
                        if (rxDelta > mobileRxDelta || txDelta > mobileTxDelta) {
                            mobileTrafficResetFlag = true;
                        }
                    }
                }

                if (!mobileTrafficResetFlag) {
                    WebUsageManager.getInstance(owner.context).recordNetworkUsage(uid, networkInfo, roamingState, rxDelta, txDelta);

                    // Tracks the uid with the largest rx+tx among the recorded deltas, but only
                    // when ApplicationManager resolves it to an app. The stored id is the app's
                    // id.
                    if ((rxDelta + txDelta) > (maxRxDelta + maxTxDelta)) {
                        AppInfo appInfo = ApplicationManager.getInstance().getAppById(uid, 2);
                        if (appInfo != null) {
                            maxUid = appInfo.getId();
                            maxRxDelta = rxDelta;
                            maxTxDelta = txDelta;
                        }
                    }
                }
            }

            // Baselines advance for every uid, including those whose delta was not recorded, so a
            // skipped delta is never counted later.
            current.rxBytes = rxBytes;
            current.txBytes = txBytes;
        }

        // A mobile sample that gets this far always schedules an adjustment. The UidEvent needs
        // the top delta above reportThresholdBytes; for example, 3,000 + 2,500 = 5,500 exceeds
        // 5,120, so the event is posted.
        if (networkInfo != null && NetworkMonitor.isMobileType(networkInfo.getType())) {
            WebUsageManager.getDefaultInstance().getTrafficAdjuster().scheduleAdjust(roamingState);

            if (maxRxDelta + maxTxDelta > NetworkTrafficMonitor.reportThresholdBytes) {
                if (maxUid != -3) {
                    EventBus.post(new UidEvent(maxUid, maxRxDelta, maxTxDelta));
                }
            }
        }

        return null;
    }
}
