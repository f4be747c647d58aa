/*
 * Binder contract for reading and writing per-slot pass data and for registering a result
 * callback. PackageQueryService maps each method onto a PassService call, so the behaviour comes
 * from there rather than the names.
 */
package com.opera.max.sdk.traffic_package;

import android.os.IInterface;

public abstract interface IPackageQueryService extends IInterface
{
  public abstract String getCategory(int slot);

  public abstract String getLabel(int slot);

  public abstract String getPackageName(int slot);

  public abstract int getPolicy(int slot, int type);

  public abstract boolean isAllowed(int slot, String province);

  public abstract boolean isEnabled(int slot, String inquiryCode);

  public abstract boolean isRestricted(int slot, String brand);

  public abstract void registerCallback(IPackageQueryResult callback);

  public abstract void setAllowed(int slot, String passName);

  public abstract void setRestricted(int slot, String passId);
}
