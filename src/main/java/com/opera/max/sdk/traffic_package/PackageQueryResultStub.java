package com.opera.max.sdk.traffic_package;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side receiver: code 1 is onMessage, code 2 is onResult. Calls arrive one-way, so nothing
 * is written to the reply.
 */
public abstract class PackageQueryResultStub extends Binder implements IPackageQueryResult {
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2) throws RemoteException {
        boolean rc = true;
        switch (paramInt1) {
            // INTERFACE_TRANSACTION: reply with the interface descriptor
            case IBinder.INTERFACE_TRANSACTION:
                paramParcel2.writeString("com.opera.max.sdk.traffic_package.IPackageQueryResult");
                break;
            case 2:
                paramParcel1.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryResult");
                // Read order int, string, string, long matches what PackageQueryResultProxy
                // writes.
                onResult(paramParcel1.readInt(), paramParcel1.readString(), paramParcel1.readString(),
                    paramParcel1.readLong());
                break;
            case 1:
                paramParcel1.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryResult");
                onMessage(paramParcel1.readString());
                break;
            default:
                rc = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        }
        return rc;
    }
}
