/*
 * Drives ping tasks on one Handler through two paths. An hourly loop started by scheduleNext
 * resets each idle task's failure count and calls sendPending. A connectivity callback retries
 * sooner when a task last found itself offline and the network is now connected. Both paths go
 * through dispatchTasks, which posts the work so every send runs on the handler's thread. The
 * NativePing created here is exposed for Statistics to record into and save.
 */
package com.opera.max.core.stats2;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Handler;

import com.opera.max.core.purchase.CallerWhitelist;
import com.opera.max.core.web.NetworkListener;

import java.util.ArrayList;
import java.util.Iterator;

final class PingScheduler implements NetworkListener {
    final ArrayList<PingTask> tasks = new ArrayList<>();
    private final ArrayList<PingTask> deferredTasks = new ArrayList<>();

    private final boolean runsImmediately = true;
    private final Handler handler;
    final NativePing nativePing;
    private final Context context;

    PingScheduler(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;
        // true enables the backoff retry in NativePing.onFailure.
        nativePing = new NativePing(context, this.handler, true);
        if (runsImmediately) {
            tasks.add(nativePing);
        } else {
            deferredTasks.add(nativePing);
        }
    }

    @Override
    public final void onNetworkChanged(NetworkInfo info) {
        boolean hasOfflineTasks = false;
        // isOffline reflects each task's last checkNetworkAvailable call, so a task that has not
        // tried to send yet does not count.
        for (PingTask task : tasks) {
            if (task.isOffline()) {
                hasOfflineTasks = true;
                break;
            }
        }

        if (hasOfflineTasks && info != null && info.isConnected()) {
            // Failure counts are kept on this path, so a network change does not renew the retry
            // budget.
            dispatchTasks(tasks, false);
        }
    }

    /**
     * Each run re-posts itself, so one call starts a loop that lasts as long as the handler does;
     * a second call would start a second loop.
     */
    final void scheduleNext() {
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                dispatchTasks(tasks, true);
                scheduleNext();
            }
        }, 60 * android.text.format.DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * The loop body runs later on the handler, so taskList is read then, not when this is called.
     */
    final void dispatchTasks(ArrayList<PingTask> taskList, boolean resetFailures) {
        CallerWhitelist.isAvailable();
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (PingTask task : taskList) {
                    if (resetFailures) {
                        task.resetFailuresIfIdle();
                    }
                    task.sendPending();
                }
            }
        });
    }
}
