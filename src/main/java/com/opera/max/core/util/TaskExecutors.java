/*
 * Hands out the shared AsyncTask thread pool as the app's executor for background work.
 */
package com.opera.max.core.util;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public final class TaskExecutors {
    /** Runs tasks side by side. */
    public static Executor getDefault() {
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

    /**
     * The same pool as getDefault().
     */
    public static Executor executor() {
        return getDefault();
    }
}
