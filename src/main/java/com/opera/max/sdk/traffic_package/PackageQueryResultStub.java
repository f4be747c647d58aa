/*
 * Receiving side of IPackageQueryResult, which unpacks transaction codes 1 and 2 into onMessage
 * and onResult. It never calls attachInterface, so queryLocalInterface on it finds nothing. For
 * that reason PackageQueryServiceStub wraps it in a proxy even within one process.
 */
package com.opera.max.sdk.traffic_package;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PackageQueryResultStub extends Binder implements IPackageQueryResult {
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean rc = true;
        switch (code) {
            // INTERFACE_TRANSACTION: reply with the interface descriptor
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.opera.max.sdk.traffic_package.IPackageQueryResult");
                break;
            case 2:
                data.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryResult");
                // No reply is written, because the proxy sends both codes one-way with a null
                // reply parcel.
                onResult(data.readInt(), data.readString(), data.readString(),
                    data.readLong());
                break;
            case 1:
                data.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryResult");
                onMessage(data.readString());
                break;
            default:
                rc = super.onTransact(code, data, reply, flags);
        }
        return rc;
    }
}
