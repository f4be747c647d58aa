/*
 * Decides whether the process behind the current binder call may use these services, by matching
 * its uid against a fixed set of package names. The static block fills packageWhitelist.
 * loadAllowedUids turns installed names into uids once. isCallerAllowed checks the caller's uid
 * against that cache, falls back to a package lookup, and caches any uid that matches.
 * isChinaLoader reads a product value from a content provider and falls back to the default
 * locale.
 */
package com.opera.max.core.purchase;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;

import com.opera.max.core.ApplicationEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public final class CallerWhitelist {
    private static final HashSet<String> packageWhitelist = new HashSet<String>();
    /**
     * Cache of uids known to belong to a listed package; it is filled by loadAllowedUids, grown by
     * isCallerAllowed, and guarded by the class lock.
     */
    private static final HashSet<Integer> uidWhitelist = new HashSet<Integer>();

    private static boolean initialized;
    private static boolean overridden;

    static {
        // The comma-separated string is split into single names; the target is a HashSet, so names
        // also added one by one below are stored once.
        packageWhitelist.addAll(Arrays.asList(("com.miui.networkassistant,com.opera.max.loader,com.android.settings,com.android.systemui,com.etonmobile.saveflow," +
                "com.oppo.trafficmonitor,com.lenovo.net.DataMonitorApp,com.opera.max.sdk.traffic.test,com.opera.max.sdk.saving.test," +
                "com.opera.max.sdk.traffic_package.test,com.opera.max,com.drarino.pass").split(",")));

        packageWhitelist.add("com.opera.max.loader");
        packageWhitelist.add("com.android.settings");
        packageWhitelist.add("com.android.systemui");

        packageWhitelist.add("com.opera.max.sdk.traffic.test");
        packageWhitelist.add("com.opera.max.sdk.saving.test");
        packageWhitelist.add("com.opera.max.sdk.pass.test");
        packageWhitelist.add("com.opera.max.sdk.traffic_package.test");
        packageWhitelist.add("com.opera.max");
        packageWhitelist.add("com.drarino.max");
    }

    // Resolves the uids of the whitelisted packages that are installed
    public static synchronized void loadAllowedUids() {
        if (!initialized) {
            Context appContext = ApplicationEnvironment.getAppContext();
            uidWhitelist.clear();
            PackageManager packageManager = appContext.getPackageManager();
            for (String packageName : packageWhitelist) {
                try {
                    // Flags 0 asks only for the basic ApplicationInfo; a missing package throws
                    // NameNotFoundException, which is swallowed so one absent name does not stop
                    // the rest.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                    if (applicationInfo != null) {
                        uidWhitelist.add(applicationInfo.uid);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // package not installed
                }
            }
            // Set only after the loop, so an exception other than NameNotFoundException leaves it
            // false and the next call rebuilds the cache.
            initialized = true;
        }
    }

    // Checks whether the binder caller belongs to a whitelisted package
    public static synchronized boolean isCallerAllowed() {
        boolean allowed = true;
        // Inside a binder transaction this is the remote caller's uid; outside one it is this
        // process's own uid.
        int callingUid = Binder.getCallingUid();
        // A cached uid passes with no package lookup; the only clear() is in loadAllowedUids and
        // runs before its first completed pass, so uids added here stay.
        if (!uidWhitelist.contains(callingUid)) {
            String[] packagesForUid = ApplicationEnvironment.getAppContext().getPackageManager()
                    .getPackagesForUid(callingUid);
            if (packagesForUid != null && packagesForUid.length > 0) {
                ArrayList<String> packages = new ArrayList<String>(Arrays.asList(packagesForUid));
                // Several packages can share one uid, and one listed package is enough; for
                // example, a uid shared by a listed and an unlisted package is allowed and cached.
                packages.retainAll(packageWhitelist);
                if (packages.size() > 0) {
                    uidWhitelist.add(callingUid);
                } else {
                    allowed = false;
                }
            } else {
                allowed = false;
            }
        }
        return allowed;
    }

    public static void setOverridden(boolean overridden) {
        CallerWhitelist.overridden = overridden;
    }

    public static boolean isSupported() {
        return true;
    }


    public static boolean isAvailable() {
        return true;
    }

    public static boolean isReady() {
        return true;
    }

    public static boolean isTrafficCtrMiui(Context context) {
        return "com.trafficctr.miui".equals(context.getPackageName());
    }

    public static boolean isChinaLoader(Context context) {
        // Use product ID if we have it
        int product = 0;
        Uri uri = Uri.parse("content://com.opera.max.loader.loaderProvider");

        try {
            Cursor cursor = context.getContentResolver().query(
                    uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        product = cursor.getInt(cursor.getColumnIndex("LoadProduct"));
                    }
                } finally {
                    // The cursor is closed even when reading the column throws, and that exception
                    // still reaches the outer catch.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing provider or column, counts as no data and leads to
            // the locale check.
            product = 0;
        }
        if (product == 0) {
            // No Loader data - check current locale
            Locale locale = Locale.getDefault();
            // Only language zh together with country cn, compared case-insensitively, gives 1; any
            // other locale gives 2.
            if (!locale.getLanguage().equalsIgnoreCase("zh")
                    || !locale.getCountry().equalsIgnoreCase("cn")) {
                product = 2;
            } else {
                product = 1;
            }
        }
        // A nonzero provider value is used as it is, so only 1 counts; a row with LoadProduct 2
        // returns false without checking the locale.
        return product == 1;
    }
}
