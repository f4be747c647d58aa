package com.opera.max.sdk.traffic_package;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side. The descriptor must match the token clients write, or enforceInterface throws
 * SecurityException.
 */
public abstract class PackageQueryServiceStub extends Binder implements IPackageQueryService {
    public PackageQueryServiceStub() {
        attachInterface(this,"com.opera.max.sdk.traffic_package.IPackageQueryService");
    }

    public IBinder asBinder() {
        return this;
    }

    /**
     * Codes: 1 getPackageName, 2 isAllowed, 3 getLabel, 4 isRestricted, 5 getCategory, 6
     * isEnabled, 7 registerCallback, 8 getPolicy, 9 setAllowed, 10 setRestricted.
     */
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2) throws RemoteException {
        boolean rc = true;
        switch (paramInt1) {
            // INTERFACE_TRANSACTION: reply with the interface descriptor
            case IBinder.INTERFACE_TRANSACTION:
                paramParcel2.writeString("com.opera.max.sdk.traffic_package.IPackageQueryService");
                break;
            case 1:
                paramParcel1.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryService");
                String packageName = getPackageName(paramParcel1.readInt());
                paramParcel2.writeNoException();
                paramParcel2.writeString(packageName);
                break;
            case 2:
                paramParcel1.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryService");
                boolean allowed = isAllowed(paramParcel1.readInt(), paramParcel1.readString());
                paramParcel2.writeNoException();
                // Booleans cross the binder as int 1 or 0.
                paramParcel2.writeInt(allowed ? 1 : 0);
                break;
            case 3:
                paramParcel1.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryService");
                String label = getLabel(paramParcel1.readInt());
                paramParcel2.writeNoException();
                paramParcel2.writeString(label);
                break;
            case 4:
                paramParcel1.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryService");
                boolean restricted = isRestricted(paramParcel1.readInt(), paramParcel1.readString());
                paramParcel2.writeNoException();
                paramParcel2.writeInt(restricted ? 1 : 0);
                break;
            case 5:
                paramParcel1.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryService");
                String category = getCategory(paramParcel1.readInt());
                paramParcel2.writeNoException();
                paramParcel2.writeString(category);
                break;
            case 6:
                paramParcel1.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryService");
                boolean enabled = isEnabled(paramParcel1.readInt(), paramParcel1.readString());
                paramParcel2.writeNoException();
                paramParcel2.writeInt(enabled ? 1 : 0);
                break;
            case 7:
                paramParcel1.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryService");
                // A null binder leaves callback null, which clears the registration.
                IBinder b = paramParcel1.readStrongBinder();
                IPackageQueryResult callback;
                if (b == null) {
                    callback = null;
                } else {
                    // A caller in the same process gets its own local object back; any other
                    // binder is wrapped so callbacks travel over binder.
                    IInterface i = b.queryLocalInterface("com.opera.max.sdk.traffic_package.IPackageQueryResult");
                    if (i != null && i instanceof IPackageQueryResult)
                        callback = (IPackageQueryResult)i;
                    else
                        callback = new PackageQueryResultProxy(b);
                }
                registerCallback(callback);
                // No return value; the reply holds only the exception status.
                paramParcel2.writeNoException();
                break;
            case 8:
                paramParcel1.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryService");
                // Arguments are read left to right, so the first int is policy and the second is
                // uid.
                int policy = getPolicy(paramParcel1.readInt(), paramParcel1.readInt());
                paramParcel2.writeNoException();
                paramParcel2.writeInt(policy);
                break;
            case 9:
                paramParcel1.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryService");
                setAllowed(paramParcel1.readInt(), paramParcel1.readString());
                paramParcel2.writeNoException();
                break;
            case 10:
                paramParcel1.enforceInterface("com.opera.max.sdk.traffic_package.IPackageQueryService");
                setRestricted(paramParcel1.readInt(), paramParcel1.readString());
                paramParcel2.writeNoException();
                break;
            default:
                // Unknown codes go to Binder, which handles system codes and returns false for the
                // rest.
                rc = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        }
        return rc;
    }
}
