/*
 * Declares the native engine calls and builds each command as a framed byte array through the
 * private Command builder. Each public factory starts a Command with its code, appends its fields
 * in the order the engine reads them back, and calls bytes(), which puts the code and payload
 * length in front. loadLibrary() must have run before any native method is called.
 */
package com.opera.max.core.vpn;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.opera.max.core.web.HostLookupResult;

import org.apache.http.HttpHost;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;

/**
 * The native VPN engine's entry points, and the commands VpnRuntime writes to the engine's loop.
 * A command is its code, the byte length of its payload and the payload, all big-endian: an int
 * is 4 bytes, a flag 1 byte, a string its UTF-8 length (2 bytes) and bytes, an array its count
 * (4 bytes) and items.
 */
public final class NativeVPN {
    /**
     * Each code is the first int of a frame and tells the engine which command follows, so the
     * codes must stay distinct.
     */
    static final int CMD_RESET = 1;
    static final int CMD_ENABLED = 2;
    static final int CMD_FILTER_LEVEL = 3;
    static final int CMD_LIMIT = 4;
    static final int CMD_TRAFFIC_MODE = 5;
    static final int CMD_PROXY_ENABLED = 6;
    static final int CMD_DNS_ENABLED = 7;
    static final int CMD_USE_DIRECT = 8;
    static final int CMD_NETWORK = 9;
    static final int CMD_ADD_PACKAGE = 10;
    static final int CMD_REMOVE_PACKAGE = 11;
    static final int CMD_ADD_PACKAGES = 12;
    static final int CMD_REMOVE_PACKAGES = 13;
    static final int CMD_ADD_PACKAGE_UIDS = 14;
    static final int CMD_REMOVE_PACKAGE_UIDS = 15;
    static final int CMD_PACKAGE_IDS = 16;
    static final int CMD_UID_COUNTS = 17;
    static final int CMD_UID_PACKAGE_MAP = 18;
    static final int CMD_POLICY = 19;
    static final int CMD_UIDS = 20;
    static final int CMD_ADD_DOMAIN = 21;
    static final int CMD_BLOCK_PACKAGE = 22;
    static final int CMD_EXCLUDED_UIDS = 23;
    static final int CMD_ALLOWED_UIDS = 24;
    static final int CMD_DNS_ENTRY = 25;

    /**
     * Read and set only inside the synchronized loadLibrary(), so only the first successful call
     * loads the library.
     */
    private static boolean loaded;

    private NativeVPN() {
    }

    public static synchronized void loadLibrary() {
        if (!loaded) {
            // If this throws UnsatisfiedLinkError, loaded stays false and a later call tries
            // again.
            System.loadLibrary("nativevpn");
            loaded = true;
        }
    }

    public static native String getDefaultIp(boolean secondary);

    /**
     * Runs the engine until the write end of the command pipe is closed. Returns 0 on a clean end.
     */
    public static native int runLoop(int port, int commandFd, String clientId, int imageQuality, int videoQuality,
            int lastUpdate, boolean direct, boolean connected, boolean loaded, boolean active, String defaultServer,
            String sessionId, String sessionToken, String serverHost, String proxyHost, int proxyPort,
            String channelVersion);

    public static native void tryStartAutoRestartProcess(String libDir, String packageName, boolean pie);

    public static native void tryStartFeedbackProcess(String libDir, String packageName, String browser,
            boolean pie, String url);

    public static byte[] resetCommand() {
        return new Command(CMD_RESET).bytes();
    }

    /**
     * For example, enabledCommand(true) gives code 2, length 1 and one byte 1: a 9-byte frame.
     */
    public static byte[] enabledCommand(boolean enabled) {
        return new Command(CMD_ENABLED).flag(enabled).bytes();
    }

    public static byte[] filterLevelCommand(int level) {
        return new Command(CMD_FILTER_LEVEL).integer(level).bytes();
    }

    public static byte[] limitCommand(int limit) {
        return new Command(CMD_LIMIT).integer(limit).bytes();
    }

    public static byte[] trafficModeCommand(int mode) {
        return new Command(CMD_TRAFFIC_MODE).integer(mode).bytes();
    }

    public static byte[] proxyEnabledCommand(boolean enabled) {
        return new Command(CMD_PROXY_ENABLED).flag(enabled).bytes();
    }

    public static byte[] dnsEnabledCommand(boolean enabled) {
        return new Command(CMD_DNS_ENABLED).flag(enabled).bytes();
    }

    public static byte[] useDirectCommand(boolean direct) {
        return new Command(CMD_USE_DIRECT).flag(direct).bytes();
    }

    /**
     * Without a proxy the host is empty and the port 0.
     */
    public static byte[] networkCommand(boolean connected, HttpHost proxy) {
        // For example, connected with no proxy gives a payload of a 1-byte flag, a 2-byte empty
        // string and a 4-byte zero port: 7 bytes, and 15 with the header.
        return new Command(CMD_NETWORK).flag(connected).string(proxy != null ? proxy.getHostName() : "")
                .integer(proxy != null ? proxy.getPort() : 0).bytes();
    }

    public static byte[] addPackageCommand(String packageName) {
        return new Command(CMD_ADD_PACKAGE).string(packageName).bytes();
    }

    public static byte[] removePackageCommand(String packageName) {
        return new Command(CMD_REMOVE_PACKAGE).string(packageName).bytes();
    }

    /**
     * A null collection is written as a count of 0, the same as an empty one.
     */
    public static byte[] addPackagesCommand(Collection<String> packageNames) {
        return new Command(CMD_ADD_PACKAGES).strings(packageNames).bytes();
    }

    public static byte[] removePackagesCommand(Collection<String> packageNames) {
        return new Command(CMD_REMOVE_PACKAGES).strings(packageNames).bytes();
    }

    public static byte[] addPackageUidsCommand(String packageName, int[] uids) {
        return new Command(CMD_ADD_PACKAGE_UIDS).string(packageName).integers(uids).bytes();
    }

    public static byte[] removePackageUidsCommand(String packageName, int[] uids) {
        return new Command(CMD_REMOVE_PACKAGE_UIDS).string(packageName).integers(uids).bytes();
    }

    public static byte[] packageIdsCommand(int[] uids) {
        return new Command(CMD_PACKAGE_IDS).integers(uids).bytes();
    }

    public static byte[] uidsCommand(int[] uids) {
        return new Command(CMD_UIDS).integers(uids).bytes();
    }

    public static byte[] excludedUidsCommand(int[] uids) {
        return new Command(CMD_EXCLUDED_UIDS).integers(uids).bytes();
    }

    public static byte[] allowedUidsCommand(int[] uids) {
        return new Command(CMD_ALLOWED_UIDS).integers(uids).bytes();
    }

    /**
     * Pairs of uid and count, in key order.
     */
    public static byte[] uidCountsCommand(SparseIntArray counts) {
        // For example, {1000: 3, 1001: 5} writes count 2, then 1000, 3, 1001, 5: a 20-byte payload
        // and a 28-byte frame.
        Command command = new Command(CMD_UID_COUNTS).integer(counts.size());
        for (int i = 0; i < counts.size(); i++) {
            command.integer(counts.keyAt(i)).integer(counts.valueAt(i));
        }
        return command.bytes();
    }

    /**
     * Pairs of uid and package name; null when there is nothing to map.
     */
    public static byte[] uidPackageMapCommand(SparseArray<String> names) {
        // Callers must check for null before writing the result to the engine.
        if (names == null || names.size() == 0) {
            return null;
        }
        Command command = new Command(CMD_UID_PACKAGE_MAP).integer(names.size());
        for (int i = 0; i < names.size(); i++) {
            command.integer(names.keyAt(i)).string(names.valueAt(i));
        }
        return command.bytes();
    }

    /**
     * Host, address, IPv6 flag and TTL of a resolved host; null when it has no host or address.
     */
    public static byte[] policyCommand(HostLookupResult result) {
        // Here too a null result means there is nothing to send.
        if (result == null || result.host == null || result.address == null) {
            return null;
        }
        return new Command(CMD_POLICY).string(result.host).string(result.address).flag(result.isIpv6)
                .integer(result.ttlSeconds).bytes();
    }

    public static byte[] addDomainCommand(String domain) {
        return new Command(CMD_ADD_DOMAIN).string(domain).bytes();
    }

    public static byte[] blockPackageCommand(String packageName) {
        return new Command(CMD_BLOCK_PACKAGE).string(packageName).bytes();
    }

    public static byte[] dnsEntryCommand(String entry) {
        return new Command(CMD_DNS_ENTRY).string(entry).bytes();
    }

    /**
     * Fields go into payload through out as they are appended; the header is only added in
     * bytes(), once the payload length is known.
     */
    private static final class Command {
        private final int code;
        private final ByteArrayOutputStream payload = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(payload);

        Command(int code) {
            this.code = code;
        }

        Command integer(int value) {
            // A ByteArrayOutputStream does no real I/O, so this catch only meets the checked
            // signature and rethrows unchecked.
            try {
                out.writeInt(value);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Command flag(boolean value) {
            try {
                out.writeBoolean(value);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        /** A null string is written as an empty one. */
        Command string(String value) {
            try {
                // writeUTF's 2-byte length prefix caps a string at 65535 encoded bytes; a longer
                // one makes it throw, which surfaces here as IllegalStateException.
                out.writeUTF(value != null ? value : "");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Command integers(int[] values) {
            // The count goes first so the engine knows how many items follow; null gives 0, the
            // same as an empty array.
            integer(values != null ? values.length : 0);
            if (values != null) {
                for (int value : values) {
                    integer(value);
                }
            }
            return this;
        }

        Command strings(Collection<String> values) {
            integer(values != null ? values.size() : 0);
            if (values != null) {
                for (String value : values) {
                    // Null elements are written as empty strings by string().
                    string(value);
                }
            }
            return this;
        }

        byte[] bytes() {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            DataOutputStream head = new DataOutputStream(frame);
            try {
                head.writeInt(code);
                // This is the payload's byte count, not its number of fields; writeTo does not
                // clear payload.
                head.writeInt(payload.size());
                payload.writeTo(frame);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return frame.toByteArray();
        }
    }
}
