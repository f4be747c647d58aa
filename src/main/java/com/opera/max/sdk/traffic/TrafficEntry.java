/*
 * Carries one usage record across processes as a Parcelable: writeToParcel writes the four fields
 * and CREATOR reads them back in the same order.
 */
package com.opera.max.sdk.traffic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One usage figure handed to other apps: its kind and the received, sent and total bytes.
 */
public class TrafficEntry implements Parcelable {
    public int kind;
    public long rxBytes;
    public long txBytes;
    /**
     * Sent as set; it is not computed from rxBytes and txBytes here.
     */
    public long totalBytes;

    public static final Creator<TrafficEntry> CREATOR = new Creator<TrafficEntry>() {
        @Override
        public TrafficEntry createFromParcel(Parcel in) {
            TrafficEntry entry = new TrafficEntry();
            // Reads must follow the write order exactly, an int and then three longs; changing
            // only one side shifts every later field.
            entry.kind = in.readInt();
            entry.rxBytes = in.readLong();
            entry.txBytes = in.readLong();
            entry.totalBytes = in.readLong();
            return entry;
        }

        @Override
        public TrafficEntry[] newArray(int size) {
            return new TrafficEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(kind);
        out.writeLong(rxBytes);
        out.writeLong(txBytes);
        out.writeLong(totalBytes);
    }
}
