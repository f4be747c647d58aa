/*
 * One-shot timer that calls its ExpiryListener when the current TimeRange ends, or at once if now
 * lies outside it. start registers with TimeManager and posts the expiry on a main-looper Handler,
 * and each TimeManager callback recomputes the delay through scheduleNext. fire clears the
 * listener before stopping, so a fired timer cannot be started again.
 */
package com.opera.max.core.web;

import android.os.Handler;
import android.os.Looper;

import com.opera.max.core.util.TimeRange;

public final class ExpiryTimer {
  private final Handler handler;
  private final TimeRange sleepScheduler;
  private final MainThreadTask timerTask;
  private final Runnable expireTask;
  private ExpiryListener listener;
  /**
   * True between start and stop; scheduleNext does nothing while it is false, so a late
   * TimeManager callback cannot repost the expiry.
   */
  private boolean scheduled;

  public ExpiryTimer(TimeRange sleepScheduler, ExpiryListener listener) {
    this.handler = new Handler(Looper.getMainLooper());
    this.expireTask = new Runnable() {
      @Override
      public final void run() {
        ExpiryTimer.this.fire();
      }
    };
    assert listener != null;
    this.sleepScheduler = sleepScheduler;
    this.listener = listener;
    this.timerTask = new MainThreadTask() {
      @Override
      public final void execute() {
        ExpiryTimer.this.scheduleNext();
      }
    };
  }

  public synchronized void start() {
    if (!scheduled && listener != null) {
      scheduled = true;
      TimeManager.getInstance().addListener(timerTask);
      scheduleNext();
    }
  }

  /**
   * Does nothing if the timer was not started; otherwise it unregisters from TimeManager and drops
   * any queued expiry.
   */
  public synchronized void stop() {
    if (scheduled) {
      scheduled = false;
      TimeManager.getInstance().removeListener(timerTask);
      handler.removeCallbacks(expireTask);
    }
  }

  /**
   * Runs on the main looper. The listener is read and cleared before stop, so a second fire finds
   * null and calls nothing.
   */
  synchronized void fire() {
    final ExpiryListener listener = this.listener;
    this.listener = null;
    stop();
    if (listener != null) {
      listener.onExpired();
    }
  }

  /**
   * Example: inside a range ending in 5 minutes, the delay is 300,000 ms. Outside the range the
   * timer expires at once. Repeat calls replace any post queued by an earlier call.
   */
  synchronized void scheduleNext() {
    if (!scheduled) return;
    long delay = 0;
    if (this.sleepScheduler.containsNow()) {
      delay = Math.max(0, sleepScheduler.getEnd() - TimeRange.currentTimeMillis());
    }
    handler.removeCallbacks(expireTask);
    if (delay <= 0) {
      handler.post(expireTask);
    } else {
      handler.postDelayed(expireTask, delay);
    }
  }
}
