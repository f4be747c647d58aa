package com.opera.max.core.purchase;

/**
 * Receives package, event, usage and change notifications per app.
 */
public abstract interface TrafficRecorder
{
  public abstract void onAppPackage(String paramString1, String paramString2);

  public abstract void onAppEvent(String paramString1, String paramString2);

  public abstract void onAppUsage(String paramString, int paramInt);

  public abstract void onAppChanged(int paramInt);
}
