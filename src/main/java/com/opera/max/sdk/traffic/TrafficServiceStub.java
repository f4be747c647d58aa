/*
 * The server-side Binder dispatcher for ITrafficService. It attaches itself as the local
 * implementation of the descriptor and decodes each numbered transaction into a call on the
 * abstract methods. It then writes a no-exception header and the result. TrafficService supplies
 * the concrete methods. A client must send the interface token and then the arguments in exactly
 * the order read here.
 */
package com.opera.max.sdk.traffic;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.Map;

public abstract class TrafficServiceStub extends Binder implements ITrafficService {
    public TrafficServiceStub() {
        // Attaching the descriptor lets queryLocalInterface in the same process return this
        // object, so no parceling happens.
        attachInterface(this,"com.opera.max.sdk.traffic.ITrafficService");
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean rc = true;
        switch (code) {
            // INTERFACE_TRANSACTION: reply with the interface descriptor
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.opera.max.sdk.traffic.ITrafficService");
                break;
            case 1:
                data.enforceInterface("com.opera.max.sdk.traffic.ITrafficService");
                clearTraffic(data.readString());
                reply.writeNoException();
                break;
            case 2:
                data.enforceInterface("com.opera.max.sdk.traffic.ITrafficService");
                // The boolean travels as an int, where non-zero means true. writeMap also accepts
                // a null map, which is what a denied caller produces.
                Map entryMap = queryEntryMap(data.readString(), data.readLong(), data.readLong(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeMap(entryMap);
                break;
            case 3:
                data.enforceInterface("com.opera.max.sdk.traffic.ITrafficService");
                TrafficEntry entry = queryEntry(data.readString(), data.readInt(),
                        data.readLong(), data.readLong(),
                        data.readInt() != 0);
                reply.writeNoException();
                // A leading 1 or 0 tells the reader whether an entry follows. For example, a
                // denied caller's null becomes just a single 0.
                if (entry != null) {
                    reply.writeInt(1);
                    entry.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                break;
            case 4:
                data.enforceInterface("com.opera.max.sdk.traffic.ITrafficService");
                TrafficEntry[] entries = queryEntryArray(data.readString(), data.readInt(),
                        data.readLong(), data.readLong(), data.readLong(),
                        data.readInt() != 0);
                reply.writeNoException();
                // writeTypedArray writes the length, then each element with its own presence
                // marker, so null slots survive. A null array is written as length -1.
                reply.writeTypedArray(entries, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            default:
                // Other codes go to Binder's own handling.
                rc = super.onTransact(code, data, reply, flags);
        }
        return rc;
    }
}
