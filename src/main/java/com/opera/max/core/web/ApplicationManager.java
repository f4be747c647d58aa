/*
 * Keeps a process-wide catalog of installed packages that request the INTERNET permission, stores
 * it in SharedPreferences under numeric ids, and offers per-network usage trackers and blocking
 * built on that catalog. The constructor restores stored entries, builds a NetworkState2 snapshot,
 * and then scans installed packages: on the calling thread when nothing was stored, otherwise on
 * the single-thread executor. Package broadcasts reach PackageUpdatesReceiver, which queues names
 * in pendingPackages and submits updateTask only when the queue was empty, so one task drains each
 * batch. Any change rebuilds the snapshot under stateLock and then notifies change observers and
 * device listeners. Trackers sit in one flat array with a regular row and a sleep-mode row.
 */
package com.opera.max.core.web;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.interop.CallbackRegistry;
import com.opera.max.core.interop.ChangeCallback;
import com.opera.max.core.interop.ListenerRegistry;
import com.opera.max.core.interop.UsageListener;
import com.opera.max.core.interop.vpn.ConfigOption;
import com.opera.max.core.interop.vpn.ListenerTask;
import com.opera.max.core.interop.vpn.TaskRegistry;
import com.opera.max.core.interop.vpn.VpnConfig;
import com.opera.max.core.util.BaseReceiver;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApplicationManager extends CacheEntryFactory {
    /**
     * Turns package and external-storage broadcasts into names queued for the manager's background
     * update task, and posts a PackageChangeEvent for add, remove and replace broadcasts.
     */
    public static class PackageUpdatesReceiver extends BaseReceiver {
        private static PackageUpdatesReceiver instance = new PackageUpdatesReceiver();

        @Override
        public void onReceive(Context context, Intent fwdIntent) {
            ApplicationManager instance = ApplicationManager.getInstance();
            if (instance != null) {
                String action = fwdIntent.getAction();
                // These three actions carry a single package name as the scheme-specific part of
                // the data URI, so "package:x" yields "x".
                final boolean packageIntent = action.equals("android.intent.action.PACKAGE_ADDED")
                    || action.equals("android.intent.action.PACKAGE_REMOVED")
                    || action.equals("android.intent.action.PACKAGE_REPLACED");

                if (packageIntent && fwdIntent.getData() != null) {
                    List<String> packages = new ArrayList<String>();
                    String[] packageArray = new String[] { fwdIntent.getData().getSchemeSpecificPart() };
                    for (String packageName : packageArray) {
                        assert !StringUtils.isEmpty(packageName);
                        if (!StringUtils.isEmpty(packageName)) {
                            packages.add(packageName);
                        }
                    }
                    // The emptiness test and the addAll run under the same lock. Only the caller
                    // that finds the queue empty submits updateTask. Names added while a batch is
                    // still queued are picked up by that task's single takePendingPackages call.
                    if (packages.size() != 0) {
                        boolean inactive = false;

                        synchronized (instance.pendingPackages) {
                            inactive = instance.pendingPackages.isEmpty();
                            instance.pendingPackages.addAll(packages);
                        }

                        if (inactive) {
                            instance.executor.submit(instance.updateTask);
                        }
                    }

                    // Posted whenever the intent has data, even if the name was empty and nothing
                    // was queued.
                    EventBus.post(new PackageChangeEvent(fwdIntent.getData().getSchemeSpecificPart(), action));
                }
                else if (action.equals("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE")
                    || action.equals("android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE"))
                {
                    // External-storage broadcasts list their packages in an extra rather than in
                    // the data URI. A missing extra is ignored.
                    String[] packageArray = fwdIntent.getStringArrayExtra("android.intent.extra.changed_package_list");
                    if (packageArray != null) {
                        List<String> packages = new ArrayList<String>();
                        for (String packageName : packageArray) {
                            assert !StringUtils.isEmpty(packageName);
                            if (!StringUtils.isEmpty(packageName)) {
                                packages.add(packageName);
                            }
                        }
                        if (packages.size() != 0) {
                            boolean inactive = false;
                            synchronized (instance.pendingPackages) {
                                inactive = instance.pendingPackages.isEmpty();
                                instance.pendingPackages.addAll(packages);
                            }
                            if (inactive) {
                                instance.executor.submit(instance.updateTask);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Number of network types. It is the stride between the regular tracker row and the sleep-mode
     * row in usageTrackers.
     */
    private static int stateCount = NetworkType2.values().length;

    private static volatile ApplicationManager instance;

    private final Context context;
    private final PackageManager packageManager;
    /**
     * Looks the uid up in the current snapshot and matches it against 1013, the uid scanPackages
     * gives the virtual streaming entry. An unknown uid yields false.
     */
    public final boolean isStreamingUid(int uid) {
        AppInfo app = this.getUsageData().getApp(uid);
        return app != null && app.getUid() == 1013;
    }

    public String adjustedLabel = "Adjusted usage"; // Android UID = -1;
    public String offlineLabel =  "Offline usage";   // Android UID = -2;

    public void setAudioVideoLabel(String label) { this.audioVideoLabel = label; }
    /**
     * Only the pseudo uids 0, -1 and -2 are recognised; any other uid leaves every label
     * unchanged.
     */
    public void setLabel(int uid, String label) {
        if (uid == 0) { this.undetectedLabel = label; }
        if (uid == -1) { this.adjustedLabel = label; }
        if (uid == -2) { this.offlineLabel = label; }
    }

    /**
     * getLabel treats every uid this accepts (zero and negatives) as a pseudo entry rather than an
     * installed app.
     */
    public static boolean isNonPositive(int uid) {
        // Internal filters to understand pseudo-applications entries
        return uid <= 0;
    }

    /**
     * groups is keyed by group key and entries by package name. Both are filled from preferences
     * and by scanning. Their combined size fixes nextId, so items must only be added together with
     * a nextId call.
     */
    final Map<String, WebAppGroup> groups = new HashMap<String, WebAppGroup>();
    final Map<String, CacheEntry> entries = new HashMap<String, CacheEntry>();

    /**
     * Holds 2 * stateCount monitors: regular ones at index ordinal and sleep-mode ones at
     * stateCount + ordinal.
     */
    private final NetworkMonitor[] usageTrackers;
    private final VpnConfig connectionPolicy;
    /**
     * Notified when a tracker changes state, when the network type changes, and on every FlagValue
     * event.
     */
    final ListenerRegistry connectivityListeners;
    /**
     * Notified when the traffic counters in AppImageQualityManager change.
     */
    final TaskRegistry usageListeners;
    private final AppImageQualityManager trafficCounters;

    final ExecutorService executor;
    final Runnable updateTask;

    /**
     * Names waiting for updateTask. The set is also the lock that guards it.
     */
    final Set<String> pendingPackages;
    private final String packageName;

    /**
     * Guards the usageData reference so that a rebuild swaps it in one step for readers on other
     * threads.
     */
    private final Object stateLock = new Object();
    final ChangeNotifier changeNotifier = new ChangeNotifier();
    final Object observerLock = new Object();

    /**
     * Next id to hand out. Ids are dense and start at 1 (see nextId()).
     */
    private int nextId;

    private NetworkState2 usageData;

    /**
     * Lazily creates the singleton with double-checked locking; the volatile field makes the new
     * instance visible to other threads. If init ran first, its context is used instead of the
     * application context from ApplicationEnvironment.
     */
    public static ApplicationManager getInstance() {
        if (instance == null) {
            synchronized (ApplicationManager.class) {
                if (instance == null) {
                    return instance = new ApplicationManager(ApplicationEnvironment.getAppContext());
                }
            }
        }
        return instance;
    }

    static long lastChangeTime = 0;

    private final CallbackRegistry deviceListeners = new CallbackRegistry();

    /**
     * Creates the singleton with the given context only if none exists yet. Later calls and
     * getInstance reuse the first instance.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ApplicationManager(context);
        }
    }

    public String audioVideoLabel = "Audio/Video";
    public String undetectedLabel = "Undetected usage";

    /**
     * Network type from the last connectivity callback. getCurrentTracker, getBlockedUids and
     * clearUidUsage use it.
     */
    private NetworkType2 networkType;

    /**
     * Setup order matters. Trackers, listeners and the executor must exist before the scan,
     * because scanPackages may call refreshAll, which rebuilds the snapshot and notifies
     * listeners.
     */
    private ApplicationManager(Context context) {
        this.context = context.getApplicationContext();
        this.connectionPolicy = VpnConfig.getInstance(context);
        this.packageManager = this.context.getPackageManager();
        this.packageName = this.context.getPackageName();
        this.connectivityListeners = new ListenerRegistry();
        this.usageListeners = new TaskRegistry();
        this.pendingPackages = new HashSet<String>();
        this.usageTrackers = new NetworkMonitor[2 * stateCount];
        this.executor = Executors.newSingleThreadExecutor();
        // Drains the pending names in one batch. It calls refreshAll at most once per batch, and
        // only if some package actually changed.
        this.updateTask = new Runnable() {
            @Override
            public void run() {
                List<String> packages = takePendingPackages();

                if (packages != null) {
                    boolean needRefreshAll = false;

                    for (String packageName : packages) {
                        needRefreshAll |= refreshPackage(packageName);
                    }

                    if (needRefreshAll) {
                        refreshAll();
                    }
                }
            }
        };

        // Forwards counter changes to the usage listeners registered through
        // addConnectivityListener.
        this.trafficCounters = new AppImageQualityManager(this.context, new ChangeListener() {
            @Override
            public void onChanged() {
                usageListeners.notifyListeners();
            }
        });

        this.networkType = NetworkMonitor.getCurrentType();

        // Level 0 holds the regular trackers, level 1 the sleep-mode trackers
        for (int level = 0; level <= 1; level++) {
            for (final NetworkType2 networkType : NetworkType2.values()) {
                // The third argument is true for level 1, which makes this a sleep-mode monitor.
                NetworkMonitor monitor = new NetworkMonitor(this.context, networkType, level == 1);
                monitor.addListener(new NetworkStateListener() {
                    @Override
                    public void onStateChanged() {
                        connectivityListeners.notifyListeners();
                        EventBus.post(new AppListChangeEvent());
                    }
                });
                // For example, with two network types, the sleep-mode monitor for ordinal 1 sits
                // at 1 * 2 + 1 = 3.
                this.usageTrackers[level * stateCount + networkType.ordinal()] = monitor;
            }
        }

        ConnectivityReceiver.getInstance().addListener(new NetworkListener() {
            @Override
            public void onNetworkChanged(NetworkInfo info) {
                NetworkType2 currentType = NetworkMonitor.getCurrentType();

                // Listeners are notified only when the type really changes, not on every
                // connectivity broadcast.
                if (networkType != currentType) {
                    networkType = currentType;
                    connectivityListeners.notifyListeners();
                }
            }
        });

        // On each FlagValue event, listeners are notified. When sleep mode is deny-all, every
        // known app is also set blocked or unblocked according to ev.value, on the mobile network.
        EventBus.register(new Object() {
            public void onEvent(FlagValue ev) {
                connectivityListeners.notifyListeners();

                if (SleepModeManager.getInstance().isDenyAll()) {
                    updateBlocking(getAllApps(), ev.value, NetworkType2.MOBILE);
                }
            }
        });

        // Returns whether any group or package was restored. If none was, the scan runs right here
        // so the first snapshot lists apps. If some were, the restored catalog serves at once and
        // the rescan runs on the executor, in sequence with updateTask.
        boolean hasPackages = loadPersistedApps();
        // The snapshot is built before any scan, so getUsageData has a value by the time listeners
        // or callers reach it.
        reloadUsageData();

        if (!hasPackages) {
            scanPackages(true);
        }
        else {
            this.executor.submit(new Runnable() {
                @Override
                public void run() {
                    scanPackages(false);
                }
            });
        }
    }

    /**
     * Returns the MD5 of the signature bytes as lowercase hex, two digits per byte (32
     * characters). If the algorithm is unavailable it returns an empty string.
     */
    private static String md5Signature(Signature signature)
    {
        byte[] bytes = signature.toByteArray();
        String hex = "";
        try
        {
            MessageDigest mdEnc = MessageDigest.getInstance("MD5");
            mdEnc.update(bytes);
            byte[] digest = mdEnc.digest();

            for(byte hexByte: digest)
            {
                // Masking with 0xFF maps the signed byte to 0..255, so -1 gives "ff" and not
                // "ffffffff". A single-digit result such as 0x0A ("a") is padded to "0a" below.
                String part = Integer.toHexString(hexByte & 0x0FF);
                if(part.length() == 1)
                {
                    hex += '0';
                }
                hex += part;
            }
        }
        catch(NoSuchAlgorithmException e)
        {
            // Everyone should have MD5, so this should never happen.
            hex = "";
        }
        return hex;
    }

    /**
     * Same as md5Signature but with SHA1, giving 40 hex characters from the 20-byte digest. It
     * returns an empty string if the algorithm is missing.
     */
    private static String sha1Signature(Signature signature)
    {
        byte[] bytes = signature.toByteArray();
        String hex = "";
        try
        {
            MessageDigest shaEnc = MessageDigest.getInstance("SHA1");
            shaEnc.update(bytes);
            byte[] digest = shaEnc.digest();

            for(byte hexByte: digest)
            {
                String part = Integer.toHexString(hexByte & 0x0FF);
                if(part.length() == 1)
                {
                    hex += '0';
                }
                hex += part;
            }
        }
        catch(NoSuchAlgorithmException e)
        {
            // Everyone should have SHA1, so this should never happen.
            hex = "";
        }

        return hex;
    }

    /**
     * Uses the network type from the last connectivity change, not a fresh query.
     */
    public final NetworkMonitor getCurrentTracker() {
        return this.getTracker(networkType);
    }

    /**
     * WIFI maps to the MOBILE tracker unless DIRECT_ON_FREE_NETWORK is enabled. The row is chosen
     * by sleep mode at call time, so the same type can return different monitors before and after
     * a sleep-mode switch.
     */
    public final NetworkMonitor getTracker(NetworkType2 networkType) {
        if (networkType == NetworkType2.WIFI && !this.connectionPolicy.isEnabled(ConfigOption.DIRECT_ON_FREE_NETWORK)) {
            networkType = NetworkType2.MOBILE;
        }
        return this.usageTrackers[(SleepModeManager.getInstance().isInSleepMode() ? stateCount : 0) + networkType.ordinal()];
    }

    public final boolean isTrackerEnabled(NetworkType2 networkType) {
        NetworkMonitor monitor = this.getTracker(networkType);
        return monitor == null ? false : monitor.isEnabled();
    }

    /**
     * For a shared app, returns its shared parent, or the app itself if it has none. For other
     * apps, returns the direct parent only if that parent has no shared parent. Null in gives null
     * out.
     */
    public static AppInfo resolveParent(final AppInfo app) {
        if (app != null) {
            if (app.isShared()) {
                AppInfo parent = app.getSharedParent();
                return parent != null ? parent : app;
            }
            else if (app.parent != null && app.parent.getSharedParent() == null) {
                return app.parent;
            }
        }
        return app;
    }

    public final String getPackageName() {
        return packageName;
    }

    /**
     * Looks the name up with kind 0; an unknown name counts as not blocked.
     */
    public final boolean isBlocked(String packageName) {
        AppInfo app = this.findAppByName(packageName, 0);
        return app != null && app.isBlocked();
    }

    public final AppInfo getApp(int uid) {
        return this.getUsageData().getApp(uid);
    }

    /**
     * Ids of zero or below return null without a lookup, since ids from nextId start at 1.
     */
    public final AppInfo getAppById(int id, int kind) {
        if (id <= 0) {
            return null;
        }
        return this.getUsageData().getAppById(id, kind);
    }

    /**
     * A null or empty name returns null before the snapshot is consulted.
     */
    public final AppInfo findAppByName(String packageName, int kind) {
        if (packageName == null || packageName.isEmpty()) {
            return null;
        }
        return this.getUsageData().findByName(packageName, kind);
    }

    /**
     * Keys are the values of getId() for the apps of type 3 in the current snapshot.
     */
    public final SparseArray<AppInfo> getAppsByUid() {
        Set<AppInfo> installed = this.getUsageData().getAppsOfType(3);
        SparseArray<AppInfo> result = new SparseArray<AppInfo>(installed.size());

        for (AppInfo app : installed) {
            result.put(app.getId(), app);
        }

        return result;
    }

    public final Set<AppInfo> getAllApps() {
        return this.getUsageData().getAll();
    }

    /**
     * Pseudo uids map to the configurable labels. Any other non-positive uid fails the assertion
     * and returns "?". A positive uid missing from the snapshot returns an empty string.
     */
    public final String getLabel(int uid) {
        if (isNonPositive(uid)) {
            switch (uid) {
            case 0:
                return this.undetectedLabel;
            case -1:
                return this.adjustedLabel;
            case -2:
                return this.offlineLabel;
            default:
                assert false;
                return "?";
            }
        } else {
            AppInfo app = this.getApp(uid);
            return app != null ? app.getLabel() : "";
        }
    }

    /**
     * Takes the uids the current tracker reports and keeps only those whose app the snapshot marks
     * as blocked. The set removes duplicates.
     */
    public final Set<Integer> getBlockedUids() {
        Set<Integer> uids = new HashSet<Integer>();
        int[] appsInBlockingMode = this.getTracker(networkType).getUids();

        if (appsInBlockingMode.length > 0) {
            NetworkState2 usageData = this.getUsageData();

            for (int uid : appsInBlockingMode) {
                AppInfo app = usageData.getApp(uid);
                assert app != null;
                if (app != null && app.isBlocked()) {
                    uids.add(app.getUid());
                }
            }

        }

        return uids;
    }

    /**
     * Same filter as getBlockedUids, but for the given network and returning package names.
     */
    public final List<String> getPackagesForNetwork(NetworkType2 networkType) {
        List<String> packageNames = new ArrayList<String>();
        int[] appsInBlockingMode = this.getTracker(networkType).getUids();

        if (appsInBlockingMode.length > 0) {
            NetworkState2 usageData = this.getUsageData();

            for (int uid : appsInBlockingMode) {
                AppInfo app = usageData.getApp(uid);
                assert app != null;
                if (app != null && app.isBlocked()) {
                    packageNames.add(app.getPackageName());
                }
            }

        }

        return packageNames;
    }

    /**
     * Groups blocked apps of kind 0 by uid and joins package names with commas. For example, two
     * blocked packages a and b sharing one uid give "a,b".
     */
    public final SparseArray<String> getNamesByUid() {
        SparseArray<String> names = new SparseArray<String>();
        Set<AppInfo> apps = this.getUsageData().getAppsOfType(0);

        for (AppInfo app : apps) {
            if (app.isBlocked()) {
                int uid = app.getUid();
                String group = names.get(uid);
                if (group == null) {
                    names.append(uid, app.getPackageName());
                }
                else {
                    names.put(uid, group + "," + app.getPackageName());
                }
            }
        }

        return names;
    }

    /**
     * Ends by refreshing the tracker for the current network type.
     */
    public final void clearUidUsage(int uid) {
        AppInfo app = this.getUsageData().getAppOfKind(uid, 3);
        if (app != null) {
            app.getId();
        }

        NetworkMonitor tracker = this.getTracker(this.networkType);
        tracker.refresh();
    }

    /**
     * The caller's Looper is stored with the listener in connectivityListeners.
     */
    public final void addUsageListener(UsageListener listener) {
        this.connectivityListeners.register(listener, Looper.myLooper());
    }

    public final boolean removeUsageListener(UsageListener listener) {
        return this.connectivityListeners.unregister(listener);
    }

    public final void addDeviceListener(ChangeCallback listener) {
        this.deviceListeners.register(listener, Looper.myLooper());
    }

    public final boolean removeDeviceListener(ChangeCallback listener) {
        return this.deviceListeners.unregister(listener);
    }

    /**
     * Returns the current snapshot under the lock. A caller keeps using the reference it got, even
     * after reloadUsageData swaps in a new one.
     */
    public final NetworkState2 getUsageData() {
        synchronized (this.stateLock) {
            assert this.usageData != null;
            return this.usageData;
        }
    }

    /**
     * Builds the new NetworkState2 while holding the lock, so readers wait until it is complete
     * rather than seeing a half-built state.
     */
    private void reloadUsageData() {
        synchronized (this.stateLock) {
            this.usageData = new NetworkState2(this);
        }
    }

    // App Preferences (use via putPref)
    private final static String prefKey = "com.opera.max.apps2";
    /**
     * Batches putPref writes until commitPrefs applies them. Null means no batch is open.
     */
    private SharedPreferences.Editor prefsEditor = null;

    /**
     * Keys must parse as positive integers. Values must start with 's' (group) or 'p' (package)
     * followed by the serialised form. Non-numeric keys, malformed values and entries whose
     * constructors throw IllegalArgumentException are skipped. Groups are restored first, so
     * package entries built afterwards find their group in the map.
     */
    private boolean loadPersistedApps() {
        List<String> groups = new ArrayList<String>();
        List<String> packages = new ArrayList<String>();
        SharedPreferences sp = this.context.getSharedPreferences(prefKey, 0);
        Map<String, ?> allEntries = sp.getAll();

        if (allEntries != null && allEntries.size() > 0) {
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                String key = entry.getKey();
                try {
                    final int id = Integer.parseInt(key);
                    assert id > 0;
                    if (id > 0) {
                        String value = entry.getValue().toString();

                        assert value.length() > 1 && (value.charAt(0) == 's' || value.charAt(0) == 'p');
                        if (value.length() > 1 && (value.charAt(0) == 's' || value.charAt(0) == 'p')) {
                            if (value.charAt(0) == 's') {
                                groups.add(value.substring(1));
                            } else if (value.charAt(0) == 'p') {
                                packages.add(value.substring(1));
                            }
                        }
                    }
                }
                catch (NumberFormatException e) {
                }
            }
        }

        for (String groupEntry : groups) {
            try {
                final WebAppGroup entry = new WebAppGroup(groupEntry);
                this.groups.put(entry.getKey(), entry);
            } catch (IllegalArgumentException e) {
            }
        }

        // Recorded so the assertion below can confirm that restoring packages added no new group
        // through createEntry.
        int groupCount = this.groups.size();

        for (String packageEntry : packages) {
            try {
                final CacheEntry entry = new CacheEntry(packageEntry, this);
                this.entries.put(entry.getKey(), entry);
            } catch (IllegalArgumentException e) {
            }
        }

        // Verify that we have the same expected groups
        assert groupCount == this.groups.size();

        // Set up the ID to restart from where we last were.
        this.nextId = this.groups.size() + this.entries.size() + 1;

        // The id counter resumes after the restored items. For example, 3 groups and 10 packages
        // make the next id 14.
        return this.groups.size() + this.entries.size() > 0;
    }

    /**
     * Returns the current id and then increments it. The assertion requires the caller to store
     * the new item in groups or entries before the next call, so each new item needs exactly one
     * call.
     */
    private int nextId() {
        assert this.nextId == this.groups.size() + this.entries.size() + 1;
        return this.nextId++;
    }

    @Override
    protected final WebAppGroup createEntry(CacheEntry sessionType) {
        final String key = sessionType.getGroupKey();
        if (key != null) {
            WebAppGroup group = this.groups.get(key);
            if (group != null) {
                group.addSession(sessionType);
            } else {
                group = new WebAppGroup(this.nextId(), sessionType);
                this.putPref(Integer.toString(group.getUid()), "s" + group.toKey());
                this.commitPrefs();
                this.groups.put(key, group);
            }

            return group;
        }

        return null;
    }

    /**
     * Copies and clears the queue in one locked step. It returns null, not an empty list, when
     * nothing is pending.
     */
    final List<String> takePendingPackages() {
        List<String> packages = null;
        synchronized (this.pendingPackages) {
            if (!this.pendingPackages.isEmpty()) {
                packages = new ArrayList<String>();
                packages.addAll(this.pendingPackages);
                this.pendingPackages.clear();
            }
        }
        return packages;
    }

    final void addChangeObserver(Observer observer) {
        synchronized (this.observerLock) {
            this.changeNotifier.addObserver(observer);
        }
    }

    final void removeChangeObserver(Observer observer) {
        synchronized (this.observerLock) {
            this.changeNotifier.deleteObserver(observer);
        }
    }

    /**
     * Rebuilds the snapshot before notifying, so observers and device listeners read the new data.
     */
    final void refreshAll() {
        this.reloadUsageData();
        synchronized (this.observerLock) {
            this.changeNotifier.notifyChanged();
        }
        this.deviceListeners.notifyListeners();
    }

    /**
     * Adds or updates an entry for every installed package. On first sync it creates the virtual
     * streaming entry if no package has uid 1013 and none is cached. Removable cached entries not
     * seen in this scan are marked removed. refreshAll runs only if something changed.
     */
    private void scanPackages(boolean isFirstSync) {
        boolean hasChanges = false;
        /* For each installed package, check */
        Set<String> visited = new HashSet<String>(); // <packageId>
        boolean hasVirtualPackage = false;

        for (PackageInfo p : this.packageManager.getInstalledPackages(PackageManager.GET_SIGNATURES | PackageManager.GET_PERMISSIONS)) {
            // 1013 is the uid of the virtual audio/video streaming entry
            if (p.applicationInfo.uid == 1013) {
                hasVirtualPackage = true;
            }

            if (!StringUtils.isEmpty(p.packageName)) {
                hasChanges |= addOrUpdatePackage(p);
                visited.add(p.packageName);
            }
        }

        if (!hasVirtualPackage) {
            if (isFirstSync) {
                CacheEntry streamingPackage = this.entries.get("com.opera.max.streaming");
                if (streamingPackage == null) {
                    streamingPackage = new CacheEntry(
                        this.nextId(), "com.opera.max.streaming", this.audioVideoLabel, true,
                        1013, null, null, null, null, this);

                    this.putPref(String.valueOf(streamingPackage.getId()), "p" + streamingPackage.toKey());
                    this.commitPrefs();
                    this.entries.put("com.opera.max.streaming", streamingPackage);
                    hasChanges = true;
                }
            }
            // Marking the streaming key as visited stops later scans from marking that entry
            // removed while no real package has uid 1013.
            visited.add("com.opera.max.streaming");
        }

        /* For each entry on cache, mark as uninstalled the ones that were not visited */
        for (CacheEntry entry : this.entries.values()) {
            if (!visited.contains(entry.getKey())) {
                if (entry.isRemovable()) {
                    entry.markRemoved();
                    this.putPref(String.valueOf(entry.getId()), "p" + entry.toKey());
                    hasChanges = true;
                }
            }
        }

        // Flushes the removal writes above, which are not committed one by one.
        this.commitPrefs();
        if (hasChanges) {
            this.refreshAll();
        }
    }

    /**
     * Re-reads one package. NameNotFoundException means it is gone, so a removable cached entry is
     * marked removed and saved. The result tells updateTask whether a refresh is needed.
     */
    private boolean refreshPackage(String packageName) {
        boolean hasChanges = false;
        try {
            PackageInfo p = this.packageManager.getPackageInfo(packageName,
                                                               PackageManager.GET_SIGNATURES | PackageManager.GET_PERMISSIONS);
            hasChanges |= addOrUpdatePackage(p);
        } catch (PackageManager.NameNotFoundException e) {
            CacheEntry oldInfo = this.entries.get(packageName);
            if (oldInfo != null) {
                if (oldInfo.isRemovable()) {
                    oldInfo.markRemoved();
                    this.putPref(String.valueOf(oldInfo.getId()), "p" + oldInfo.toKey());
                    this.commitPrefs();
                    hasChanges = true;
                }
            }
            return hasChanges;
        }
        return hasChanges;
    }

    /**
     * Packages without applicationInfo are ignored. A new package without INTERNET is ignored, but
     * a cached one is still updated. Empty labels become null, and only the first signature is
     * hashed.
     */
    private boolean addOrUpdatePackage(PackageInfo p) {
        assert !StringUtils.isEmpty(p.packageName);

        if (p.applicationInfo == null) {
            return false;
        }
        boolean hasInternet = false;
        if (p.requestedPermissions != null) {

            for (String perm : p.requestedPermissions) {
                if (perm.equals("android.permission.INTERNET")) {
                    hasInternet = true;
                    break;
                }
            }
        }

        CacheEntry cached = this.entries.get(p.packageName);
        if (cached == null && !hasInternet) {
            return false;
        }

        final String packageId = p.packageName;
        String packageName = null;
        CharSequence loadedLabel = p.applicationInfo.loadLabel(this.packageManager);
        if (loadedLabel != null) {
            packageName = StringUtils.emptyToNull(loadedLabel.toString());
        }
        final boolean isSystem = (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        final int uid = p.applicationInfo.uid;
        String sharedUserId = null;
        String sharedUserName = null;

        if (!StringUtils.isEmpty(p.sharedUserId)) {
            sharedUserId = p.sharedUserId;
            // A sharedUserLabel of 0 means there is no label resource. Otherwise the text is read
            // from the package's own resources.
            if (p.sharedUserLabel != 0) {
                CharSequence sharedUserLabel = this.packageManager.getText(p.packageName, p.sharedUserLabel, p.applicationInfo);
                if (sharedUserLabel != null) {
                    sharedUserName = StringUtils.emptyToNull(sharedUserLabel.toString());
                }
            }
        }

        boolean hasChanges = false;
        if (cached != null) {
            // updates the name in case this has been changed
            if (cached.update(packageName, isSystem, uid, sharedUserId, sharedUserName, md5Signature(p.signatures[0]),
                              sha1Signature(p.signatures[0]), this)) {
                this.putPref(String.valueOf(cached.getId()), "p" + cached.toKey());
                hasChanges = true;
            }

        } else {
            cached = new CacheEntry(this.nextId(), packageId, packageName, isSystem, uid, sharedUserId, sharedUserName,
                                          md5Signature(p.signatures[0]), sha1Signature(p.signatures[0]), this);
            this.putPref(String.valueOf(cached.getId()), "p" + cached.toKey());
            this.entries.put(packageId, cached);
            hasChanges = true;
        }

        // Commits once per package; during scanPackages this flushes each package's write as it is
        // handled.
        this.commitPrefs();
        return hasChanges;
    }

    /* Entry point used to mark apps as blocked/unblocked as well as the corresponding states */
    public final void updateBlocking(Collection<AppInfo> apps, boolean isBlocked, NetworkType2 networkType2) {
        // Unblocking also adds each app's parent id, so a parent is released along with its child;
        // blocking touches only the listed apps.
        Set<Integer> updated = new HashSet<Integer>();
        for (AppInfo app : apps) {
            updated.add(app.getId());
            if (!isBlocked && app.getParent() != null) {
                updated.add(app.getParent().getId());
            }
        }

        // Blocking is always applied to the sleep-mode trackers
        NetworkMonitor tracker = this.usageTrackers[stateCount + (networkType2 == NetworkType2.WIFI && !this.connectionPolicy.isEnabled(ConfigOption.DIRECT_ON_FREE_NETWORK) ?
                                                 NetworkType2.MOBILE : networkType2).ordinal()];
        // The tracker index always starts at stateCount, the sleep-mode row, whatever the current
        // sleep state. WIFI maps to MOBILE under the same rule as getTracker.
        tracker.applyBlocking(updated, isBlocked ? BlockState.BLOCKED : BlockState.UNBLOCKED);
    }

    /**
     * Returns the per-uid values kept by the AppImageQualityManager built in the constructor.
     */
    public final SparseIntArray getTrafficCounters() {
        return this.trafficCounters.getImageQualities();
    }

    public final void addConnectivityListener(ListenerTask updateTask) {
        this.usageListeners.register(updateTask);
    }

    public final void removeConnectivityListener(ListenerTask updateTask) {
        this.usageListeners.unregister(updateTask);
    }

    /**
     * Opens an editor on the same preferences file that loadPersistedApps reads, but only if no
     * batch is open.
     */
    private void putPref(String key, String value) {
        if (this.prefsEditor == null) {
            SharedPreferences sp = this.context.getSharedPreferences(prefKey, 0);
            this.prefsEditor = sp.edit();
        }
        this.prefsEditor.putString(key, value);
    }

    /**
     * apply writes to disk asynchronously. Clearing the editor makes the next putPref start a new
     * batch.
     */
    private void commitPrefs() {
        if (this.prefsEditor != null) {
            this.prefsEditor.apply();
            this.prefsEditor = null;
        }
    }

}
