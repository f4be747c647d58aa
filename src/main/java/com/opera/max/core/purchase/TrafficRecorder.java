/*
 * Callbacks that take a uid with a JSON string, a pass id with a status code, or a single state
 * integer.
 */
package com.opera.max.core.purchase;

public abstract interface TrafficRecorder
{
  public abstract void onAppPackage(String uid, String json);

  public abstract void onAppEvent(String uid, String json);

  public abstract void onAppUsage(String passId, int status);

  public abstract void onAppChanged(int state);
}
