/*
 * Turns one proxy rule from a JSON object into a packed, comma-separated string of eight fields:
 * host, path, ip, uid, protocol, port, slot and pass id. The inputs are checked and normalised
 * first, and a rule that cannot be packed throws IOException. The app field is resolved to one or
 * more uids from the installed apps in NetworkState2. refreshUid later resolves it again and
 * rewrites only the uid field in place. isUsable compares the counts of pass ids and consumed ids
 * and checks that a rule bound to an app has a uid.
 */
package com.opera.max.core.update;

import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.util.JsonReader;

import com.opera.max.core.util.JsonStrings;
import com.opera.max.core.util.StringUtils;
import com.opera.max.core.web.AppInfo;
import com.opera.max.core.web.NetworkState2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class ProxyRule {
    public final String slot;
    /**
     * A package name, or a regular expression over package names when it contains '*'; null means
     * the rule is not bound to any app.
     */
    private final String app;
    /**
     * The packed string built by buildRule; refreshUid edits its fourth field.
     */
    protected String rule;
    /**
     * The pass ids listed by the rule; the packed string carries only one of them.
     */
    private final Set<String> passIds;
    private final Set<String> consumedIds;
    /**
     * Null when no app is set or when no enabled app matched.
     */
    private String uid;

    /**
     * The default rule: http, ports 80, 81, 8000 and 8080-8090, slot 0 and pass 0, with no host,
     * path, ip or uid.
     */
    private ProxyRule() {
        this.passIds = new HashSet();
        this.consumedIds = new HashSet();
        this.slot = "0";
        this.app = null;
        this.rule = buildRule(null, null, null, this.uid, "h", "80+81+8000+8080-8090", this.slot, "0");
        this.passIds.add("0");
    }

    /**
     * Throws IOException when the slot is missing, when the protocol is unknown, when the port
     * holds characters other than digits, ',' and '-', or when host, ip or slot fail the
     * packed-format check.
     */
    public ProxyRule(JsonReader reader, NetworkState2 networkState) throws IOException {
        this.passIds = new HashSet();
        this.consumedIds = new HashSet();
        reader.beginObject();
        String host = null;
        String path = null;
        String ip = null;
        String app = null;
        String protocol = null;
        String port = null;
        String slot = null;
        while (reader.hasNext()) {
            String nextName = reader.nextName();
            if (nextName.equals("host")) {
                host = JsonStrings.readString(reader);
            } else if (nextName.equals("path")) {
                path = JsonStrings.readString(reader);
            } else if (nextName.equals("ip")) {
                ip = JsonStrings.readString(reader);
            } else if (nextName.equals("app")) {
                app = JsonStrings.readString(reader);
            } else if (nextName.equals("protocol")) {
                protocol = JsonStrings.readString(reader);
            } else if (nextName.equals("port")) {
                port = JsonStrings.readString(reader);
            } else if (nextName.equals("pass")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    String passId = JsonStrings.readString(reader);
                    if (passId != null) {
                        this.passIds.add(passId);
                    }
                }
                reader.endArray();
            } else if (nextName.equals("slot")) {
                slot = JsonStrings.readString(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        if (slot == null) {
            throw new IOException("Missing rule slot!");
        }
        if (path != null) {
            // URI encoding keeps reserved characters such as ',' out of the packed string.
            path = Uri.encode(path);
        }
        // 'http' becomes 'h' and 'https' becomes 's'; 'http*' becomes null, which leaves the
        // protocol field empty.
        if (protocol != null) {
            if (protocol.equals("http")) {
                protocol = "h";
            } else if (protocol.equals("https")) {
                protocol = "s";
            } else if (protocol.equals("http*")) {
                protocol = null;
            } else {
                throw new IOException("Unsupported server protocol value=" + protocol);
            }
        }
        if (port != null) {
            int i = 0;
            while (i < port.length()) {
                char charAt = port.charAt(i);
                if (charAt == ',' || charAt == '-' || (charAt >= '0' && charAt <= '9')) {
                    i++;
                } else {
                    throw new IOException("Invalid port format=" + port);
                }
            }
            // Commas become '+', so "80,8080-8090" is stored as "80+8080-8090".
            port = port.replace(',', '+');
        }
        // The value '.' stands for this app's own package.
        if (app != null && app.equals(".")) {
            app = networkState.getOwnApp().getAppPackage();
        }
        if (SlotRuleStore.anyContainsDivider(host, ip, slot)) {
            throw new IOException("Rule is incompatible with packed format host=" + host + " ip=" + ip + " slot=" + slot);
        }
        this.slot = slot;
        this.app = app;
        this.uid = resolveUid(this.app, networkState);
        // With no pass ids this field is "0"; with several, it is whichever id the HashSet
        // iteration yields first.
        this.rule = buildRule(host, path, ip, this.uid, protocol, port, this.slot, this.passIds.isEmpty() ? "0" : this.passIds.iterator().next());
    }

    /**
     * A rule is usable when its pass ids and consumed ids differ in count, and when it is either
     * not bound to an app or has a resolved uid. Example: passes {a, b}, consumed {a} and uid
     * "10057" give true, while consumed {a, b} gives false.
     */
    public final boolean isUsable() {
        boolean z;
        if (this.passIds.isEmpty() || this.passIds.size() != this.consumedIds.size()) {
            z = true;
        } else {
            z = false;
        }
        if (z && (this.app == null || this.uid != null)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the uid changed and the new value was written into the rule.
     */
    public final boolean refreshUid(NetworkState2 networkState) {
        String resolvedUid = resolveUid(this.app, networkState);
        if (StringUtils.equalsNullSafe(this.uid, resolvedUid)) {
            return false;
        }
        int lastComma = 0;
        int commaCount = 0;
        // Finds the third and fourth commas and replaces the text between them, which is the uid
        // field: "host,path,ip,10057,h,..." with the new uid 10060 becomes
        // "host,path,ip,10060,h,...".
        for (int i = 0; i < this.rule.length(); i++) {
            if (this.rule.charAt(i) == ',') {
                if (commaCount == 3) {
                    this.rule = this.rule.substring(0, lastComma + 1) + resolvedUid + this.rule.substring(i);
                    this.uid = resolvedUid;
                    return true;
                }
                commaCount++;
                lastComma = i;
            }
        }
        return false;
    }

    /**
     * Returns null when there is no app or no match. One match gives a single uid as text, and
     * several matches are sorted ascending and joined by '+': uids 10123 and 10057 give
     * "10057+10123".
     */
    private static String resolveUid(String app, NetworkState2 networkState) {
        Pattern pattern = null;
        if (app == null) {
            return null;
        } else if (app.equals("com.drarino.anypass")) {
            return "-1";
        } else {
            // Character 42 is '*'. A value containing it is treated as a regular expression, and
            // if it does not compile, the exact package lookup is used instead.
            if (app.indexOf(42) >= 0) {
                try {
                    pattern = Pattern.compile(app);
                } catch (Exception e) {
                    pattern = null;
                }
            }
            Set hashSet = new HashSet();
            String ownPackage = networkState.getOwnApp().getAppPackage();
            collectUids(hashSet, networkState.getUserApps(), pattern, app);
            collectUids(hashSet, networkState.getSystemApps(), pattern, app);
            // This app's own package counts as well, and it contributes Process.myUid().
            if ((pattern != null && pattern.matcher(ownPackage).matches()) || app.equals(ownPackage)) {
                hashSet.add(Integer.valueOf(Process.myUid()));
            }
            if (hashSet.isEmpty()) {
                return null;
            }
            if (hashSet.size() == 1) {
                return ((Integer) hashSet.iterator().next()).toString();
            }
            List arrayList = new ArrayList(hashSet.size());
            arrayList.addAll(hashSet);
            Collections.sort(arrayList);
            return TextUtils.join("+", arrayList);
        }
    }

    /**
     * With a pattern, adds the uid of each enabled app whose whole package name matches the
     * pattern; without one, looks up appPkg exactly. Disabled apps are never added.
     */
    private static void collectUids(Set<Integer> set, Map<String, AppInfo> apps, Pattern filter, String appPkg) {
        if (filter != null) {
            for (AppInfo appInfo : apps.values()) {
                if (appInfo.isEnabled() && filter.matcher(appInfo.getPackageName()).matches()) {
                    set.add(Integer.valueOf(appInfo.getUid()));
                }
            }
            return;
        }
        AppInfo appInfo = apps.get(appPkg);
        if (appInfo != null && appInfo.isEnabled()) {
            set.add(Integer.valueOf(appInfo.getUid()));
        }
    }

    private static String buildRule(String host, String path, String ip, String uid, String protocol, String port, String slot, String passId) {
        // The slot is the only field that must not be empty. Null values in the other fields
        // become empty strings, so each rule always has eight fields.
        assert !StringUtils.isEmpty(slot);
        return StringUtils.nullToEmpty(host) + "," + StringUtils.nullToEmpty(path) + "," + StringUtils.nullToEmpty(ip) + "," + StringUtils.nullToEmpty(uid) + "," + StringUtils.nullToEmpty(protocol) + "," + StringUtils.nullToEmpty(port) + "," + slot + "," + passId;
    }
}
