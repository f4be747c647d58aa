/*
 * Client-side proxy that forwards IPackageQueryResult calls to a remote binder. Each call writes
 * the interface token and its arguments into a Parcel. Both calls pass flag 1, FLAG_ONEWAY, with
 * no reply parcel, so the sender does not wait for the callback to run.
 */
package com.opera.max.sdk.traffic_package;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class PackageQueryResultProxy implements IPackageQueryResult {

    private IBinder remote;

    PackageQueryResultProxy(IBinder remote) {
        this.remote = remote;
    }

    public final IBinder asBinder() {
        return this.remote;
    }

    public final void onMessage(String message) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            // The token and argument order must match what PackageQueryResultStub reads for code
            // 1.
            data.writeInterfaceToken("com.opera.max.sdk.traffic_package.IPackageQueryResult");
            data.writeString(message);
            this.remote.transact(1, data, null, 1);
        } finally {
            // The finally block recycles the parcel even when transact throws.
            data.recycle();
        }
    }

    public final void onResult(int uid, String passName, String passJson, long totalTx) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.opera.max.sdk.traffic_package.IPackageQueryResult");
            // The writes go uid, name, JSON, total, in the same order the stub reads them for code
            // 2.
            data.writeInt(uid);
            data.writeString(passName);
            data.writeString(passJson);
            data.writeLong(totalTx);
            remote.transact(2, data, null, 1);
        } finally {
            data.recycle();
        }
    }
}
