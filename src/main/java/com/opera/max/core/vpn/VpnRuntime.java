/*
 * Drives a native VPN loop over a pipe. start sets up a NetworkMonitor and settings, opens the
 * pipe, starts a thread running NativeVPN.runLoop on the read end and attaches the rule, app and
 * pass managers, which then call the VpnControl methods; each of those builds a command with
 * NativeVPN and writes it to the write end. Several fields hold the last value sent (direct mode,
 * network snapshot, traffic mode, uid counts, package ids), so unchanged values are not resent.
 * Start failures and a non-zero loop exit post the stopper, which closes the runtime and tells the
 * host; stop closes the loop first, then detaches listeners and managers.
 */
package com.opera.max.core.vpn;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.SparseIntArray;

import com.opera.max.core.UserSettings;
import com.opera.max.core.interop.vpn.ConfigOption;
import com.opera.max.core.interop.vpn.OptionListener;
import com.opera.max.core.interop.vpn.VpnConfig;
import com.opera.max.core.interop.vpn.VpnControl;
import com.opera.max.core.interop.vpn.VpnInterop;
import com.opera.max.core.purchase.ServiceRegistry;
import com.opera.max.core.update.PassManager;
import com.opera.max.core.update.PassSlotChecker;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.HandlerTask;
import com.opera.max.core.util.HttpClientHelper;
import com.opera.max.core.util.ObjectUtils;
import com.opera.max.core.util.SparseArrays;
import com.opera.max.core.web.AppRulesManager;
import com.opera.max.core.web.BlockedUids;
import com.opera.max.core.web.CompressAppsManager;
import com.opera.max.core.web.ConnectivityReceiver;
import com.opera.max.core.web.DirectedAppsManager;
import com.opera.max.core.web.FilterRulesManager;
import com.opera.max.core.web.HostLookupResult;
import com.opera.max.core.web.HostResolver;
import com.opera.max.swig.java_c_bridge;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

import org.apache.http.HttpHost;

public class VpnRuntime implements VpnControl {
    private final String tag;
    private final VpnHost host;
    private final NetworkChangeListener networkListener;
    private final OptionListener connectivityListener;
    private final HandlerTask stopper;
    private Thread thread;
    NetworkMonitor networkMonitor;
    /**
     * Last network snapshot sent to the native loop.
     */
    private NetworkSnapshot snapshot;
    /**
     * Last direct-mode flag sent to the native loop.
     */
    private boolean useDirect;
    /**
     * Last traffic mode sent; setTrafficMode writes only when the mode differs.
     */
    private int dnsMode;
    private int proxyPort;
    /**
     * Last uid counts sent; null until the first updateUidCounts.
     */
    private SparseIntArray uidMap;
    /**
     * Last sorted package id list sent; starts empty, so the first non-empty list is always
     * written.
     */
    private int[] packageIds;
    /**
     * Network type for which package ids were last applied; -1 before start and when there is no
     * network.
     */
    int networkType;
    /**
     * From ParcelFileDescriptor.createPipe: index 0 is the read end given to the native loop,
     * index 1 the write end for commands; null once closed.
     */
    ParcelFileDescriptor[] pipe;

    public VpnRuntime(VpnHost host) {
        this.tag = "NativeVPNRuntime";
        this.networkType = -1;
        this.packageIds = new int[0];
        // On a network change: recompute direct mode, send the new snapshot, and resend package
        // ids only when the network type changed, for example from Wi-Fi to mobile.
        this.networkListener = new NetworkChangeListener() {
            @Override
            public final void onChanged() {
                VpnRuntime.this.stopVpn();
                VpnRuntime.this.updateNetwork();
                int currentNetworkType = VpnRuntime.this.networkMonitor.getNetworkType();
                if (currentNetworkType != VpnRuntime.this.networkType) {
                    VpnRuntime.this.networkType = currentNetworkType;
                    VpnRuntime.this.applyPackageIds();
                }
            }
        };
        this.connectivityListener = new OptionListener() {
            @Override
            public final void onOptionChanged(ConfigOption option) {
                // Only this option feeds shouldUseDirect, so other option changes are ignored.
                if (option == ConfigOption.DIRECT_ON_FREE_NETWORK) {
                    VpnRuntime.this.stopVpn();
                }
            }
        };
        // Deferred teardown used by the failure paths in start and by flushState.
        this.stopper = new HandlerTask() {
            @Override
            protected final void run() {
                VpnRuntime.this.closeRuntime();
                VpnRuntime.this.host.onRuntimeStopped();
            }
        };
        this.host = host;
    }

    public final void start() {
        Context context = this.host.getContext();
        ServiceRegistry.getInstance();
        ConnectivityReceiver.getInstance().register();
        VpnSettings.initialize(context);
        // The monitor must exist before openPipes, which reads its snapshot and uses it in
        // shouldUseDirect.
        this.networkMonitor = new NetworkMonitor(context);
        this.networkMonitor.setListener(this.networkListener);
        this.networkType = this.networkMonitor.getNetworkType();
        VpnConfig.getInstance(context).addObserver(this.connectivityListener);
        String str = "";
        String str2 = "";
        // In legacy mode the default IPs come from the native side and any error aborts the start
        // through the stopper; otherwise both stay empty strings.
        if (VpnConfig.legacyMode) {
            try {
                str = NativeVPN.getDefaultIp(false);
                if (VpnConfig.directSwitchSupported) {
                    str2 = NativeVPN.getDefaultIp(true);
                }
            } catch (Throwable th) {
                this.stopper.post();
                return;
            }
        }
        // The host check comes before the pipe is opened, so a refusal leaves no thread or pipe
        // behind.
        if (!this.host.isProxyAllowed(str, str2) || !openPipes()) {
            this.stopper.post();
            return;
        }
        RuntimeRegistry.register(context, this);
        // The thread is created in openPipes but started only after registration; commands written
        // below wait in the pipe for the loop.
        this.thread.start();
        setFilterLevel(UserSettings.getInstance().getImageQualityIndex());
        // Setting runtime before apply lets apply push the online config into this runtime.
        OnlineConfigManager.getInstance().runtime = this;
        OnlineConfigManager.getInstance().apply();
        // Managers attach last, once the pipe exists to carry their commands.
        DirectedAppsManager.getInstance().attach(context, this);
        FilterRulesManager.getInstance().attach(context, this);
        AppRulesManager.getInstance().attach(context, this);
        BlockedUids.getInstance().attach(context, this);
        CompressAppsManager.getInstance().attach(context, this);
        HostResolver.getInstance().setListener(this);
        PassManager.getInstance(context).setListener(this);
        PassSlotChecker.getInstance().setListener(this);
    }

    public final void stop() {
        Context context = this.host.getContext();
        // Closing first ends the native loop and nulls the pipe; any command sent during the
        // detaches below is dropped by writeToPipe.
        closeRuntime();
        RuntimeRegistry.unregister(context);
        VpnConfig.getInstance(context).removeObserver(this.connectivityListener);
        if (this.networkMonitor != null) {
            NetworkMonitor monitor = this.networkMonitor;
            // initialized keeps the receiver listener from being removed twice.
            if (monitor.initialized) {
                ConnectivityReceiver.getInstance().removeListener(monitor);
                monitor.initialized = false;
            }
            // Also cancels any pending network notification.
            monitor.setListener(null);
            this.networkMonitor = null;
        }
        OnlineConfigManager.getInstance().runtime = null;
        DirectedAppsManager.getInstance().detach();
        FilterRulesManager.getInstance().detach();
        AppRulesManager.getInstance().detach();
        BlockedUids.getInstance().detach();
        CompressAppsManager.getInstance().detach();
        HostResolver.getInstance().clearListener();
        PassManager.getInstance(context).clearListener();
        PassSlotChecker.getInstance().clearListener();
        VpnSettings.saveSettings(context);
    }

    @Override
    public final boolean isUidAllowed(int uid) {
        return this.host.isUidAllowed(uid);
    }

    @Override
    public final void flushState() {
        // The loop thread calls this on a non-zero exit; teardown runs from the posted stopper
        // rather than inline.
        this.stopper.post();
    }

    @Override
    public final void addPackageUids(String packageName, int[] uids) {
        writeToPipe(NativeVPN.addPackageUidsCommand(packageName, uids));
    }

    @Override
    public final void removePackageUids(String packageName, int[] uids) {
        writeToPipe(NativeVPN.removePackageUidsCommand(packageName, uids));
    }

    @Override
    public final void addPackages(Collection<String> packageNames) {
        writeToPipe(NativeVPN.addPackagesCommand(packageNames));
    }

    @Override
    public final void removePackages(Collection<String> packageNames) {
        writeToPipe(NativeVPN.removePackagesCommand(packageNames));
    }

    @Override
    public final void resetState() {
        writeToPipe(NativeVPN.resetCommand());
    }

    @Override
    public final void startVpn() {
        // Only resends package ids, and sends nothing when the list is unchanged.
        applyPackageIds();
    }

    @Override
    public final int queryHostPair(String ip, String secondaryIp) {
        // Returns the host port when the pair is allowed, else -1.
        return this.host.isProxyAllowed(ip, secondaryIp) ? this.host.getPort() : -1;
    }

    final void applyPackageIds() {
        // Skipped without an active network; networkListener calls it again when a network appears
        // with a new type.
        if (this.networkMonitor.activeNetwork != null) {
            int[] uids = VpnInterop.getUids();
            // Sorting makes the check order-independent: [3, 1] becomes [1, 3] and matches a
            // previous [1, 3], so nothing is written.
            Arrays.sort(uids);
            if (!Arrays.equals(this.packageIds, uids)) {
                writeToPipe(NativeVPN.packageIdsCommand(uids));
                this.packageIds = uids;
            }
        }
    }

    @Override
    public final void updateUidCounts(SparseIntArray uids) {
        assert uids != null;
        // The first call always writes because uidMap is null; the caller's array object itself is
        // kept as the last sent value.
        if (this.uidMap == null || !SparseArrays.sparseIntArraysEqual(uids, this.uidMap)) {
            writeToPipe(NativeVPN.uidCountsCommand(uids));
            this.uidMap = uids;
        }
    }

    @Override
    public final void stopVpn() {
        // Writes the direct-mode flag only when shouldUseDirect differs from the last flag sent.
        boolean shouldUseDirect = shouldUseDirect();
        if (shouldUseDirect != this.useDirect) {
            this.useDirect = shouldUseDirect;
            writeToPipe(NativeVPN.useDirectCommand(shouldUseDirect));
        }
    }

    public final void updateNetwork() {
        NetworkSnapshot networkSnapshot = this.networkMonitor.snapshot;
        // Compares with NetworkSnapshot.equals but sends only connected and proxy, so a change in
        // type or extraInfo alone also resends them.
        if (!ObjectUtils.equalsNullSafe(networkSnapshot, this.snapshot)) {
            this.snapshot = networkSnapshot;
            writeToPipe(NativeVPN.networkCommand(this.snapshot.connected, this.snapshot.proxy));
        }
    }

    @Override
    public final void setEnabled(boolean enabled) {
        writeToPipe(NativeVPN.enabledCommand(enabled));
    }

    @Override
    public final void setFilterLevel(int level) {
        writeToPipe(NativeVPN.filterLevelCommand(level));
    }

    @Override
    public final void addPackage(String packageName) {
        writeToPipe(NativeVPN.addPackageCommand(packageName));
    }

    @Override
    public final void removePackage(String packageName) {
        writeToPipe(NativeVPN.removePackageCommand(packageName));
    }

    @Override
    public final void setProxyEnabled(boolean enabled) {
        writeToPipe(NativeVPN.proxyEnabledCommand(enabled));
    }

    @Override
    public final void setLimit(int limit) {
        writeToPipe(NativeVPN.limitCommand(limit));
    }

    @Override
    public final void setTrafficMode(int mode) {
        if (this.dnsMode != mode) {
            this.dnsMode = mode;
            writeToPipe(NativeVPN.trafficModeCommand(mode));
        }
    }

    /**
     * True when direct mode is on; otherwise it needs DIRECT_ON_FREE_NETWORK and no connected
     * mobile network. With the option on: connected Wi-Fi gives true, connected mobile gives
     * false, no network gives true.
     */
    private boolean shouldUseDirect() {
        boolean z = false;
        Context context = this.host.getContext();
        if (!VpnInterop.isDirectModeEnabled(context)) {
            if (!VpnConfig.getInstance(context).isEnabled(ConfigOption.DIRECT_ON_FREE_NETWORK)) {
                return z;
            }
            NetworkMonitor networkStateManager = this.networkMonitor;
            if (networkStateManager.activeNetwork != null && NetworkMonitor.isMobileType(networkStateManager.activeNetwork.getType()) && networkStateManager.activeNetwork.isConnected()) {
                return z;
            }
        }
        return true;
    }

    @Override
    public final void notifyReady() {
        byte[] b = NativeVPN.uidPackageMapCommand(VpnInterop.getUidPackageMap());
        // A null command is not written.
        if (b != null) {
            writeToPipe(b);
        }
    }

    @Override
    public final void applyPolicy(HostLookupResult lookupResult) {
        // Lookups missing a host or an address are ignored.
        if (lookupResult != null && lookupResult.host != null && lookupResult.address != null) {
            byte[] policyInputData = NativeVPN.policyCommand(lookupResult);
            if (policyInputData != null) {
                writeToPipe(policyInputData);
            }
        }
    }

    @Override
    public final void setDnsEnabled(boolean enabled) {
        writeToPipe(NativeVPN.dnsEnabledCommand(enabled));
    }

    @Override
    public final void setUids(int[] uids) {
        writeToPipe(NativeVPN.uidsCommand(uids));
    }

    @Override
    public final void addDomain(String domain) {
        writeToPipe(NativeVPN.addDomainCommand(domain));
    }

    @Override
    public final void blockPackage(String packageName) {
        writeToPipe(NativeVPN.blockPackageCommand(packageName));
    }

    @Override
    public final void setExcludedUids(int[] uids) {
        writeToPipe(NativeVPN.excludedUidsCommand(uids));
    }

    @Override
    public final void setAllowedUids(int[] uids) {
        writeToPipe(NativeVPN.allowedUidsCommand(uids));
    }

    @Override
    public final void addDnsEntry(String hostaddrs) {
        writeToPipe(NativeVPN.dnsEntryCommand(hostaddrs));
    }

    final void closeRuntime() {
        // Closing the write end first gives the reader end-of-stream before join waits for the
        // loop thread.
        if (!(this.pipe == null || this.pipe[1] == null)) {
            try {
                this.pipe[1].close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.pipe[1] = null;
        }
        if (this.thread != null) {
            try {
                // join waits until runLoop returns; an interrupt abandons the wait, and the thread
                // field is cleared either way.
                this.thread.join();
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
            this.thread = null;
        }
        // The read end is closed only after the join, since the loop uses its descriptor.
        if (this.pipe != null) {
            if (this.pipe[0] != null) {
                try {
                    this.pipe[0].close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
                this.pipe[0] = null;
            }
            this.pipe = null;
        }
        // Cancelling keeps a posted teardown from running again after this one.
        this.stopper.cancel();
    }

    private boolean openPipes() {
        ParcelFileDescriptor[] pipes;
        try {
            pipes = ParcelFileDescriptor.createPipe();
        } catch (IOException e) {
            pipes = (ParcelFileDescriptor[]) null;
            e.printStackTrace();
        }
        // A failed createPipe returns false, and start then aborts through the stopper.
        if (pipes == null) {
            return false;
        }
        this.pipe = pipes;
        // The last-sent fields are seeded here and copied into finals, so the loop starts from
        // exactly the values later writes are compared with.
        this.useDirect = shouldUseDirect();
        this.snapshot = this.networkMonitor.snapshot;
        // dnsMode is seeded from the video-quality setting and proxyPort from the image-quality
        // index.
        this.dnsMode = UserSettings.getInstance().getVideoQuality();
        this.proxyPort = UserSettings.getInstance().getImageQualityIndex();
        final boolean direct = this.useDirect;
        final boolean connected = this.snapshot.connected;
        final HttpHost httpHost = this.snapshot.proxy;
        final int port = this.proxyPort;
        final int mode = this.dnsMode;
        // Created but not started; start() starts it after registering the runtime.
        Thread thread = new Thread(new Runnable() {
            @Override
            public final void run() {
                // result stays 1 if anything throws, so a throw, like any non-zero return from
                // runLoop, ends in flushState.
                int result = 1;
                try {
                    int lastUpdate = (int) VpnSettings.getInstance().lastUpdate;
                    boolean loaded = VpnSettings.getInstance().loaded;
                    boolean active = VpnSettings.getInstance().active;
                    String defaultServer = VpnSettings.getInstance().cluster.getDefaultServer();
                    // The session's main label and combined label are passed as sessionId and
                    // sessionToken.
                    String sessionId = VpnInterop.getVpnSession().getMainLabel();
                    String sessionToken = VpnInterop.getVpnSession().getLabel();
                    String serverHost = HttpClientHelper.getServerHost();
                    java_c_bridge.enableDnsProxy(VpnSettings.getInstance().connected);
                    result = NativeVPN.runLoop(VpnRuntime.this.host.getPort(), VpnRuntime.this.pipe[0].getFd(), VpnSettings.getInstance().clientId, port, mode, lastUpdate, direct, connected, loaded, active, defaultServer, sessionId, sessionToken, serverHost, httpHost != null ? httpHost.getHostName() : null, httpHost != null ? httpHost.getPort() : 0, DeviceInfo.getChannelVersion());
                } catch (Throwable th) {
                }
                if (result != 0) {
                    VpnRuntime.this.flushState();
                }
            }
        });
        this.thread = thread;
        return true;
    }

    // Commands reach the native loop through the write end of the pipe.
    private void writeToPipe(byte[] data) {
        // Writes before openPipes or after closeRuntime are dropped without error; an IOException
        // is only printed.
        if (this.pipe != null && this.pipe[1] != null) {
            FileOutputStream fileOutputStream = null;
            try {
                try {
                    fileOutputStream = new FileOutputStream(this.pipe[1].getFileDescriptor());
                    fileOutputStream.write(data);
                } finally {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
