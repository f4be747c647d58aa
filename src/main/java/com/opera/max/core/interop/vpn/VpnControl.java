/*
 * Declares the operations that VpnInterop forwards to a VPN controller. These cover starting,
 * stopping and resetting, package and uid membership, policy levels, and label updates. VpnInterop
 * keeps the implementation passed to its start() in ServiceHelper. Most of its forwarding calls
 * are skipped when none is set.
 */
package com.opera.max.core.interop.vpn;

import android.util.SparseIntArray;

import com.opera.max.core.web.HostLookupResult;

import java.util.Collection;

public interface VpnControl {
    public void startVpn();
    public void updateUidCounts(SparseIntArray counts);
    public void flushState();
    public void stopVpn();
    public void applyPolicy(HostLookupResult hostLookupResult);
    public void setEnabled(boolean allowed);
    public void addPackages(Collection<String> packageNames);
    public void removePackages(Collection<String> packageNames);
    public boolean isUidAllowed(int uid);
    public void setProxyEnabled(boolean status);
    public void addPackage(String name);
    public void addPackageUids(String name, int[] uids);
    public void removePackageUids(String name, int[] uids);
    public void removePackage(String name);
    /**
     * VpnInterop.queryHostPair returns -1 in place of this result when no controller is installed.
     */
    public int queryHostPair(String userHost, String userAgent);
    public void setTrafficMode(int mode);
    public void setDnsEnabled(boolean status);
    /**
     * Receives the session label each time the pass status text changes.
     */
    public void addDnsEntry(String hash);
    public void setFilterLevel(int level);
    public void setLimit(int level);
    public void resetState();
    void setUids(int[] uidArray);
    public void notifyReady();
    public void setExcludedUids(int[] uids);
    public void setAllowedUids(int[] uids);
    public void blockPackage(String name);
    /**
     * Receives the session's main label after the traffic-routing snapshot changes.
     */
    public void addDomain(String name);
}
