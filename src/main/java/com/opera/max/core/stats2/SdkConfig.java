/*
 * Loads ping settings from a private preferences file once, in the static initializer, the first
 * time the class is used; retryTimes defaults to 5 and the ping interval to one day.
 * ApplicationEnvironment's application context must therefore be available before getRetryTimes is
 * first called.
 */
package com.opera.max.core.stats2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.opera.max.core.ApplicationEnvironment;

final class SdkConfig {
  private static SdkConfig instance;
  private static int retryTimes;
  private static long pingInterval;

  static {
    instance = new SdkConfig();
  }

  private SdkConfig() {
    Context context = ApplicationEnvironment.getAppContext();
    SharedPreferences prefs =
        context
        .getSharedPreferences("sdkConfig", Context.MODE_PRIVATE);
    retryTimes = prefs.getInt("retryTimes", 5);
    pingInterval = prefs.getLong("statisticPingInterval", DateUtils.DAY_IN_MILLIS);
  }

  /**
   * NativePing.sendPending uses this as the cap on consecutive failures.
   */
  static int getRetryTimes() {
    return retryTimes;
  }
}
