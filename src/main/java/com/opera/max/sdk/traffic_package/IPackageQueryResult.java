/*
 * Callback contract through which the package query service pushes text messages and per-uid pass
 * results to a client.
 */
package com.opera.max.sdk.traffic_package;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface IPackageQueryResult extends IInterface {

    void onMessage(String message) throws RemoteException;

    void onResult(int uid, String passName, String passJson, long totalTx)
        throws RemoteException;
}
