/*
 * Immutable copy of the NetworkInfo fields the VPN cares about, plus the carrier proxy looked up
 * when the snapshot is built. equals compares all five fields, which lets VpnRuntime.updateNetwork
 * skip sending network state that has not changed.
 */
package com.opera.max.core.vpn;

import android.net.NetworkInfo;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.util.ObjectUtils;
import com.opera.max.core.util.ProxyUtils;

import org.apache.http.HttpHost;

public final class NetworkSnapshot {
    public final boolean connected;
    public final String extraInfo;
    public final HttpHost proxy;
    public final int subtype;
    public final int type;

    public NetworkSnapshot(NetworkInfo networkInfo) {
        // A null NetworkInfo gives a disconnected snapshot with type and subtype -1, an empty
        // extraInfo and no proxy.
        if (networkInfo != null) {
            this.connected = networkInfo.isConnected();
            this.type = networkInfo.getType();
            this.subtype = networkInfo.getSubtype();
            this.extraInfo = networkInfo.getExtraInfo();
            this.proxy = ProxyUtils.getCarrierProxy(ApplicationEnvironment.getAppContext());
            return;
        }
        this.connected = false;
        this.subtype = -1;
        this.type = -1;
        this.extraInfo = "";
        this.proxy = null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof NetworkSnapshot)) {
            return false;
        }
        NetworkSnapshot other = (NetworkSnapshot) obj;
        // extraInfo and proxy can be null, hence the null-safe comparisons.
        if (this.connected == other.connected && 
            this.type == other.type && 
            this.subtype == other.subtype && 
            ObjectUtils.equalsNullSafe(this.extraInfo, other.extraInfo) && 
            ObjectUtils.equalsNullSafe(this.proxy, other.proxy)) 
            return true;
        
        return false;
    }
}
