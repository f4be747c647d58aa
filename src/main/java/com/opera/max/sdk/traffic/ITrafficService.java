/*
 * Binder contract for clearing a carrier's traffic and for reading its usage as one entry, a
 * sampled array, or a map keyed by kind.
 */
package com.opera.max.sdk.traffic;

import android.os.IInterface;

import java.util.Map;

public interface ITrafficService extends IInterface {

    void clearTraffic(String carrierId);

    TrafficEntry queryEntry(String carrierId, int appId, long start, long end, boolean combineUid);

    TrafficEntry[] queryEntryArray(String carrierId, int appId, long start, long end, long sampleSize, boolean combineUid);

    Map queryEntryMap(String carrierId, long start, long end, boolean combineUid);
}
