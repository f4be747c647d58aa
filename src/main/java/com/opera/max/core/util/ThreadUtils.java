/*
 * Runs and schedules work through HandlerRegistry handlers, all of which run on the main looper.
 * The run and call methods run work inline when called on the main thread and post it otherwise;
 * the post methods always post. runAndWait and callOn block their caller on a FutureTask until the
 * posted work has finished. A null or empty handler id selects the shared main handler.
 * runThrottled tracks pending keys in a set, so repeated requests during the delay collapse into
 * one delayed run.
 */
package com.opera.max.core.util;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class ThreadUtils {
    private static final Set<String> throttledKeys = new HashSet<String>();

    /**
     * Only non-main threads are lowered to background priority. A SecurityException from the
     * platform is swallowed, so the call never fails.
     */
    public static void setBackgroundPriority() {
        if (!isMainThread()) {
            try {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            } catch (SecurityException e) {
            }
        }
    }

    /**
     * Runs directly on the main thread because posting to the main looper and then blocking that
     * same thread on the result would never return.
     */
    public static void runAndWait(Runnable runnable, String hId) {
        if (isMainThread())
            runnable.run();
        else {
            FutureTask<Void> future = new FutureTask<Void>(runnable, null);
            postTask(future, hId);

            try {
                // Any failure, whether an exception from the runnable or an interrupt while
                // waiting, is rethrown wrapped in a RuntimeException.
                future.get();
            } catch (Exception e) {
                throw new RuntimeException("Exception occured while waiting for runnable", e);
            }
        }
    }

    /**
     * Runs the callable through the shared main handler and returns its result, with any exception
     * it throws wrapped in a RuntimeException.
     */
    public static <T> T callSync(Callable<T> callable) {
        return callSyncUnchecked(callable);
    }

    private static <T> T callSyncUnchecked(Callable<T> callable) {
        try {
            return callOn(callable, null);
        } catch (ExecutionException e) {
            throw new RuntimeException("Error occured waiting for callable", e);
        }
    }

    public static <T> T callOn(Callable<T> callable, String hId) throws ExecutionException {
        FutureTask<T> future = new FutureTask<T>(callable);

        // On the main thread the task runs inline and hId is ignored, so get() returns at once.
        if (isMainThread())
            future.run();
        else
            postTask(future, hId);

        try {
            // An exception thrown by the callable surfaces here as ExecutionException, which is
            // passed on to the caller.
            return future.get();
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted waiting for callable", e);
        }
    }

    public static void runOnMain(Runnable runnable) {
        runOnThread(runnable, null);
    }

    /**
     * hId only matters off the main thread; on the main thread the runnable runs immediately.
     */
    public static void runOnThread(Runnable runnable, String hId) {
        if (isMainThread())
            runnable.run();
        else
            postOnThread(runnable, hId);
    }

    private static <T> FutureTask<T> postTask(FutureTask<T> future, String hId) {
        HandlerRegistry.getHandler(hId, true).post(future);
        return future;
    }

    public static void postOnMain(Runnable runnable) {
        postOnThread(runnable, null);
    }

    public static void postOnThread(Runnable runnable, String hId) {
        HandlerRegistry.getHandler(hId, true).post(runnable);
    }

    // Runs the runnable ten minutes later; further calls with the same key are ignored until then.
    public static void runThrottled(final String key, final Runnable runnable) {
        if (!throttledKeys.contains(key)) {
            Runnable cleanup = new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                    setThrottleKey(key, false);
                }
            };

            // The key is added before posting and removed only after the runnable has run, so a
            // call made between those points, e.g. five minutes in, is dropped rather than
            // rescheduled.
            setThrottleKey(key, true);
            postDelayedOn(cleanup, 600000L, null);
        }
    }

    public static void postDelayedMain(Runnable runnable, long delay) {
        postDelayedOn(runnable, delay, null);
    }

    public static void postDelayedOn(Runnable runnable, long delay, String hId) {
        HandlerRegistry.getHandler(hId, true).postDelayed(runnable, delay);
    }

    /**
     * Compares loopers, so a thread without a looper, whose myLooper is null, never counts as
     * main.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Removes the runnable only from the shared main handler, so copies posted through a named
     * handler stay queued.
     */
    public static void cancelPending(Runnable runnable) {
        Handler mainHandler = HandlerRegistry.getHandler(null, false);
        if (mainHandler != null)
            mainHandler.removeCallbacks(runnable);
    }

    /**
     * removeCallbacksAndMessages(null) clears every pending runnable and message of that handler.
     * An empty id clears the shared main handler, and an id that has no handler yet does nothing.
     */
    public static void cancelAllOn(String hId) {
        Handler handler = HandlerRegistry.getHandler(hId, false);
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    private static void setThrottleKey(String key, boolean add) {
        if (add)
            throttledKeys.add(key);
        else
            throttledKeys.remove(key);
    }
}
