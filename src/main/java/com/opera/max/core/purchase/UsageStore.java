package com.opera.max.core.purchase;

import java.util.Map;

/**
 * Queries take a package name, a start and end time in milliseconds, and a wifi flag.
 * queryUsageSeries also takes a bucket length before that flag.
 */
public abstract interface UsageStore
{
  public abstract void open();

  public abstract void close();

  public abstract void clearPackage(String paramString);

  public abstract Map queryUsageMap(String paramString, long paramLong1, long paramLong2, boolean paramBoolean);

  public abstract TrafficRecord queryAppUsage(String paramString, int paramInt, long paramLong1, long paramLong2, boolean paramBoolean);

  public abstract TrafficRecord[] queryUsageSeries(String paramString, int paramInt, long paramLong1, long paramLong2, long paramLong3, boolean paramBoolean);
}
