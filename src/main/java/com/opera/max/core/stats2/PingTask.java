/*
 * Holds the send state shared by ping implementations and the single HTTP client they all use.
 * Subclasses build and post a body, then report through onFailure or onSuccess, which clear
 * inFlight and update the failure count.
 */
package com.opera.max.core.stats2;

import com.opera.max.core.util.HttpClientProvider;
import com.opera.max.core.web.ConnectivityReceiver;

abstract class PingTask {
    /**
     * Static, so one client serves every task.
     */
    static final com.loopj.android.http.AsyncHttpClient client = HttpClientProvider.createClient("http://www.vendor.example");
    // JSON body for the next ping
    protected String url;
    /**
     * lastPingTime and lastAttemptTime are epoch milliseconds.
     */
    protected long lastPingTime;
    protected long lastAttemptTime;
    protected boolean inFlight;
    /**
     * Consecutive failed sends since the last success or reset; it drives both the retry limit and
     * the backoff delay.
     */
    protected int failures;
    protected boolean offline;
    protected boolean hasPendingRetry;

    final synchronized String getUrl() {
        return url;
    }

    abstract String getEndpoint();

    synchronized void onFailure() {
        failures++;
        inFlight = false;
    }

    synchronized void onSuccess(String response) {
        failures = 0;
        inFlight = false;
    }

    /**
     * Also stores the result in offline, which isOffline reports.
     */
    final synchronized boolean checkNetworkAvailable() {
        offline = !ConnectivityReceiver.getInstance().isConnected();
        return !offline;
    }

    // Exponential backoff: one second doubled per failure
    final long getBackoffDelay() {
        // Example: failures 0 gives 1000 ms, and failures 3 gives 8000 ms.
        return (long) (1000.0D * Math.pow(2.0D, failures));
    }

    final boolean isOffline() {
        return offline;
    }

    /**
     * A task with a send in flight keeps its count, so that send's outcome still counts against
     * it.
     */
    final void resetFailuresIfIdle() {
        if (!inFlight) {
            failures = 0;
        }
    }

    abstract void sendPending();
}
