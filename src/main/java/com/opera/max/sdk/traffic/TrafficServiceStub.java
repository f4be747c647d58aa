package com.opera.max.sdk.traffic;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.Map;

/**
 * Server side of ITrafficService. The descriptor must match the token clients write, or
 * enforceInterface throws SecurityException.
 */
public abstract class TrafficServiceStub extends Binder implements ITrafficService {
    public TrafficServiceStub() {
        attachInterface(this,"com.opera.max.sdk.traffic.ITrafficService");
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2) throws RemoteException {
        boolean rc = true;
        switch (paramInt1) {
            // INTERFACE_TRANSACTION: reply with the interface descriptor
            case IBinder.INTERFACE_TRANSACTION:
                paramParcel2.writeString("com.opera.max.sdk.traffic.ITrafficService");
                break;
            case 1:
                paramParcel1.enforceInterface("com.opera.max.sdk.traffic.ITrafficService");
                clearTraffic(paramParcel1.readString());
                paramParcel2.writeNoException();
                break;
            case 2:
                paramParcel1.enforceInterface("com.opera.max.sdk.traffic.ITrafficService");
                // Java evaluates arguments left to right, so the reads follow the client's write
                // order: string, start, end, then int flag.
                Map entryMap = queryEntryMap(paramParcel1.readString(), paramParcel1.readLong(), paramParcel1.readLong(), paramParcel1.readInt() != 0);
                paramParcel2.writeNoException();
                paramParcel2.writeMap(entryMap);
                break;
            case 3:
                paramParcel1.enforceInterface("com.opera.max.sdk.traffic.ITrafficService");
                TrafficEntry entry = queryEntry(paramParcel1.readString(), paramParcel1.readInt(),
                        paramParcel1.readLong(), paramParcel1.readLong(),
                        paramParcel1.readInt() != 0);
                paramParcel2.writeNoException();
                // A leading 1 or 0 marks present or absent, so a refused or empty query reaches
                // the client as null.
                if (entry != null) {
                    paramParcel2.writeInt(1);
                    entry.writeToParcel(paramParcel2, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    paramParcel2.writeInt(0);
                }
                break;
            case 4:
                paramParcel1.enforceInterface("com.opera.max.sdk.traffic.ITrafficService");
                TrafficEntry[] entries = queryEntryArray(paramParcel1.readString(), paramParcel1.readInt(),
                        paramParcel1.readLong(), paramParcel1.readLong(), paramParcel1.readLong(),
                        paramParcel1.readInt() != 0);
                paramParcel2.writeNoException();
                // A null array is written as length -1.
                paramParcel2.writeTypedArray(entries, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            default:
                // Unknown codes go to Binder, which handles system codes and returns false for the
                // rest.
                rc = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        }
        return rc;
    }
}
