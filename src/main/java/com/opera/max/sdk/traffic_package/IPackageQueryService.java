package com.opera.max.sdk.traffic_package;

import android.os.IInterface;

/**
 * Transaction codes are set in PackageQueryServiceStub, and this alphabetical listing does not
 * follow them. registerCallback(null) clears the callback.
 */
public abstract interface IPackageQueryService extends IInterface
{
  public abstract String getCategory(int paramInt);

  public abstract String getLabel(int paramInt);

  public abstract String getPackageName(int paramInt);

  public abstract int getPolicy(int paramInt1, int paramInt2);

  public abstract boolean isAllowed(int paramInt, String paramString);

  public abstract boolean isEnabled(int paramInt, String paramString);

  public abstract boolean isRestricted(int paramInt, String paramString);

  public abstract void registerCallback(IPackageQueryResult paramIPackageQueryResult);

  public abstract void setAllowed(int paramInt, String paramString);

  public abstract void setRestricted(int paramInt, String paramString);
}
