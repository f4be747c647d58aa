package com.opera.max.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.opera.max.core.web.ConnectivityReceiver;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Tracks time spent on cellular, Wi-Fi and no network in per-day UsageRecord buckets, saved to a
 * private text file.
 */
public final class NetworkUsageTracker {

    private final static String FILE_NAME = "network.stats";
    private static NetworkUsageTracker instance;

    private final BlockingDeque<UsageRecord> history = new LinkedBlockingDeque<UsageRecord>();
    private NetworkType currentType;
    private long currentStart;

    /**
     * Returns null until getInstance(Context) has run.
     */
    public synchronized static NetworkUsageTracker getInstance() {
        return instance;
    }

    public synchronized static NetworkUsageTracker getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        // readFromFile deletes the stored file after reading it, so saved data is loaded once.
        instance = readFromFile(context);

        if (instance != null) {
            // Time while no tracker existed is not credited. The type is reset to NO_NETWORK at
            // now, then replaced by the live network.
            instance.setCurrent(NetworkType.NO_NETWORK, TimeRange.currentTimeMillis());
            instance.refreshNetwork();
        } else {
            instance = new NetworkUsageTracker(false);
        }

        return instance;
    }

    /**
     * Format: a first line "typeOrdinal,currentStart", then one "cellular,idle,wifi,start,other"
     * line per bucket. Any parse error yields null.
     */
    private static NetworkUsageTracker readFromFile(Context context) {
        NetworkUsageTracker result = null;

        InputStream in = null;
        try {
            in = context.openFileInput(FILE_NAME);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String[] defaults = br.readLine().split(",");
            NetworkUsageTracker pojo = new NetworkUsageTracker(true);
            pojo.currentType = NetworkType.values()[Integer.valueOf(defaults[0])];
            pojo.currentStart = Long.valueOf(defaults[1]);

            String line = null;
            while ((line = br.readLine()) != null) {
                String[] split = line.split(",");
                long cellularTime = Long.valueOf(split[0]);
                long idleTime = Long.valueOf(split[1]);
                long wifiTime = Long.valueOf(split[2]);
                long startTime = Long.valueOf(split[3]);
                long otherTime = Long.valueOf(split[4]);

                UsageRecord record = new UsageRecord(startTime);
                record.addCellularTime(cellularTime);
                record.addIdleTime(idleTime);
                record.wifiTime += wifiTime;
                record.otherTime += otherTime;
                pojo.history.addLast(record);
            }

            result = pojo;
        } catch (Exception e) {
        }

        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }

            context.deleteFile(FILE_NAME);
        }

        return result;
    }

    /**
     * With empty true, type and history stay unset for readFromFile to fill.
     */
    private NetworkUsageTracker(boolean empty) {
        if (!empty) {
            ConnectivityReceiver receiver = ConnectivityReceiver.getInstance();
            NetworkInfo info = receiver.getCurrentNetworkInfo();

            currentType = toNetworkType(info);
            currentStart = TimeRange.currentTimeMillis();
            history.addLast(new UsageRecord(currentStart));
        }
    }

    private static NetworkType toNetworkType(NetworkInfo info) {
        NetworkType type = NetworkType.NO_NETWORK;
        if (info != null && info.isConnected()) {
            switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_WIMAX:
                type = NetworkType.CELLULAR;
                break;
            // Any other connected type counts as WIFI.
            default:
                type = NetworkType.WIFI;
                break;
            }
        }

        return type;
    }

    /**
     * Any bucket counts as history, so nothing is accumulated until at least one bucket
     * exists.
     */
    public final synchronized boolean hasHistory() {
        return !history.isEmpty();
    }

    public final synchronized void onNetworkChanged(NetworkInfo info) {

        long now = TimeRange.currentTimeMillis();

        if (hasHistory()) {
            // A bucket's startTime is the end of its day, so now past it means the day rolled
            // over. Close the old day at its end, then credit the new bucket from the start of
            // today to now.
            if (now > history.getLast().startTime) {
                accumulateUsage(history.getLast().startTime); // End of old bucket
                setCurrent(currentType, TimeRange.startOfDay(now));
                history.addLast(new UsageRecord(now)); // Start new bucket
                accumulateUsage(now);
            } else {
                accumulateUsage(now);
            }
        }

        setCurrent(toNetworkType(info), now);
    }

    public final synchronized void refreshNetwork() {
        ConnectivityReceiver receiver = ConnectivityReceiver.getInstance();
        NetworkInfo info = receiver.getCurrentNetworkInfo();
        onNetworkChanged(info);
    }

    public final synchronized void saveToFile(Context context) {
        boolean writeSucceeded = true;
        OutputStream fos = null;
        try {
            fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            StringBuffer sb = new StringBuffer();

            sb.append(currentType.ordinal()).append(',').append(currentStart).append('\n');
            for (UsageRecord each : history) {
                sb.append(each.cellularTime).append(',');
                sb.append(each.idleTime).append(',');
                sb.append(each.wifiTime).append(',');
                sb.append(each.startTime).append(',');
                sb.append(each.otherTime).append('\n');
            }

            fos.write(sb.toString().getBytes());
        } catch (FileNotFoundException e) {
            writeSucceeded = false;
        } catch (IOException e) {
            writeSucceeded = false;
        }

        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
            }
        }

        // A failed write deletes the file so a partial one is never parsed later.
        if (!writeSucceeded) {
            context.deleteFile(FILE_NAME);
        }
    }

    private void setCurrent(NetworkType currentType, long currentStart) {
        this.currentType = currentType;
        this.currentStart = currentStart;
    }

    /**
     * Credits newStart - currentStart to the last bucket under the current type. For example,
     * start 1000 and newStart 4000 adds 3000.
     */
    private void accumulateUsage(long newStart) {
        UsageRecord last = history.getLast();
        switch (currentType) {
        case CELLULAR:
            last.addCellularTime(newStart - currentStart);
            break;
        case WIFI:
            last.addWifiTime(newStart - currentStart);
            break;
        case NO_NETWORK:
            last.addIdleTime(newStart - currentStart);
            break;
        }
    }
}
