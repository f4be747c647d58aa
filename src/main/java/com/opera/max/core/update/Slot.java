/*
 * Describes one routing slot as a packed "id,server,flags" string. A slot is built from JSON, from
 * an id plus a default server, or as the fixed default slot "254". The server is a stored per-slot
 * override when one exists, otherwise it is derived from the default server. getServerAddress
 * reads the server back from the packed string, so the id and server must not contain "," or ";".
 * refreshFromVpn rebuilds the packed value from the current VPN default server.
 */
package com.opera.max.core.update;

import android.text.TextUtils;
import android.util.JsonReader;

import com.opera.max.core.util.HostPort;
import com.opera.max.core.util.JsonStrings;
import com.opera.max.core.util.StringUtils;
import com.opera.max.core.vpn.VpnSettings;

import java.io.IOException;

public class Slot {

    public final String slotId;
    private final int flags;

    /**
     * Not final because refreshFromVpn rewrites it.
     */
    private String packedValue;

    public static Slot create(String slotId, String defaultServer, int refEnd) {
        return new Slot(slotId, defaultServer, refEnd);
    }

    public static Slot createDefault() {
        return new Slot();
    }

    /**
     * The default slot has no server, so its packed value is "254,,0".
     */
    private Slot() {
        slotId = "254";
        flags = 0;
        packedValue = buildPacked(slotId, null, flags);
    }

    /**
     * If defaultServer holds a divider, it is cut at that point and refEnd is clamped to the new
     * length, which keeps the packed fields separable.
     */
    private Slot(String slotId, String defaultServer, int refEnd) {
        int pos = SlotRuleStore.indexOfDivider(defaultServer);
        assert(pos < 0);
        if (pos >= 0) {
            defaultServer = defaultServer.substring(0, pos);
            if (refEnd > defaultServer.length()) refEnd = defaultServer.length();
        }
        String server = resolveServer(slotId, defaultServer, refEnd);
        int flags = 0;

        this.slotId = slotId;
        this.flags = flags;
        this.packedValue = buildPacked(slotId, server, flags);
    }

    /**
     * Reads one JSON object and skips unknown keys. Throws IOException for a missing id, a
     * divider, or an unparsable server; an out-of-range port throws NumberFormatException instead.
     */
    public Slot(JsonReader jp, String defaultServer, int refEnd) throws IOException {
        String slotId = null;
        String server = null;
        Integer port = null;
        String flags = null;
        jp.beginObject();
        while (jp.hasNext()) {
            String key = jp.nextName();
            if (key.equals("slot")) {
                slotId = JsonStrings.readString(jp);
            } else if (key.equals("server")) {
                server = JsonStrings.readString(jp);
            } else if (key.equals("port")) {
                port = jp.nextInt();
            } else if (key.equals("flags")) {
                flags = JsonStrings.readString(jp);
            } else {
                jp.skipValue();
            }
        }
        jp.endObject();
        if (slotId == null)
            throw new IOException("Empty slot id");
        if (SlotRuleStore.containsDivider(slotId))
            throw new IOException("Slot id shouldn't contain packed dividers");
        if (server == null) {
            server = resolveServer(slotId, defaultServer, refEnd);
        } else {
            try {
                server = HostPort.parse(server).toHostPort();
            } catch (Throwable ignored) {
                throw new IOException("Invalid server");
            }
        }
        if (port != null) {
            if (!HostPort.isValidPort(port.intValue()))
                throw new NumberFormatException("port out of range");
            if (port != null) {
                // Replace an existing port or append the new one
                int colon = server.indexOf(':');
                if (colon < 0) {
                    server = server + ":" + port;
                } else {
                    server = server.substring(0, colon) + ":" + port;
                }
            }
        }

        if (SlotRuleStore.containsDivider(server))
            throw new IOException("Slot server shouldn't contain packed dividers");
        int flagsInt = 0;
        // Only DONT_OPTIMIZE is recognized, matched as a substring, and it sets bit 32; all other
        // flags are ignored.
        if (flags != null && flags.contains("DONT_OPTIMIZE")) {
            flagsInt |= 32;
        }

        this.slotId = slotId;
        this.flags = flagsInt;
        this.packedValue = buildPacked(slotId, server, flagsInt);
    }

    public final String getPackedValue() {
        return this.packedValue;
    }

    /**
     * The server is the second comma-separated field; a parse failure returns null.
     */
    public final HostPort getServerAddress() {
        try {
            String[] parts = packedValue.split(",");
            return HostPort.parse(parts[1]);
        } catch (Throwable e) {
            return null;
        }
    }

    public final void refreshFromVpn() {
        String serverRoot = VpnSettings.getDefaultServer();
        int refEnd = HostPort.findHostEnd(serverRoot);
        this.packedValue = buildPacked(slotId, resolveServer(slotId, serverRoot, refEnd), flags);
    }

    /**
     * For example ("5", "srv-5:80", 32) gives "5,srv-5:80,32"; a null server gives an empty middle
     * field.
     */
    private static String buildPacked(String id, String server, int flags) {
        StringBuilder sb = new StringBuilder();
        sb.append(id).append(",");
        sb.append(StringUtils.nullToEmpty(server)).append(",");
        sb.append(String.valueOf(flags));
        return sb.toString();
    }

    /**
     * A stored override wins, then slot "0" takes the default as is; otherwise the id is inserted
     * at refEnd, so "srv:80" with refEnd 3 and slot "5" gives "srv-5:80". A negative refEnd
     * returns the default unchanged.
     */
    private static String resolveServer(String slotId, String defaultServer, int refEnd) {
        String storedSlot = VpnSettings.getInstance().slotOverrides.getServer(slotId);
        if (!TextUtils.isEmpty(storedSlot)) {
            return storedSlot;
        } else if (slotId.equals("0")) {
            return defaultServer;
        } else {
            if (refEnd >= 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(defaultServer.substring(0, refEnd)).append("-").append(slotId);
                sb.append(defaultServer.substring(refEnd));
                return sb.toString();
            } else {
                return defaultServer;
            }
        }
    }
}
