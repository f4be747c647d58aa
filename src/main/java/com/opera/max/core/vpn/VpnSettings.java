/*
 * Holds one process-wide instance, built from the "com.opera.max.vpn_settings" preferences the
 * first time initialize() runs. Its public fields are edited in place and written back together by
 * save(). Each static setter initializes on demand, changes one part and saves; getInstance() and
 * renewClientId() never create the instance. Cluster picks the server entry the engine connects
 * through, and SlotOverrides maps slot indexes to servers parsed from a comma-separated list.
 */
package com.opera.max.core.vpn;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.opera.max.core.util.HostPort;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The settings the VPN engine starts with, kept in preferences: the client id, the engine flags,
 * the turbo server cluster and the servers of the SIM slots.
 */
public final class VpnSettings {
    static final String DEFAULT_SERVER = "turbo.example:80";

    private static VpnSettings instance;
    private final SharedPreferences prefs;
    public boolean connected;
    public boolean active;
    public boolean loaded;
    public long lastUpdate;
    public String statusText;
    public String clientId;
    public String packageName;
    public final Cluster cluster;
    public final SlotOverrides slotOverrides = new SlotOverrides();

    private VpnSettings(Context context) {
        prefs = context.getSharedPreferences("com.opera.max.vpn_settings", Context.MODE_PRIVATE);
        // With nothing stored, connected and active start true and loaded false.
        connected = prefs.getBoolean("connected", true);
        active = prefs.getBoolean("active", true);
        loaded = prefs.getBoolean("loaded", false);
        lastUpdate = prefs.getLong("last_update", 0);
        statusText = prefs.getString("status_text", "");
        clientId = prefs.getString("client_id", null);
        packageName = context.getPackageName();
        cluster = new Cluster(prefs.getString("cluster", DEFAULT_SERVER), prefs.getString("custom_entry", ""),
                prefs.getInt("selected", 0));
        slotOverrides.parse(prefs.getString("slot_addresses", ""));
        // A new id is stored at once, so it stays the same on later runs even if save() is never
        // called.
        if (clientId == null) {
            clientId = newClientId();
            prefs.edit().putString("client_id", clientId).apply();
        }
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            // The application context is kept because the instance lives as long as the process.
            instance = new VpnSettings(context.getApplicationContext());
        }
    }

    /**
     * Null until initialize() has run.
     */
    public static VpnSettings getInstance() {
        return instance;
    }

    public static synchronized void saveSettings(Context context) {
        // initialize() first, so instance is never null when save() runs.
        initialize(context);
        instance.save();
    }

    /**
     * The servers of slots 0, 1...; "default" or nothing drops them, so every slot derives its
     * server from the default one.
     */
    public static synchronized void setSlotAddresses(Context context, String addresses) {
        initialize(context);
        instance.slotOverrides.parse(addresses);
        instance.save();
    }

    /**
     * The cluster's server as "host:port".
     */
    public static synchronized void setCluster(Context context, String server) {
        initialize(context);
        instance.cluster.server = server;
        instance.save();
    }

    public static synchronized void renewClientId() {
        if (instance != null) {
            // This does nothing before initialize(), because there is no instance to change yet.
            instance.clientId = newClientId();
            instance.save();
        }
    }

    public static String getDefaultServer() {
        // Before initialize() this falls back to the built-in default server.
        return instance != null ? instance.cluster.getDefaultServer() : DEFAULT_SERVER;
    }

    /** 64 hex digits. */
    static String newClientId() {
        // 32 random bytes, each printed as two hex digits, give the 64 digits.
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns each byte into 0 to 255, so -1 prints as "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private void save() {
        // Every field is rewritten on each save; apply() writes to disk asynchronously.
        prefs.edit().putBoolean("connected", connected).putBoolean("active", active).putBoolean("loaded", loaded)
                .putLong("last_update", lastUpdate).putString("status_text", statusText)
                .putString("client_id", clientId).putString("cluster", cluster.server)
                .putString("custom_entry", cluster.customEntry).putInt("selected", cluster.selected)
                .putString("slot_addresses", slotOverrides.addresses).apply();
    }

    /**
     * The turbo servers to choose from: the cluster's server, then a custom entry.
     */
    public static final class Cluster {
        String server;
        String customEntry;
        int selected;

        Cluster(String server, String customEntry, int selected) {
            this.server = server;
            this.customEntry = customEntry;
            this.selected = selected;
        }

        public final String[] getEntries() {
            return new String[] { server };
        }

        public final String getCustomEntry() {
            return customEntry;
        }

        /**
         * Selects the custom entry too.
         */
        public final void setCustomEntry(String entry) {
            customEntry = entry;
            // getEntries() has one item, so selected becomes 1, one past the last index, which
            // makes getCurrentEntry() fall through to the custom entry.
            selected = getEntries().length;
        }

        public final void selectEntry(int index) {
            selected = index;
        }

        public final int getSelectedIndex() {
            return selected;
        }

        /**
         * The selected entry; the custom one when it is selected and set.
         */
        public final String getCurrentEntry() {
            String[] entries = getEntries();
            // For example, selected 0 returns the server; selected 1 returns the custom entry, or
            // the server again when the custom entry is empty.
            if (selected >= 0 && selected < entries.length) {
                return entries[selected];
            }
            return !TextUtils.isEmpty(customEntry) ? customEntry : server;
        }

        public final String getDefaultServer() {
            return server;
        }

        public final Server getCurrent() {
            return new Server(getCurrentEntry());
        }

        public final HostPort getProxy() {
            return HostPort.parse(getCurrentEntry());
        }

        public final String getHost() {
            String entry = getCurrentEntry();
            int colon = entry.indexOf(':');
            // With colon > 0, an entry such as ":80" that starts with a colon is returned whole as
            // the host.
            return colon > 0 ? entry.substring(0, colon) : entry;
        }

        /** 443 when the entry names no port. */
        public final int getPort() {
            String entry = getCurrentEntry();
            int colon = entry.indexOf(':');
            // A port part that is not a number makes parseInt throw NumberFormatException.
            return colon > 0 ? Integer.parseInt(entry.substring(colon + 1)) : 443;
        }
    }

    public static final class Server {
        private final String name;

        Server(String name) {
            this.name = name;
        }

        public final String getName() {
            return name;
        }
    }

    /**
     * Servers set for slots: the address at index n of the list serves slot n.
     */
    public static final class SlotOverrides {
        String addresses = "";
        private final Map<String, String> servers = new HashMap<String, String>();

        void parse(String list) {
            servers.clear();
            // Null and "default" both clear the list, so getServer() returns null for every slot.
            addresses = list == null || "default".equals(list) ? "" : list;
            if (!addresses.isEmpty()) {
                // split() drops trailing empty parts, so "a,b," gives two slots, while "a,,b"
                // gives slot 1 an empty server.
                String[] parts = addresses.split(",");
                for (int i = 0; i < parts.length; i++) {
                    // The keys are index strings "0", "1" and so on, matched against the slotId
                    // passed to getServer().
                    servers.put(String.valueOf(i), parts[i].trim());
                }
            }
        }

        /** Null when the slot has none. */
        public final String getServer(String slotId) {
            return servers.get(slotId);
        }
    }
}
