/*
 * Tracks how much of a pass's data cap remains by querying cellular usage for the pass's app id
 * and reporting the remainder to listeners. Enabling, disabling or resuming restarts the query.
 * resume and setEnabled(true) count all usage, while setEnabled(false) counts from a
 * 15-minute-aligned start derived from StatusManager, falling back to the pass's own time range.
 * Each usage update refreshes spentTime and notifies listeners with getLastUpdateTime: the cap
 * minus the usage count and spentTime, clamped at zero.
 */
package com.opera.max.core.update;

import android.content.Context;
import android.text.format.DateUtils;

import com.opera.max.core.util.TimeRange;
import com.opera.max.core.web.AppState;
import com.opera.max.core.web.CarrierType;
import com.opera.max.core.web.FilteredUsageTracker;
import com.opera.max.core.web.OnOffFilter;
import com.opera.max.core.web.ServerTimeManager;
import com.opera.max.core.web.UsageFilter;
import com.opera.max.core.web.UsageNotifier;
import com.opera.max.core.web.WebUsageManager;

public final class CouponRefresher extends Updater {

  private FilteredUsageTracker request;
  private long spentTime;
  private boolean useTimeWindow;
  private UsageNotifier listener;

  public CouponRefresher(Context ctx, Pass app) {
    super(ctx, app);
  }

  private void requestCoupons() {
    // Any earlier query is cancelled first, so only one request and listener are live.
    this.cancelRequest();
    TimeRange timeRange;
    if (this.useTimeWindow) {
      long currentDataUsage = -1L;
      // A negative usage count leaves currentDataUsage at -1, so the total is not consulted.
      if (StatusManager.getInstance().getUsageCount(this.app) >= 0) {
        currentDataUsage = StatusManager.getInstance().getTotalDataUsage();
      }

      if (currentDataUsage > 0L) {
        // The StatusManager total is passed through toLocalTime and used as a time from here on.
        long currentTime = ServerTimeManager.peekInstance().toLocalTime(currentDataUsage);
        // Align the start to a 15-minute boundary
        long timeWindow = 15L * DateUtils.MINUTE_IN_MILLIS;
        // Rounds down to a multiple of 15 minutes; e.g. 10:37 becomes 10:30.
        currentTime -= currentTime % timeWindow;
        // The second argument is chosen so that the start plus it equals Long.MAX_VALUE.
        timeRange = new TimeRange(currentTime, Long.MAX_VALUE - currentTime);
      } else {
        timeRange = this.app.getTimeRange();
      }
    } else {
      // Starting at 0 counts all recorded usage.
      timeRange = new TimeRange(0L, Long.MAX_VALUE);
    }

    // With no range, no query starts and request stays null.
    if (timeRange != null) {
      this.listener = new UsageNotifier() {
        @Override
        public final void onUpdate() {
                updateSpentTime();
                notifyListeners(getLastUpdateTime());
        }
      };
      CarrierType[] carrierTypes = new CarrierType[]{CarrierType.CARRIER_CELLULAR};
      WebUsageManager webUsageManager = WebUsageManager.getInstance(this.context);
        // passId must be a decimal integer string, or Integer.valueOf throws
        // NumberFormatException.
        int app_id = Integer.valueOf(this.app.passId);
        this.request =
        webUsageManager.queryUsageAsync(timeRange, new UsageFilter(-3, carrierTypes, AppState.ANY, -1, OnOffFilter.ANY, app_id), this.listener, this.useTimeWindow);
        // The query stays active only while this updater has listeners.
        this.setActive(this.hasListeners());
    }

  }

  @Override
  public final long getLastUpdateTime() {
    // A negative usage count is treated as 0.
    long currentBalance = StatusManager.getInstance().getUsageCount(this.app);
    if (currentBalance < 0L) {
      currentBalance = 0L;
    }

    // Example: dataCap 1000, count 300 and spentTime 200 give 500; usage beyond the cap gives 0.
    long availableBalance = this.app.dataCap - currentBalance - this.spentTime;
    if (availableBalance > 0L) {
      return availableBalance;
    } else {
      return 0L;
    }
  }

  @Override
  protected final void setActive(boolean active) {
    // Does nothing without a request. Activating takes a fresh usage reading so the next report is
    // current.
    if (this.request != null) {
      this.request.setActive(active);
      if (active) {
        this.updateSpentTime();
      }
    }

  }

  @Override
  protected final void setEnabled(boolean enabled) {
    if (enabled) {
      this.useTimeWindow = false;
    } else {
      this.useTimeWindow = true;
    }

    // spentTime is zeroed before re-querying, so the remainder counts only the new query's usage.
    this.spentTime = 0L;
    this.requestCoupons();
  }

  @Override
  protected final void stop() {
    this.cancelRequest();
  }

  /**
   * The listener is dropped along with the request, so no stale callback stays referenced.
   */
  private void cancelRequest() {
    if (this.request != null) {
      this.request.cancel();
      this.request = null;
      this.listener = null;
    }
  }

  @Override
  protected final void resume() {
    this.useTimeWindow = false;
    this.requestCoupons();
  }

  /**
   * Needs a live request; the callback and setActive call it only while one exists. Negative
   * totals become 0.
   */
  final void updateSpentTime() {
    this.spentTime = this.request.getUsage().getTotalBytes();
    if (this.spentTime < 0L) {
      this.spentTime = 0L;
    }

  }
}
