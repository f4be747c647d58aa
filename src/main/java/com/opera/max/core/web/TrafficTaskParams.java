/*
 * Snapshot of the network and roaming state that a TrafficSampleTask charges traffic to; only
 * network and roaming are read.
 */
package com.opera.max.core.web;

import android.net.NetworkInfo;

final class TrafficTaskParams {
    final NetworkTrafficMonitor owner;
    public NetworkInfo network;
    public RoamingState2 roaming;

    public TrafficTaskParams(NetworkTrafficMonitor owner, NetworkInfo network, RoamingState2 roaming) {
        this.owner = owner;
        this.network = network;
        this.roaming = roaming;
    }
}
