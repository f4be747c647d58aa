package com.opera.max.sdk.traffic_package;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client callback. PackageQueryResultProxy sends its calls one-way.
 */
public abstract interface IPackageQueryResult extends IInterface {

    void onMessage(String paramString) throws RemoteException;

    void onResult(int paramInt, String paramString1, String paramString2, long paramLong)
        throws RemoteException;
}
