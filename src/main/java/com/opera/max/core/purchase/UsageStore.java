package com.opera.max.core.purchase;

import java.util.Map;

/**
 * Queries take a carrier id, a start and end time in milliseconds, and a wifi flag.
 * queryUsageSeries also takes a bucket length before that flag.
 */
public abstract interface UsageStore
{
  public abstract void open();

  public abstract void close();

  public abstract void clearPackage(String carrierId);

  public abstract Map queryUsageMap(String carrierId, long startTime, long endTime, boolean isWifi);

  public abstract TrafficRecord queryAppUsage(String carrierId, int appId, long startTime, long endTime, boolean isWifi);

  public abstract TrafficRecord[] queryUsageSeries(String carrierId, int appId, long startTime, long endTime, long interval, boolean isWifi);
}
