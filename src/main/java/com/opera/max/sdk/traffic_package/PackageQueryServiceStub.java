/*
 * The server-side Binder dispatcher for IPackageQueryService. It attaches itself as the local
 * implementation and turns transaction codes 1 to 10 into calls on the abstract methods. It writes
 * a no-exception header and then any result. PackageQueryService provides the implementations. A
 * client must send the interface token and then the arguments in the order read here.
 */
package com.opera.max.sdk.traffic_package;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PackageQueryServiceStub extends Binder implements IPackageQueryService {
    public PackageQueryServiceStub() {
        // With the interface attached, a caller in the same process gets this object from
        // queryLocalInterface rather than a proxy.
        attachInterface(this,"com.opera.max.sdk.traffic_package.IPackageQueryService");
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean rc = true;
        switch (code) {
            // INTERFACE_TRANSACTION: reply with the interface descriptor
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.opera.max.sdk.traffic_package.IPackageQueryService");
                break;
            case 1:
                data.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryService");
                String packageName = getPackageName(data.readInt());
                reply.writeNoException();
                // A null string, such as the one returned to a denied caller, is written and read
                // back as null.
                reply.writeString(packageName);
                break;
            case 2:
                data.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryService");
                boolean allowed = isAllowed(data.readInt(), data.readString());
                reply.writeNoException();
                // Booleans go back as 1 or 0 ints. For example, isAllowed from a non-allowed uid
                // returns false, which is sent as 0.
                reply.writeInt(allowed ? 1 : 0);
                break;
            case 3:
                data.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryService");
                String label = getLabel(data.readInt());
                reply.writeNoException();
                reply.writeString(label);
                break;
            case 4:
                data.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryService");
                boolean restricted = isRestricted(data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeInt(restricted ? 1 : 0);
                break;
            case 5:
                data.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryService");
                String category = getCategory(data.readInt());
                reply.writeNoException();
                reply.writeString(category);
                break;
            case 6:
                data.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryService");
                boolean enabled = isEnabled(data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeInt(enabled ? 1 : 0);
                break;
            case 7:
                data.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryService");
                // The callback arrives as a binder, and a null binder passes null, which clears
                // all callbacks. An in-process binder whose local interface is an
                // IPackageQueryResult is used directly. Any other binder is wrapped in
                // PackageQueryResultProxy, so later calls go out through transact.
                IBinder b = data.readStrongBinder();
                IPackageQueryResult callback;
                if (b == null) {
                    callback = null;
                } else {
                    IInterface i = b.queryLocalInterface("com.opera.max.sdk.traffic_package.IPackageQueryResult");
                    if (i != null && i instanceof IPackageQueryResult)
                        callback = (IPackageQueryResult)i;
                    else
                        callback = new PackageQueryResultProxy(b);
                }
                registerCallback(callback);
                reply.writeNoException();
                break;
            case 8:
                data.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryService");
                // Arguments are read left to right, so the first int is slot and the second is
                // type.
                int policy = getPolicy(data.readInt(), data.readInt());
                reply.writeNoException();
                // A denied caller reads -1 here.
                reply.writeInt(policy);
                break;
            case 9:
                data.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryService");
                setAllowed(data.readInt(), data.readString());
                // Setters reply with only the no-exception header, so a denied call gets the same
                // reply as an accepted one.
                reply.writeNoException();
                break;
            case 10:
                data.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryService");
                setRestricted(data.readInt(), data.readString());
                reply.writeNoException();
                break;
            default:
                // Codes outside 1 to 10 go to Binder's own handling.
                rc = super.onTransact(code, data, reply, flags);
        }
        return rc;
    }
}
