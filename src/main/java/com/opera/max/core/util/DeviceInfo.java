/*
 * Gathers device, build, network and SIM details for the app, and keeps one persistent
 * 32-character user id. getUid builds that id lazily. It first migrates older storage layouts,
 * then tries system settings, the private preference file "fb" and a hidden file on external
 * storage, in that order. If none of them yields a valid id, it creates a random one. Whichever id
 * wins is written back to all three stores, each copy guarded by a checksum from hashString and,
 * where available, tied to a digest of the telephony device id. Carrier detection combines
 * per-slot SIM info, IMSI prefixes and the active mobile network's extra info, and several lookups
 * are cached in static fields after the first call.
 */
package com.opera.max.core.util;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.EmptyHolder;
import com.opera.max.core.UserSettings;
import com.opera.max.core.settings.CoreSettings;
import com.opera.max.core.traffic_package.TrafficPackageManager;
import com.opera.max.core.traffic_package.store.OperatorUtils;
import com.opera.max.core.vpn.VpnSettings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    /**
     * Keys in Settings.System, each prefixed with the package name. The first three are the older
     * layout; migrateSettingsKeys empties them and copies their values into the next three, and
     * the last holds the device id. They are computed when the class loads, so
     * ApplicationEnvironment must already hold a context by then.
     */
    private static final String userIdKey = ApplicationEnvironment.getAppContext().getPackageName() + ".userid";
    private static final String checksumKey = ApplicationEnvironment.getAppContext().getPackageName() + ".checksum";
    private static final String randomUuidKey = ApplicationEnvironment.getAppContext().getPackageName() + ".randomuuid";
    private static final String uidKey = ApplicationEnvironment.getAppContext().getPackageName() + ".d";
    private static final String checksumPrefKey = ApplicationEnvironment.getAppContext().getPackageName() + ".c";
    private static final String randomFlagKey = ApplicationEnvironment.getAppContext().getPackageName() + ".b";
    private static final String deviceIdKey = ApplicationEnvironment.getAppContext().getPackageName() + ".a";

    /**
     * -1 means the ARM version has not been read yet; getArmVersion caches any result, including
     * 0, after one pass over /proc/cpuinfo.
     */
    private static int cpuArchVersion = -1;

    private static int versionCode;

    /**
     * Filled by loadPackageInfo; while it is null or empty, the version getters reload package
     * info on each call.
     */
    private static String versionName = null;
    private static String uid = "";
    private static Carrier carrierType = Carrier.UNKNOWN;
    private static String subscriberId = "";
    private static String channel;
    private static String channelVersion;
    private static String cpuArch;

    /**
     * Cached identity behind getUid: null until the first lookup, and replaced wholesale by
     * applyUid.
     */
    private static UserIdentity identity;
    private static long firstInstallTime;

    private static Map<String, Properties> propertiesCache = new HashMap<>();

    private DeviceInfo() {
    }

    private static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) ApplicationEnvironment.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) ApplicationEnvironment.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Ids of any length other than 32, the length getUid generates, are ignored silently, so
     * nothing is stored or broadcast for them.
     */
    public synchronized static void setUid(String uid) {
        if (uid != null && uid.length() == 32) {
            DeviceInfo.uid = uid;
            applyUid(uid);
        }
    }

    public synchronized static void setSubscriberId(String subscriberId) {
        DeviceInfo.subscriberId = subscriberId;
    }

    /**
     * Stores and returns the parsed carrier; unrecognized or empty strings reset the stored value
     * to UNKNOWN.
     */
    public synchronized static Carrier setCarrierType(String type) {
        return carrierType = parseCarrierType(type);
    }

    /**
     * Matching is by enum constant name and ignores case, so "cmcc" and "CMCC" both give CMCC;
     * null, empty and any other text give UNKNOWN.
     */
    public static Carrier parseCarrierType(String carrierType) {

        Carrier result = Carrier.UNKNOWN;
        if (!TextUtils.isEmpty(carrierType)) {
            if (Carrier.CMCC.name().equalsIgnoreCase(carrierType)) {
                result = Carrier.CMCC;
            } else if (Carrier.CU.name().equalsIgnoreCase(carrierType)) {
                result = Carrier.CU;
            } else if (Carrier.CT.name().equalsIgnoreCase(carrierType)) {
                result = Carrier.CT;
            }
        }
        return result;
    }

    public static Carrier toCarrier(String carrierType) {
        return parseCarrierType(carrierType);
    }

    /** The carrier of the settings' current SIM slot. */
    public static Carrier getCarrier(CoreSettings settings) {
        return resolveSlotCarrierType(settings.getCurrentSlot());
    }

    /**
     * Prefers the operator name known for the current slot's SIM and falls back to PhoneAreaCode
     * when that name is empty.
     */
    public synchronized static String getOperatorName() {
        final int currentSlot = CoreSettings.getInstance().getCurrentSlot();
        String operator = TrafficPackageManager.getInstance().getSimInfo(currentSlot).getOperatorName();
        if (TextUtils.isEmpty(operator)) {
            operator = PhoneAreaCode.getOperatorName(currentSlot);
        }
        return operator;
    }

    public static String getPlatform() {
        return "Android_" + Build.VERSION.RELEASE;
    }

    /**
     * The first call resolves the id and later calls return the cached value. A source only counts
     * if isValidIdentity accepts its checksum and device id. A freshly generated id is a UUID with
     * its hyphens removed, giving 32 hex characters. Writing the winner to file, preferences and
     * settings afterwards re-creates any store that was missing or rejected, so a later launch can
     * start from settings.
     */
    public synchronized static String getUid() {
        if (identity == null) {
            migrateSettingsKeys();
            migrateLegacyPrefs();
            renameLegacyUidFile();
            final String keyUid = uidKey;
            final String keyChecksum = checksumPrefKey;
            final String keyRandomUuid = randomFlagKey;
            final String keyDeviceId = deviceIdKey;

            migrateSettingsKeys();
            Context context = ApplicationEnvironment.getAppContext();
            String uid = Settings.System.getString(context.getContentResolver(), keyUid);
            String checksum = Settings.System.getString(context.getContentResolver(), keyChecksum);

            String randomUuidString = Settings.System.getString(context.getContentResolver(), keyRandomUuid);
            String deviceIdString = Settings.System.getString(context.getContentResolver(), keyDeviceId);
            // Boolean.valueOf returns false for null or for any text other than "true" in any
            // case, so a missing flag reads as false.
            identity = new UserIdentity(uid, deviceIdString, Boolean.valueOf(randomUuidString));
            // isValidIdentity may also rewrite the identity's device id and random flag in place,
            // which is why the accepted object itself is what gets saved below.
            if (!isValidIdentity(identity, checksum)) {
                identity = null;
            }

            if (identity == null) {
                identity = loadFromPrefs();
            }
            if (identity == null) {
                identity = readUidFromFile(getHiddenDirName());
            }
            if (identity == null) {
                String newUid = UUID.randomUUID().toString().replaceAll("-", "");
                identity = new UserIdentity(newUid);
            }
            writeUidFile(identity);
            saveToPrefs(identity);
            saveToSettings(identity);
        }
        return identity.uid;
    }

    /**
     * Replaces the identity in every store, then renews the VPN client id and posts an event so
     * listeners can react to the new id.
     */
    private synchronized static void applyUid(String uid) {
        identity = new UserIdentity(uid);
        writeUidFile(identity);
        saveToPrefs(identity);
        saveToSettings(identity);
        VpnSettings.renewClientId();
        EventBus.post(new EmptyHolder());
    }

    public static void reset() {
    }

    /**
     * Moves the oldest preference layout into "fb": "uuid", "randomuuid" and "checkSum" become
     * "d", "b" and "c". No device id is carried over, so the next validation fills it from the
     * current device. Returns early without touching either file when there is no old uuid.
     */
    private static void migrateLegacyPrefs() {
        try {
            // Disk access is flagged as allowed for this block and turned off in finally on every
            // path, including the early return.
            DiskAccessGuard.getInstance().setAllowed(true);
            Context context = ApplicationEnvironment.getAppContext();
            SharedPreferences prefs = context.getSharedPreferences("max_user_prefs", Context.MODE_PRIVATE);
            String uuid = prefs.getString("uuid", null);
            if (TextUtils.isEmpty(uuid)) {
                return;
            }
            boolean randomuuid = prefs.getBoolean("randomuuid", false);
            String checkSum = prefs.getString("checkSum", null);
            // Clearing the old file keeps a later call from migrating the same values again.
            prefs.edit().clear().apply();
            SharedPreferences.Editor editor = context.getSharedPreferences("fb", Context.MODE_PRIVATE).edit();
            editor.putString("d", uuid);
            editor.putBoolean("b", randomuuid);
            editor.putString("c", checkSum);
            editor.apply();
        } catch (Exception e) {
            // Do nothing.
        } finally {
            DiskAccessGuard.getInstance().setAllowed(false);
        }
    }

    @SuppressLint("InlinedApi")
    private static UserIdentity loadFromPrefs() {
        // Reads the "fb" keys that saveToPrefs writes and returns the identity only if it
        // validates; any exception yields null, the same as a missing or rejected entry.
        try {
            DiskAccessGuard.getInstance().setAllowed(true);
            migrateLegacyPrefs();
            SharedPreferences prefs = ApplicationEnvironment.getAppContext()
                    .getSharedPreferences("fb", Context.MODE_PRIVATE);
            final String uuid = prefs.getString("d", null);
            final boolean randomUuid = prefs.getBoolean("b", false);
            final String checksum = prefs.getString("c", null);
            final String deviceId = prefs.getString("a", null);
            UserIdentity userIdentity = new UserIdentity(uuid, deviceId, randomUuid);
            return isValidIdentity(userIdentity, checksum) ? userIdentity : null;
        } catch (Exception e) {
            // Do nothing.
        } finally {
            DiskAccessGuard.getInstance().setAllowed(false);
        }
        return null;
    }

    /**
     * Runs only when the oldest settings key holds an id. It blanks the three old keys and copies
     * their values to the new ones, leaving the device-id key alone. Once the old keys are
     * blanked, later calls return early.
     */
    private static void migrateSettingsKeys() {
        final Context context = ApplicationEnvironment.getAppContext();

        String uid = Settings.System.getString(context.getContentResolver(), userIdKey);
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        String checksum = Settings.System.getString(context.getContentResolver(), checksumKey);
        String randomuUid = Settings.System.getString(context.getContentResolver(), randomUuidKey);
        Settings.System.putString(context.getContentResolver(), userIdKey, "");
        Settings.System.putString(context.getContentResolver(), checksumKey, "");
        Settings.System.putString(context.getContentResolver(), randomUuidKey, "");
        Settings.System.putString(context.getContentResolver(), uidKey, uid);
        Settings.System.putString(context.getContentResolver(), checksumPrefKey, checksum);
        Settings.System.putString(context.getContentResolver(), randomFlagKey, randomuUid);
    }

    private static String getHiddenDirName() {
        // A leading dot followed by the package name; used as a directory directly under external
        // storage.
        return "." + getPackageName();
    }

    public static String getPackageName() {
        return ApplicationEnvironment.getAppContext().getPackageName();
    }

    /**
     * Renames the older file "uid" in the hidden directory to "fa", the name that is read and
     * written now. Does nothing when external storage is not mounted or the old file is absent.
     */
    private static void renameLegacyUidFile() {
        String dirName;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dirName = getHiddenDirName() + File.separator + "uid";
            File legacyFile = new File(Environment.getExternalStorageDirectory(), dirName);
            if (legacyFile.exists()) {
                dirName = getHiddenDirName() + File.separator + "fa";
                legacyFile.renameTo(new File(Environment.getExternalStorageDirectory(), dirName));
            }
        }
    }

    @SuppressLint("InlinedApi")
    private static UserIdentity readUidFromFile(String hiddenDirName) {
        // Lines are read in the order writeUidFile writes them: uid, random flag, checksum, device
        // id. Missing lines read as null, and a read failure keeps whatever was read before it.
        // The result must still pass isValidIdentity, so a file cut short before its checksum line
        // is rejected.
        UserIdentity userIdentity = null;

        BufferedReader in = null;
        renameLegacyUidFile();
        String uid = null;
        String deviceId = null;
        String randomUuidString = null;
        String checksum = null;
        try {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return userIdentity;
            }

            File uidDir = new File(Environment.getExternalStorageDirectory(), hiddenDirName);
            if (!uidDir.exists()) {
                return userIdentity;
            }

            in = new BufferedReader(new FileReader(new File(uidDir, "fa")));
            uid = in.readLine();
            randomUuidString = in.readLine();
            checksum = in.readLine();

            deviceId = in.readLine();
        } catch (Exception e) {
            // Lines read before the failure are still validated below.
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        final UserIdentity user = new UserIdentity(uid, deviceId, Boolean.valueOf(randomUuidString));
        return isValidIdentity(user, checksum) ? user : null;
    }

    @SuppressLint("InlinedApi")
    private static void saveToPrefs(UserIdentity user) {
        // Writes the same four values under "d", "b", "c" and "a", with a checksum computed from
        // these very fields, so the stored checksum matches what is stored beside it.
        final String checksum = computeChecksum(user);
        SharedPreferences.Editor editor = ApplicationEnvironment.getAppContext()
                .getSharedPreferences("fb", Context.MODE_PRIVATE)
                .edit();
        editor.putString("d", user.uid);
        editor.putBoolean("b", user.randomUuid);
        editor.putString("c", checksum);
        editor.putString("a", user.deviceId);
        editor.apply();
    }

    @SuppressLint("InlinedApi")
    private static void saveToSettings(UserIdentity user) {
        // Writes the four values to Settings.System; any exception is swallowed, so a refused
        // write leaves only the file and preference copies holding the id.
        try {
            Context context = ApplicationEnvironment.getAppContext();
            String checksum = computeChecksum(user);
            Settings.System.putString(context.getContentResolver(), uidKey, user.uid);
            Settings.System.putString(context.getContentResolver(), randomFlagKey, String.valueOf(user.randomUuid));
            Settings.System.putString(context.getContentResolver(), checksumPrefKey, checksum);
            Settings.System.putString(context.getContentResolver(), deviceIdKey, user.deviceId);
        } catch (Exception e) {
        }
    }

    @SuppressLint("InlinedApi")
    private static void writeUidFile(UserIdentity user) {
        // Creates the hidden directory if needed and overwrites "fa" with four lines, the device
        // id last and without a trailing newline. Any failure, including unmounted storage, only
        // skips the file copy.
        BufferedWriter out = null;

        try {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return;
            }
            File dir = new File(Environment.getExternalStorageDirectory(), getHiddenDirName());
            if (!dir.exists()) {
                dir.mkdir();
            }

            out = new BufferedWriter(new FileWriter(new File(dir, "fa")));
            out.write(user.uid);
            out.newLine();
            out.write(String.valueOf(user.randomUuid));
            out.newLine();
            out.write(computeChecksum(user));
            out.newLine();

            out.write(user.deviceId);

        } catch (Exception e) {
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                    // ignore
                }
            }
        }
    }

    /**
     * Returns a hex digest of the telephony device id, or an empty string when none is available
     * (getDeviceId reports that case as "NONE"). isValidIdentity treats the empty result as "no
     * device id on this device".
     */
    static String getDeviceIdDigest() {
        String id = getDeviceId();
        if (id.equals("NONE"))
            id = "";

        if (!TextUtils.isEmpty(id)) {
            id = StringUtils.digestHex(id);
        }
        return id;
    }

    public static String getSystemProperty(String name) {

        // Calls the platform's hidden SystemProperties.get(String) through reflection; returns
        // null if the class or method cannot be reached or the call throws.
        String propertyValue = null;
        try {
            final ClassLoader loader = ApplicationEnvironment.getAppContext().getClassLoader();
            final Class systemProperties = loader.loadClass("android.os.SystemProperties");
            final Method get = systemProperties.getMethod("get", String.class);
            propertyValue = (String) get.invoke(systemProperties, new String(name));
        } catch (Exception e) {
        }
        return propertyValue;
    }

    public static int getSystemPropertyInt(String name, int errorValue) {

        // Returns errorValue when the property is missing, empty or not a decimal int; for example
        // "12" gives 12 and "abc" gives errorValue.
        int value = errorValue;
        final String propertyString = getSystemProperty(name);
        if (!TextUtils.isEmpty(propertyString)) {
            try {
                value = Integer.parseInt(propertyString);
            } catch (Exception e) {
            }
        }
        return value;
    }

    public static boolean isEtonDevice() {

        // Compares the manufacturer to "ETON" ignoring case; a missing manufacturer becomes "NONE"
        // and so does not match.
        boolean isEtonDevice = false;
        final String manufacturer = DeviceInfo.orNone(Build.MANUFACTURER);
        if (0 == manufacturer.compareToIgnoreCase("ETON")) {
            isEtonDevice = true;
        }

        return isEtonDevice;
    }

    private static String computeChecksum(UserIdentity userIdentity) {
        // Hashes uid, device id and the lowercase random flag joined together; for example uid
        // "ab", device id "" and flag true hash the string "abtrue". A null device id would be
        // joined as "null", which is why isValidIdentity swaps null for an empty string first. Any
        // change here or in hashString makes every stored checksum fail to match.
        return hashString(userIdentity.uid + userIdentity.deviceId + String.valueOf(userIdentity.randomUuid).toLowerCase(Locale.getDefault()));
    }

    /**
     * Accepts an identity only when its uid is non-empty and a non-null checksum matches. It then
     * ties the identity to this device. With no stored device id, it adopts the current digest and
     * sets the random flag when that digest is empty. With a stored id, it accepts when the
     * current digest is empty or equal. For example, stored "x" against current "y" is rejected,
     * while stored "" against current "y" is accepted and becomes "y" with the flag false.
     */
    private static boolean isValidIdentity(UserIdentity userIdentity, String checksum) {
        // check original user checksum.
        // if an original device id exists, it must match the current one.
        if (userIdentity != null && !TextUtils.isEmpty(userIdentity.uid) && checksum != null) {
            // A null device id is replaced by "" before hashing, so a checksum that was computed
            // with an empty device id still matches.
            if (userIdentity.deviceId == null) {
                userIdentity.deviceId = "";
                if (!computeChecksum(userIdentity).equals(checksum)) {
                    return false;
                }
            } else if (!computeChecksum(userIdentity).equals(checksum)) {
                return false;
            }

            final String deviceId = getDeviceIdDigest();

            if (TextUtils.isEmpty(userIdentity.deviceId)) { // original device id not exist.
                userIdentity.deviceId = deviceId;
                if (TextUtils.isEmpty(userIdentity.deviceId)) {
                    userIdentity.randomUuid = true;
                } else {
                    userIdentity.randomUuid = false;
                }
                return true;
            } else {
                if (TextUtils.isEmpty(deviceId)) {
                    return true;
                } else {
                    return deviceId.equals(userIdentity.deviceId);
                }
            }
        }
        return false;
    }

    private static void loadPackageInfo() {
        // On lookup failure the fallbacks are version code -1, name "NONE" and install time 0; the
        // non-empty "NONE" stops the getters from retrying.
        PackageInfo packageInfo = null;
        try {
            Context context = ApplicationEnvironment.getAppContext();
            packageInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        versionCode = packageInfo != null ? packageInfo.versionCode : -1;
        versionName = packageInfo != null ? packageInfo.versionName : "NONE";
        firstInstallTime = packageInfo != null ? packageInfo.firstInstallTime : 0;
    }

    private static boolean hasVersionName() {
        return !TextUtils.isEmpty(versionName);
    }

    public static int getVersionCode() {
        if (!hasVersionName())
            loadPackageInfo();

        return versionCode;
    }

    public static String getChannelVersion() {
        // Cached after the first call. For example, channel "abc" with version code 57 gives
        // "abc_57", while a version code of -1 leaves just the channel.
        if (channelVersion != null) {
            return channelVersion;
        }

        channelVersion = getChannel();
        int versionCode = getVersionCode();
        if (versionCode != -1) {
            channelVersion += "_" + String.valueOf(versionCode);
        }
        return channelVersion;
    }

    public static String getChannel() {
        // Reads the UMENG_CHANNEL meta-data once; a null result is not cached, so the lookup
        // repeats on the next call.
        if (channel != null) {
            return channel;
        }
        channel = getMetaData("UMENG_CHANNEL");
        return channel;
    }

    private static String getMetaData(String name) {
        // Returns the named manifest meta-data string of this package, or "Unknow" when the
        // application info or its meta-data bundle is missing. A bundle without the key gives
        // null, not "Unknow".
        String channel = "Unknow";
        ApplicationInfo info = null;
        try {
            Context context = ApplicationEnvironment.getAppContext();
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        if (info != null && info.metaData != null) {
            channel = info.metaData.getString(name);
        } else {
            channel = "Unknow";
        }
        return channel;
    }

    public static String getAppKey() {
        return "YOUR_APP_KEY";
    }

    public static String getDeviceModel() {
        return orNone(Build.MODEL);
    }

    private synchronized static String resolveCpuArch() {
        // Maps Build.CPU_ABI to "arm", "mips" or "x86" by substring, adding the ARM version when
        // it is non-zero. For example, "armeabi-v7a" with "CPU architecture: 7" in cpuinfo gives
        // "armv7". Other ABIs give null, which is not cached because null is also the unset
        // marker.
        if (cpuArch != null) {
            return cpuArch;
        }
        String arch = null;
        if (Build.CPU_ABI.toLowerCase(Locale.getDefault()).contains("arm")) {
            arch = "arm";
            final int version = getArmVersion();
            if (0 != version) {
                arch += "v" + Integer.toString(version);
            }
        } else if (Build.CPU_ABI.toLowerCase(Locale.getDefault()).contains("mips")) {
            arch = "mips";
        } else if (Build.CPU_ABI.toLowerCase(Locale.getDefault()).contains("x86")) {
            arch = "x86";
        }
        cpuArch = arch;
        return cpuArch;
    }

    public synchronized static String getCpuArchitecture() {
        return orNone(resolveCpuArch());
    }

    private static synchronized int getArmVersion() {
        if (cpuArchVersion >= 0) {
            return cpuArchVersion;
        }
        // Scans for the first line matching "CPU architecture:" followed by digits, ignoring case,
        // and parses the digits; no match or an I/O error leaves 0.
        int version = 0;
        try {
            final java.util.regex.Pattern p = java.util.regex.Pattern.compile("CPU architecture:\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
            final File file = new File("/proc/cpuinfo");
            final BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    final Matcher m = p.matcher(line);
                    if (m.find()) {
                        version = StringUtils.parseIntOrZero(m.group(1));
                        break;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // Failed to get ARM version, could be on another
            // architecture.
        }
        cpuArchVersion = version;
        return cpuArchVersion;
    }

    public static String getDeviceId() {
        // Callers compare the result against "NONE" rather than null when no device id is
        // available.
        return orNone(getTelephonyManager().getDeviceId());
    }

    public static String getNetworkOperator() {
        return orNone(getTelephonyManager().getNetworkOperatorName());
    }

    public static String getSerial() {
        // Build.SERIAL needs API 9; older versions and any throwable give "NONE".
        String serial = null;
        try {
            if (Build.VERSION.SDK_INT >= 9) {
                serial = Build.SERIAL;
            }
        } catch (Throwable ignore) {
        }
        return orNone(serial);
    }

    public static String getSimSerial() {
        return orNone(getTelephonyManager().getSimSerialNumber());
    }

    public static String getSlotSimSerial(int slot) {
        return orNone(CoreSettings.getInstance().getSimSerial(slot));
    }

    private static String getImsi() {
        // A SecurityException, such as one raised without the phone-state permission, is caught
        // and reported as "NONE".
        String imsi = null;
        try {
            imsi = getTelephonyManager().getSubscriberId();
        } catch (SecurityException e) {
        }
        return orNone(imsi);
    }

    public static String getSlotImsi(int slot) {
        return orNone(CoreSettings.getInstance().getImsi(slot));
    }

    public static String getSessionId() {
        // The cipher key is derived at run time by XORing byte i of a fixed string with i*17,
        // truncated to a byte: index 3 uses 51, and index 16 uses 272 & 0xFF = 16. The plaintext
        // joins device id, IMSI and MAC address with "|", each "NONE" when unavailable.
        byte[] bb = "ENCRYPTION_KEY_PLACEHOLDER".getBytes();
        for (int i = 0; i < bb.length; ++i) {
            bb[i] ^= (i * 17);
        }
        final String key = new String(bb);
        return TeaCipher.encrypt(getDeviceId() + "|" + getImsi() + "|" + getMacAddress(), key);
    }

    public static String[] getSubscriberIds() {
        // Index 0 comes from the default telephony manager. Index 1 comes from hidden APIs, tried
        // in order until one yields a non-empty value: a telephony service named by
        // PhoneFactory.getServiceName, then getSubscriberIdGemini(1), then getSimSerialNumber(1).
        // So index 1 can hold a SIM serial rather than a subscriber id, and either entry may be
        // null.
        final String[] subscriberIds = new String[2];
        try {
            Context context = ApplicationEnvironment.getAppContext();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            subscriberIds[0] = tm.getSubscriberId();

            try {
                Class<?> phoneClass = Class.forName("com.android.internal.telephony.PhoneFactory");
                Method getServiceNameMethod = phoneClass.getMethod("getServiceName", String.class, Integer.TYPE);
                String telephonyService = (String) getServiceNameMethod.invoke(phoneClass, Context.TELEPHONY_SERVICE, 1);
                TelephonyManager tm2 = (TelephonyManager) context.getSystemService(telephonyService);
                subscriberIds[1] = tm2.getSubscriberId();
            } catch (Exception e) {
                subscriberIds[1] = null;
            }

            if (TextUtils.isEmpty(subscriberIds[1])) {
                try {
                    Method getSubscriberIdGemini = tm.getClass().getDeclaredMethod("getSubscriberIdGemini", Integer.TYPE);
                    getSubscriberIdGemini.setAccessible(true);
                    Object result = getSubscriberIdGemini.invoke(tm, 1);
                    subscriberIds[1] = (String) result;
                } catch (Exception e) {
                    subscriberIds[1] = null;
                }
            }
            if (TextUtils.isEmpty(subscriberIds[1])) {
                try {
                    Method getSimSerialNumberGemini = tm.getClass().getDeclaredMethod("getSimSerialNumber", Integer.TYPE);
                    getSimSerialNumberGemini.setAccessible(true);
                    Object result = getSimSerialNumberGemini.invoke(tm, 1);
                    subscriberIds[1] = (String) result;
                } catch (Exception e) {
                    subscriberIds[1] = null;
                }
            }
        } catch (IllegalArgumentException ignore) {
        }
        return subscriberIds;
    }

    public static Carrier getCarrierType() {
        // Resolves the carrier only when CoreSettings.isSlotEmpty is false for the default slot;
        // otherwise the result stays UNKNOWN.
        Carrier carrier = Carrier.UNKNOWN;
        int slot = CoreSettings.getInstance().getDefaultSlot();
        boolean availableDefaultSIM = CoreSettings.isSlotEmpty(slot);
        if (!availableDefaultSIM) {
            carrier = resolveSlotCarrierType(slot);
        }
        return carrier;
    }

    public static Carrier getSimCarrierType() {
        // Uses the default telephony IMSI, with PhoneAreaCode's default carrier as the fallback,
        // unlike the slot-based methods.
        Carrier carrier = Carrier.UNKNOWN;
        String imsi = getImsi();
        carrier = carrierFromImsi(imsi, PhoneAreaCode.getDefaultCarrier());
        return carrier;
    }

    private synchronized static Carrier getCarrierTypeBySlot(int slot) {
        // Maps the slot's operator code to a Carrier by its index in
        // OperatorUtils.getOperatorCodes, so that list must be ordered like the Carrier constants;
        // a code not in the list gives UNKNOWN.
        Carrier carrier = Carrier.UNKNOWN;
        String op = TrafficPackageManager.getInstance().getSimInfo(slot).getOperatorCode();
        List<String> ops = OperatorUtils.getOperatorCodes();
        int pos = ops.indexOf(op);
        if (pos >= 0) {
            carrier = Carrier.values()[pos];
        }
        return carrier;
    }

    public synchronized static Carrier resolveSlotCarrierType(int slot) {
        // Tries the operator code first, then the slot's stored IMSI, then PhoneAreaCode's carrier
        // for the slot, then the live mobile network.
        Carrier slotSimCarrier = getCarrierTypeBySlot(slot);
        if (slotSimCarrier.isUnknown()) {
            String slotImsi = getSlotImsi(slot);
            slotSimCarrier = carrierFromImsi(slotImsi, PhoneAreaCode.getCarrier(slot));
        }
        return slotSimCarrier;
    }

    private static Carrier carrierFromImsi(String imsi, Carrier defaultCarrier) {
        // imsi must be non-null. The callers pass values from orNone, so a missing IMSI arrives as
        // "NONE" and falls through to the fallbacks. For example, an IMSI starting "46001" gives
        // CU, while an unlisted prefix uses defaultCarrier and, if that is UNKNOWN,
        // detectCarrierType.
        Carrier carrier = Carrier.UNKNOWN;
        if (imsi.startsWith("46000") || imsi.startsWith("46002")
                || imsi.startsWith("46007")) {
            carrier = Carrier.CMCC;
        } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
            carrier = Carrier.CU;
        } else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
            carrier = Carrier.CT;
        } else {
            carrier = defaultCarrier;
            if (carrier == Carrier.UNKNOWN) {
                carrier = DeviceInfo.detectCarrierType();
            }
        }
        return carrier;
    }

    public static String getCarrierLabel() {

        // CU maps to "3G" and CT to "CT"; CMCC, UNKNOWN and anything else give "CM".
        String label = "CM";
        final Carrier carrier = getSimCarrierType();
        switch (carrier) {
            case CU:
                label = "3G";
                break;
            case CT:
                label = "CT";
                break;
            case CMCC:
            default:
                label = "CM";
                break;
        }
        return label;
    }

    public static String getMacAddress() {
        // Reports "NONE" when the Wi-Fi service, its connection info or its MAC address is null.
        String addr = "NONE";
        WifiManager wifiMan = (WifiManager) ApplicationEnvironment.getAppContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (null != wifiMan && null != wifiMan.getConnectionInfo()
                && null != wifiMan.getConnectionInfo().getMacAddress()) {
            addr = wifiMan.getConnectionInfo().getMacAddress();
        }
        return addr;
    }

    public static String getManufacturer() {
        return orNone(Build.MANUFACTURER);
    }

    public static String getAndroidId() {
        // Checks through reflection that Settings.Secure declares ANDROID_ID before reading it,
        // and returns "NONE" if it does not.
        String androidId = "NONE";
        try {
            java.lang.reflect.Field AndroidId = Settings.Secure.class.getDeclaredField("ANDROID_ID");
            if (null == AndroidId) {
                return androidId;
            }
        } catch (NoSuchFieldException e) {
            return androidId;
        }

        androidId = readAndroidId();
        return androidId;
    }

    private static String readAndroidId() {
        // Empty values and any throwable both become "NONE".
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(ApplicationEnvironment.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                androidId = "NONE";
            }
        } catch (Throwable e) {
            androidId = "NONE";
        }

        return androidId;
    }

    private static DisplayMetrics getDisplayMetrics() {
        return ApplicationEnvironment.getAppContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static String getVersionName() {
        if (!hasVersionName())
            loadPackageInfo();
        return versionName;
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        // Available means a connection is possible, not that one exists, so this can be true while
        // isNetworkConnected is still false.
        NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public static boolean isMobileConnected() {
        // Only the active network counts, so a mobile link that is not the active network gives
        // false.
        NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static Carrier detectCarrierType() {

        // Takes the first network of mobile type and matches its lowercased extra info against the
        // prefix lists. For example, "CMNET" becomes "cmnet" and matches "cm", and "uninet"
        // matches "uni". No mobile network, or empty extra info, gives UNKNOWN.
        Carrier carrier = Carrier.UNKNOWN;
        NetworkInfo info = null;

        final ConnectivityManager manager = getConnectivityManager();
        final NetworkInfo[] allNetworkInfos = manager.getAllNetworkInfo();
        if (allNetworkInfos != null) {
            for (int i = 0; i < allNetworkInfos.length; i++) {
                if (allNetworkInfos[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                    info = allNetworkInfos[i];
                    break;
                }
            }
        }

        if (info != null) {
            final String extra = info.getExtraInfo();
            if (!TextUtils.isEmpty(extra)) {
                final String extraInfo = extra.toLowerCase(Locale.US);
                if (matchesPrefix(extraInfo, cmcPrefixes)) {
                    carrier = Carrier.CMCC;
                } else if (matchesPrefix(extraInfo, unicomPrefixes)) {
                    carrier = Carrier.CU;
                } else if (matchesPrefix(extraInfo, telecomPrefixes)) {
                    carrier = Carrier.CT;
                }
            }
        }

        return carrier;
    }

    public static Carrier carrierFromString(String cString) {
        // Same matching as parseCarrierType, but against each constant's toString.
        Carrier type = Carrier.UNKNOWN;
        if (!TextUtils.isEmpty(cString)) {
            if (Carrier.CMCC.toString().equalsIgnoreCase(cString)) {
                type = Carrier.CMCC;
            } else if (Carrier.CU.toString().equalsIgnoreCase(cString)) {
                type = Carrier.CU;
            } else if (Carrier.CT.toString().equalsIgnoreCase(cString)) {
                type = Carrier.CT;
            }
        }

        return type;
    }

    private static boolean matchesPrefix(String extra, String[] prefixes) {
        // True when extra starts with any of the prefixes; an empty array gives false.
        boolean matched = false;
        for (int i = 0; i < prefixes.length; i++) {
            if (extra.startsWith(prefixes[i])) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    /**
     * Lowercase prefixes, checked by detectCarrierType against the lowercased extra info; CMCC is
     * tried first, then CU, then CT.
     */
    private static final String[] cmcPrefixes = new String[]{"cm"};
    private static final String[] unicomPrefixes = new String[]{"3g", "uni"};
    private static final String[] telecomPrefixes = new String[]{"ct"};

    /**
     * Only location updates do anything: they refresh lastLocationTime when more than 100000 ms
     * have passed since the recorded time, so that time moves forward at most about once every 100
     * seconds.
     */
    private static final LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            try {
                assert location instanceof Location;
                if (System.currentTimeMillis() - lastLocationTime > 100000) {
                    lastLocationTime = System.currentTimeMillis();
                }
            } catch (Exception ignore) {
            }
        }
    };

    private static long lastLocationTime = 0;

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns the absolute value as decimal text, combining two 32-bit hashes into one long. The
     * low word is an int and is sign-extended when widened, so when its top bit is set the upper
     * half becomes all ones and the result depends only on the low word. The output must stay
     * stable, since stored checksums are compared against it.
     */
    private static String hashString(final String input) {
        // String.hashCode in the high bits, FNV-1a with Jenkins-style mixing in the low bits.
        long hi = ((long) input.hashCode()) << 32;
        int hash = 0x811c9dc5;
        // FNV-1a hash
        for (int i = 0; i < input.length(); i++) {
            hash ^= input.charAt(i);
            hash *= 0x01000193;
        }
        // Jenkins hash
        hash += hash << 13;
        hash ^= hash >> 7;
        hash += hash << 3;
        hash ^= hash >> 17;
        hash += hash << 5;

        long hashed = hash | hi;
        return String.valueOf(hashed > 0 ? hashed : -hashed);
    }

    public static String orNone(String value) {
        // Maps null and empty to "NONE", the marker most getters here use for missing values.
        return TextUtils.isEmpty(value) ? "NONE" : value;
    }

    public static String getBoard() {
        return orNone(Build.BOARD);
    }

    public static String getBootloader() {
        return orNone(Build.BOOTLOADER);
    }

    public static String getBrand() {
        return orNone(Build.BRAND);
    }

    public static String getDevice() {
        return orNone(Build.DEVICE);
    }

    public static String getDisplay() {
        return orNone(Build.DISPLAY);
    }

    public static String getFingerprint() {
        return orNone(Build.FINGERPRINT);
    }

    public static String getHardware() {
        return orNone(Build.HARDWARE);
    }

    public static String getBuildId() {
        return orNone(Build.ID);
    }

    public static String getProduct() {
        return orNone(Build.PRODUCT);
    }

    public static String getRadio() {
        // API 14 and up read Build.getRadioVersion(), API 8 to 13 read Build.RADIO, and older
        // versions give "NONE".
        String radio = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            radio = Build.getRadioVersion();
        } else if (Build.VERSION.SDK_INT >= 8) {
            radio = Build.RADIO;
        }

        return orNone(radio);
    }

    /**
     * Returns "package/activity" for an activity that can open url. The order of preference is the
     * stock BrowserActivity, then an activity from the second package checked below, then the
     * first resolved activity. Returns null when nothing resolves, and if several entries match
     * one rule the last one wins.
     */
    public static String findBrowserActivity(final Context context, final String url) {
        assert context != null && url != null;
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        final List<ResolveInfo> list = context
                .getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assert list != null;
        String browserActivity = null;
        String chromeActivity = null;
        for (final ResolveInfo resolveInfo : list) {
            if ("com.android.browser.BrowserActivity".equals(resolveInfo.activityInfo.name) && resolveInfo.activityInfo.packageName != null) {
                browserActivity = resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name;
            }

            if ("com.android.chrome".equals(resolveInfo.activityInfo.packageName) && resolveInfo.activityInfo.name != null) {
                chromeActivity = resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name;
            }
        }

        if (browserActivity == null && chromeActivity != null) {
            browserActivity = chromeActivity;
        }
        if (browserActivity == null && list.size() > 0) {
            final ResolveInfo resolveInfo = list.get(0);
            browserActivity = resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name;
        }

        return browserActivity;
    }

    public static boolean isScreenOff(final Context context) {
        // context must be non-null; isScreenOn is read from the PowerManager that context
        // supplies.
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return !pm.isScreenOn();
    }

    public static boolean isKeyguardLocked() {
        // API 16 and up use isKeyguardLocked; earlier versions fall back to
        // inKeyguardRestrictedInputMode.
        KeyguardManager keyguardManager = (KeyguardManager) ApplicationEnvironment.getAppContext()
                .getSystemService(Context.KEYGUARD_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                ? keyguardManager.isKeyguardLocked() : keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * uptimeMillis stops during deep sleep, so this can stay true for longer than two minutes of
     * wall time after boot.
     */
    public static boolean isRecentBoot() {
        // two minutes.
        return SystemClock.uptimeMillis() < 60 * 2 * 1000;
    }

    /**
     * Looks for an executable su in every PATH directory. Finding none clears the stored flag;
     * finding one leaves the stored flag unchanged. The return value is therefore whatever
     * UserSettings holds afterwards.
     */
    public static boolean isRooted() {
        boolean rooted = false;
        final String[] paths = System.getenv("PATH").split(":");
        for (final String path : paths) {
            final File su = new File(path + "/su");
            if (su.exists() && su.canExecute()) {
                rooted = true;
                break;
            }
        }
        if (!rooted) {
            UserSettings.getInstance().setRooted(false);
        } else {
            new AsyncTask<String, Integer, String>() {

                @Override
                protected String doInBackground(String... args) {
                    return null;
                }
            }.execute("");
        }
        return UserSettings.getInstance().isRooted();
    }

    public static JSONObject buildReportJson(String dataVersion) {
        // An exception from put leaves only the keys added before it, and the object is still
        // returned. getUid can trigger the full identity lookup and its disk writes on the calling
        // thread.
        final JSONObject data = new JSONObject();
        try {
            data.put("data_version", dataVersion)
                    .put("f", getChannelVersion())
                    .put("uid", getUid())
                    .put("sid", getSessionId())
                    .put("platform", getPlatform())
                    .put("version", DeviceInfo.getVersionName()).put("model", DeviceInfo.orNone(Build.MODEL))
                    .put("bBoard", DeviceInfo.orNone(Build.BOARD)).put("bDevice", DeviceInfo.orNone(Build.DEVICE))
                    .put("bHardware", DeviceInfo.orNone(Build.HARDWARE)).put("bBuildid", DeviceInfo.orNone(Build.ID))
                    .put("bProduct", DeviceInfo.orNone(Build.PRODUCT))
                    .put("operator", DeviceInfo.getNetworkOperator())
                    .put("apn", ApnHelper.getApn());
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static JSONObject buildReportJsonWithImei(String dataVersion) {
        // Same payload as buildReportJson, plus the raw device id and IMSI, each "NONE" when
        // unavailable.
        final JSONObject data = buildReportJson(dataVersion);
        try {
            data.put("imei", getDeviceId())
                    .put("imsi", getImsi());
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static String[] getMobileInterfaces() {
        // Calls the hidden TrafficStats.getMobileIfaces through ObjectDumper and casts the result
        // to String[].
        return (String[]) ObjectDumper.invokeMethod(TrafficStats.class, "getMobileIfaces", new Object[0]);
    }
}
