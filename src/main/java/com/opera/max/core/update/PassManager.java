/*
 * Central singleton for operator passes: it owns the pass channels, their updaters and the stored
 * copy of each channel, and tells listeners, the native layer and the VPN what changed.
 * Construction starts a background restore of all five channels, whose completion runs the first
 * refresh and marks the manager ready. setActive then starts or stops the updaters, listeners and
 * handler tasks, while syncPasses advances pass states against server time and sets alarms for
 * expiring passes. Each channel is stored as Base64 text, encrypted with the BlowfishUtils ciphers
 * when both exist, holding a JSON array of server, value and hash.
 */
package com.opera.max.core.update;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.JsonReader;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.settings.CoreSettings;
import com.opera.max.core.config.OperatorChangedEvent;
import com.opera.max.core.interop.vpn.VpnControl;
import com.opera.max.core.util.ArrayUtils;
import com.opera.max.core.util.BlowfishUtils;
import com.opera.max.core.util.Carrier;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.HandlerTask;
import com.opera.max.core.util.ListenerCall;
import com.opera.max.core.util.ListenerRegistry;
import com.opera.max.core.util.MessageListenerRegistry;
import com.opera.max.core.util.StreamUtils;
import com.opera.max.core.util.StringUtils;
import com.opera.max.core.util.Task;
import com.opera.max.core.vpn.VpnSettings;
import com.opera.max.core.web.ActionCallback;
import com.opera.max.core.web.AppChangeListener;
import com.opera.max.core.web.AppInfo;
import com.opera.max.core.web.ApplicationManager;
import com.opera.max.core.web.Completable;
import com.opera.max.core.web.ForegroundAppMonitor;
import com.opera.max.core.web.LocaleUtils;
import com.opera.max.core.web.ServerTimeManager;
import com.opera.max.core.web.TimedCallback;
import com.opera.max.core.web.WebUsageManager;
import com.opera.max.swig.java_c_bridge;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import org.json.JSONObject;

public class PassManager {

    /**
     * Created lazily by the synchronized getInstance; the private constructor leaves no other way
     * to build one.
     */
    private static PassManager instance;
    private static String TAG = "PassManager";

    /**
     * Mirrors the last setActive argument. It is handed to the channels on update and refresh, and
     * it gates the pass cache's pending queue.
     */
    boolean active;
    /**
     * Volatile because it is written when the stored channels finish loading and can be read
     * through getStatusText on another thread.
     */
    volatile String statusText = "";
    /**
     * Uids resolved from the active passes by PackageFilter. The value is null until first
     * computed, and isAppAllowed then allows every app.
     */
    Set<Integer> appIds;

    /**
     * The context matters only on the first call; later calls return the existing instance
     * whatever is passed.
     */
    public static synchronized PassManager getInstance(Context context) {
        if (instance == null) {
            instance = new PassManager(context);
        }
        return instance;
    }

    public static synchronized PassManager getInstance() {
        return getInstance(ApplicationEnvironment.getAppContext());
    }

    final Context appContext;

    /**
     * For example, "/x/activePasses" or "trafficRouting" gives true, while null, empty or
     * "/dataUsage" gives false.
     */
    public static boolean isPassRelated(String serverCall) {
        return !StringUtils.isEmpty(serverCall)
                && (serverCall.indexOf("activePasses") >= 0
                || serverCall.indexOf("trafficRouting") >= 0);
    }

    /**
     * Marked ready once the attempt to load the stored channel states has finished. Listeners attached via
     * {@link #addReadyListener(PassReadyListener)} are notified then.
     */
    final ReadyNotifier readyNotifier = new ReadyNotifier();

    /**
     * Registry of {@link PassChangeListener pass state change} listeners.
     */
    private final MessageListenerRegistry<PassChangeListener, Pass, PassChangeWrapper> passListeners =
            new MessageListenerRegistry<>();

    /**
     * Refreshes the channels when notified through {@link LocaleUtils}.
     */
    private final ActionCallback networkListener = new ActionCallback() {
        @Override
        public void onAction() {
            refreshChannels();
        }
    };

    final ServerTimeManager serverTime;

    /**
     * Posted when monitoring starts and cancelled when it stops. refreshChannels runs before the
     * channels receive the current active flag.
     */
    private final HandlerTask refreshTask = new HandlerTask() {
        @Override
        protected void run() {
            refreshChannels();
            setChannelsActive();
        }
    };

    /**
     * Posted by scheduleRefresh and cancelled by setActive(false).
     */
    private final HandlerTask vpnTask = new HandlerTask() {
        @Override
        protected void run() {
            refreshIfOperatorChanged();
        }
    };

    /**
     * Posted on activation and cancelled on deactivation, alongside refreshTask. Routing is
     * updated before the VPN server is compared with the channel servers.
     */
    private final HandlerTask trafficTask = new HandlerTask() {
        @Override
        protected void run() {
            updateTrafficRouting();
            refreshIfOperatorChanged();
        }
    };

    /**
     * Registered only while visible; each completion reported by the server time manager runs
     * syncPasses again.
     */
    private final Completable serverTimeListener = new Completable() {
        @Override
        public void onDone() {
            syncPasses();
        }
    };

    /**
     * Alarm target that syncPasses sets at each pass's expiring-soon time, so pass states are
     * checked again at that moment.
     */
    private final TimedCallback serverTimeFallbackListener = new TimedCallback() {
        @Override
        public void onTimeout() {
            syncPasses();
        }
    };

    private VpnControl listener;
    /**
     * Runs on the main looper whatever thread calls updateActivePasses. It recomputes activation,
     * then the excluded uids, then pushes them to the VPN listener.
     */
    final HandlerTask mainHandler = new HandlerTask(Looper.getMainLooper()) {
        @Override
        protected void run() {
            PassActivation.update(PassManager.this);
            appIds = new PackageFilter(activePassesChannel.getPasses()).resolvedUids;
            pushAppIds();
        }
    };

    /**
     * The pass cache's change callback posts everything queued here, but only while the manager is
     * active.
     */
    final ListenerRegistry pendingQueue = new ListenerRegistry<>();

    /**
     * Pushes the current excluded uids at once, so a newly set listener starts in sync.
     */
    public final void setListener(VpnControl listener) {
        this.listener = listener;
        pushAppIds();
    }

    public final void clearListener() {
        listener = null;
    }

    private final PopupManager connectivity;

    /**
     * Both are null when either cipher could not be created; stored channel files are then plain
     * Base64.
     */
    private final Cipher encryptor;
    private final Cipher decryptor;

    /**
     * Registered during activation. On any app change it refreshes channel state and routing and
     * rebuilds the excluded uid list.
     */
    private final AppChangeListener appManagerListener = new AppChangeListener() {
        @Override
        public void onAppChanged(ApplicationManager manager) {
            setChannelsActive();
            updateTrafficRouting();
            appIds = new PackageFilter(activePassesChannel.getPasses()).resolvedUids;
            pushAppIds();
        }
    };

    /**
     * Channel names double as storage file names and as the keys checked by getUpdater and
     * isActivePassesChannel.
     */
    final OperatorPasses activePassesChannel = new OperatorPasses("activePasses");
    final OperatorPasses availablePassesChannel = new CouponLoader("availablePasses", "/api/cfg/pclist");
    private final OperatorPasses purchasedPassesChannel = new PassStore(
            "purchasedPasses", "/api/odr/purchased_list");
    private final PassUsageLoader dataUsageChannel = new PassUsageLoader("dataUsage", "/activePassesUsage");
    final SlotRuleStore trafficRoutingChannel = new SlotRuleStore("trafficRouting");

    public final Context getContext() {
        return appContext;
    }

    public final ServerTimeManager getServerTime() {
        return serverTime;
    }

    public final PassUsageLoader getDataUsageChannel() {
        return dataUsageChannel;
    }

    public final OperatorPasses getActivePassesChannel() {
        return activePassesChannel;
    }

    public final OperatorPasses getAvailablePassesChannel() {
        return availablePassesChannel;
    }

    public final OperatorPasses getPurchasedPassesChannel() {
        return purchasedPassesChannel;
    }

    public final SlotRuleStore getTrafficRoutingChannel() {
        return trafficRoutingChannel;
    }

    public final boolean isReady() {
        return readyNotifier.isMarkedReady();
    }

    public final void addReadyListener(PassReadyListener listener) {
        readyNotifier.addListenerTask(new ReadyCallback(listener));
    }

    public final String getStatusText() {
        return statusText;
    }

    /**
     * Current operator type, passed on to the native layer.
     */
    private Carrier operatorType;

    private PassManager(Context context) {
        appContext = context.getApplicationContext();
        serverTime = ServerTimeManager.getInstance(appContext);
        connectivity = new PopupManager(context);

        Cipher encrypt = BlowfishUtils.createCipher(true);
        Cipher decrypt = BlowfishUtils.createCipher(false);
        // Stored channels are encrypted only when both ciphers are available.
        encryptor = encrypt == null || decrypt == null ? null : encrypt;
        decryptor = encrypt == null || decrypt == null ? null : decrypt;

        // Pending tasks queued on the cache run when its content changes, but only while the
        // manager is active.
        this.serverChannel = new PassCache(appContext, new CacheListener() {
            @Override
            public void onChanged() {
                if (active)
                    pendingQueue.postAll();
            }
        });

        // Loads the five channels off the main thread. A single failure leaves all of them
        // unapplied, yet the manager is still marked ready.
        new LoadChannelsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activePassesChannel, availablePassesChannel,
                trafficRoutingChannel, purchasedPassesChannel, dataUsageChannel);

        // Active passes and traffic routing share one updater and one store adapter.
        Channel[] activeChannels = { activePassesChannel, trafficRoutingChannel };
        activePassesUpdater =
                new ChannelUpdater(context, activeChannels, new PassStoreAdapter(this, activeChannels));

        availablePassesUpdater =
                new ServerChannelUpdater(context, availablePassesChannel, new PassStoreAdapter(this, availablePassesChannel));

        purchasedPassesUpdater =
                new ServerChannelUpdater(context, purchasedPassesChannel, new PassStoreAdapter(this, purchasedPassesChannel));

        // Data usage is the one channel that uses PassChannelCallbacks as its store.
        dataUsageUpdater = new ChannelUpdateRunner(context, dataUsageChannel, new PassChannelCallbacks(this, dataUsageChannel));

        passTracker = new PassTracker();

        CoreSettings.getInstance();
        operatorType = DeviceInfo.setCarrierType(CoreSettings.getOperator());
        // The native layer receives the carrier as its enum ordinal.
        java_c_bridge.setOperatorType(operatorType.ordinal());

        EventBus.register(this);
        PassActivation.refresh();
    }

    /**
     * Starts or stops the pass updaters, listeners and scheduled tasks.
     *
     * @param active whether pass monitoring should run
     */
    public final void setActive(boolean active) {
        // Repeated calls with the same value do nothing, so this method does not register
        // listeners or tasks twice.
        if (this.active != active) {
            this.active = active;

            // Toggles the listeners of the popup manager.
            PopupManager popups = connectivity;
            if (popups.enabled != active) {
                popups.enabled = active;
                // Resolves to this same singleton, since instances come only from getInstance.
                PassManager manager = getInstance(popups.context);
                WebUsageManager usageManager = WebUsageManager.getInstance(popups.context);
                if (active) {
                    // The returned registration tasks are kept in callbacks, which is cleared on
                    // deactivation next to the explicit removals.
                    popups.callbacks.add(manager.activePassesChannel.addListener(popups.refreshCallback));
                    popups.callbacks.add(manager.availablePassesChannel.addListener(popups.refreshCallback));
                    popups.callbacks.add(manager.registerPassListener(popups.appStateListener));
                    ForegroundAppMonitor.getInstance().addListener(popups.webListener, Looper.getMainLooper(), true);
                    popups.rebuildSlots();
                    usageManager.addListener(popups);
                } else {
                    usageManager.removeListener(popups);
                    // Emptied under its own lock, and the checker callback is removed from the
                    // handler, so queued popup checks are dropped on deactivation.
                    synchronized (popups.pendingChecks) {
                        popups.pendingChecks.clear();
                    }
                    popups.handler.removeCallbacks(popups.checker);
                    popups.callbacks.clear();
                    manager.unregisterPassListener(popups.appStateListener);
                    manager.availablePassesChannel.removeListener(popups.refreshCallback);
                    manager.activePassesChannel.removeListener(popups.refreshCallback);
                    ForegroundAppMonitor.getInstance().removeListener(popups.webListener);
                }
            }

            // Start order is listeners and handler tasks, then the updaters, then visibility,
            // whose syncPasses call runs last. Stopping undoes this with visibility first.
            if (active) {
                LocaleUtils.getInstance().dispatcher.addCallback(networkListener);
                appManagerListener.register();

                refreshTask.post();
                trafficTask.post();

                if (activePassesUpdater != null)
                    activePassesUpdater.start();
                if (availablePassesUpdater != null)
                    availablePassesUpdater.start();
                if (purchasedPassesUpdater != null)
                    purchasedPassesUpdater.start();
                if (dataUsageUpdater != null)
                    dataUsageUpdater.start();
                handleVisibility(true);
            } else {
                handleVisibility(false);
                if (activePassesUpdater != null)
                    activePassesUpdater.stop();
                if (availablePassesUpdater != null)
                    availablePassesUpdater.stop();
                if (purchasedPassesUpdater != null)
                    purchasedPassesUpdater.stop();
                if (dataUsageUpdater != null)
                    dataUsageUpdater.stop();

                trafficTask.cancel();
                vpnTask.cancel();
                refreshTask.cancel();

                appManagerListener.unregister();
                LocaleUtils.getInstance().dispatcher.removeCallback(networkListener);
            }
        }
    }

    /**
     * Queues refreshIfOperatorChanged; the post is dropped if monitoring stops before it runs.
     */
    public final void scheduleRefresh() {
        vpnTask.post();
    }

    public final void requestCheckNow() {
        if (activePassesUpdater != null) {
            activePassesUpdater.requestCheckNow();
        }
    }

    /**
     * Asks both the purchased and the active pass updaters for an early check.
     */
    public final void notifyUpdated() {
        if (purchasedPassesUpdater != null) {
            purchasedPassesUpdater.requestCheckAsap();
        }
        if (activePassesUpdater != null) {
            activePassesUpdater.requestCheckAsap();
        }
    }

    /**
     * Returns false only for a positive id that is on the excluded list.
     */
    public final boolean isAppAllowed(int contextUID) {
        // For example, uid 0 or -1 is allowed, any uid is allowed while appIds is null, and 10123
        // is refused only when appIds contains it.
        return contextUID <= 0 || appIds == null || appIds.contains(contextUID) == false;
    }

    /**
     * Registers a listener for pass state changes.
     */
    public final Task registerPassListener(PassChangeListener listener) {
        // The listener is wrapped so that broadcasts of a pass and a state ordinal reach
        // onPassStateChanged. The returned Task is what PopupManager keeps in its callbacks.
        passListeners.addTask(new PassChangeWrapper(listener));
        return new ListenerCall<>(passListeners, listener);
    }

    /**
     * Unregisters a pass change listener.
     */
    public final void unregisterPassListener(PassChangeListener listener) {
        passListeners.removeListener(listener);
    }

    public final ChannelUpdater2 getActivePassesStore() {
        return activePassesUpdater;
    }

    /**
     * Picks the updater by channel name. Names other than the three listed, including activePasses
     * and trafficRouting, fall to activePassesUpdater.
     */
    public final ChannelUpdater2 getUpdater(Channel channel) {
        String name = channel.getName();
        return name.equals("availablePasses") ? availablePassesUpdater
                : name.equals("purchasedPasses") ? purchasedPassesUpdater
                        : name.equals("dataUsage") ? dataUsageUpdater : activePassesUpdater;
    }

    public final CouponUpdater getStateHolder() {
        return couponUpdater;
    }

    /**
     * Recomputes activation and the excluded uids on the main looper.
     */
    public final void updateActivePasses() {
        mainHandler.post();
    }

    /**
     * Broadcasts the pass state changes that an update of the active passes brought.
     */
    static void applyChannelData(PassManager manager, Channel channel, Object data) {
        // Uses the same broadcast rule as PassChannelCallbacks.saveChannelState: only PassChanges
        // for the active passes channel are announced, and activation is refreshed only when some
        // change is active. Example: two changes, one of them active, give two notifications and a
        // refresh; other data or channels do nothing.
        if (data instanceof PassChanges && isActivePassesChannel(channel)) {
            boolean shouldRefreshTraffic = false;
            for (PassChange change : ((PassChanges) data).changes) {
                manager.notifyPassState(change.pass, change.state);
                shouldRefreshTraffic |= change.state.isActive();
            }
            notifyPassesChanged(shouldRefreshTraffic);
        }
    }

    public final PassTracker getPassTracker() {
        return passTracker;
    }

    /**
     * Updates the operator type of the native layer when the operator setting changes.
     */
    public void onEventMainThread(OperatorChangedEvent event) {
        // Unchanged events are ignored, and the native layer is told only when the mapped carrier
        // actually differs.
        if (event.changed) {
            Carrier newOperator = DeviceInfo.setCarrierType(event.operator);
            if (operatorType != newOperator) {
                operatorType = newOperator;
                java_c_bridge.setOperatorType(operatorType.ordinal());
            }
        }
    }

    final PassCache serverChannel;

    private final ChannelUpdater2 activePassesUpdater;
    private final ChannelUpdater2 availablePassesUpdater;
    private final ChannelUpdater2 purchasedPassesUpdater;
    private final ChannelUpdater2 dataUsageUpdater;
    private final PassTracker passTracker;
    private final CouponUpdater couponUpdater = new CouponUpdater();

    /**
     * Starts or stops listening for server time changes.
     */
    private void handleVisibility(boolean visible) {
        // Showing registers for server time updates and syncs at once; hiding also drops the
        // pending expiry alarm.
        if (visible) {
            serverTime.addListener(serverTimeListener);
            syncPasses();
        } else {
            serverTime.removeListener(serverTimeListener);
            serverTime.removeAlarm(serverTimeFallbackListener);
        }
    }

    /**
     * Sends nothing without a listener and an empty array when there are no ids. Otherwise it
     * sends the uids of the ids that ApplicationManager knows, sorted and deduplicated by the
     * TreeSet. Example: ids {10050, 10020, 99999}, with 99999 unknown, give [10020, 10050].
     */
    final void pushAppIds() {
        if (listener != null)
            if (appIds == null || appIds.isEmpty())
                listener.setExcludedUids(new int[0]);
            else {
                Set<Integer> excluded = new TreeSet<>();
                for (Integer uid : appIds) {
                    AppInfo app = ApplicationManager.getInstance().getApp(uid);
                    if (app != null) {
                        excluded.add(app.getUid());
                    }
                }
                listener.setExcludedUids(ArrayUtils.toIntArray(excluded));
            }
    }

    final void refreshChannels() {
        boolean freshLoad = true, freshFetch = true;
        {
            // A channel is downloaded only when it holds passes and is not current. The initial
            // true values are always overwritten here.
            freshLoad = !activePassesChannel.hasNoPasses() && !activePassesChannel.isCurrent();
            freshFetch = !availablePassesChannel.hasNoPasses() && !availablePassesChannel.isCurrent();
        }
        {
            LoadTask downloads = new LoadTask(this);
            // When both channels are stale, one task loads both; when only one is stale, the task
            // loads that one; when neither is stale, the task is never executed.
            if (freshLoad && freshFetch) {
                downloads.execute(activePassesChannel, availablePassesChannel);
            } else {
                {
                    if (freshLoad) {
                        downloads.execute(activePassesChannel);
                    } else if (freshFetch) {
                        downloads.execute(availablePassesChannel);
                    }
                }
            }
        }

        PassCache cache = serverChannel;
        // When the cached content was built for another language, an update with no entries is run
        // on the cache.
        if (!cache.currentKey.equals(OperatorPasses.getLanguage())) {
            cache.runUpdate(new CacheEntry[0]);
        }
    }

    final void updateTrafficRouting() {
        trafficRoutingChannel.updateNetworkConfig(active);
    }

    final void setChannelsActive() {
        activePassesChannel.refresh(active);
        availablePassesChannel.refresh(active);
    }

    /**
     * Requests an immediate update when the VPN server differs from the server of the active passes or the traffic routing channel.
     */
    final void refreshIfOperatorChanged() {
        // Compares the current VPN cluster's name with the server stored in each of the two
        // channels. A mismatch in either, including null on one side only, triggers an immediate
        // check.
        if (activePassesUpdater != null) {
            String server = VpnSettings.getInstance().cluster.getCurrent().getName();
            if (!StringUtils.equalsNullSafe(server, activePassesChannel.getServer())
                    || !StringUtils.equalsNullSafe(server, trafficRoutingChannel.getServer())) {
                activePassesUpdater.requestCheckNow();
            }
        }
    }

    /**
     * Updates the active pass states, notifies listeners of changes and schedules the next checks.
     */
    final void syncPasses() {
        // First step: advance the state of each active pass and broadcast every change.
        List<Pass> activePasses = activePassesChannel.getPasses();
        if (activePasses != null) {
            boolean passStateChanged = false;

            for (Pass pass : activePasses) {
                boolean updated = pass.updateState();
                if (updated) {
                    notifyPassState(pass, pass.getState());
                }
                // Becomes true once any pass that changed is now active, and stays true through
                // the remaining passes.
                passStateChanged |= updated && !passStateChanged && pass.getState().isActive();
            }

            // An active change resets web usage, refreshes activation and asks the active passes
            // updater for an early check.
            if (passStateChanged) {
                notifyPassesChanged(true);
                if (activePassesUpdater != null) {
                    activePassesUpdater.requestCheckAsap();
                }
            }
        }

        // The alarm is cleared before alarms are added again, so only the current passes' times
        // stay scheduled. Passes with an expiring-soon time of zero or less get no alarm.
        serverTime.removeAlarm(serverTimeFallbackListener);

        List<Pass> passes = activePassesChannel.getPasses();
        if (passes != null)
            for (Pass pass : passes) {
                long expiringSoonTime = pass.getExpiringSoonTime();
                if (expiringSoonTime > 0)
                    serverTime.addAlarm(expiringSoonTime, serverTimeFallbackListener);
            }
    }

    final void notifyPassState(Pass pass, PassState state) {
        // The state travels as its ordinal int and is turned back into a PassState by
        // PassChangeWrapper.
        passListeners.broadcast(pass, state.ordinal());
    }

    /**
     * The web usage store is reset even when no change was active; only activation depends on the
     * flag.
     */
    static void notifyPassesChanged(boolean shouldRefreshTraffic) {
        if (shouldRefreshTraffic) {
            PassActivation.refresh();
        }

        WebUsageManager webUsageManager = WebUsageManager.getDefaultInstance();
        if (webUsageManager != null) {
            webUsageManager.resetStore();
        }
    }

    static boolean isActivePassesChannel(Channel channel) {
        return channel.getName().equals("activePasses");
    }

    /**
     * Reads the file named after the channel and returns null when the file is missing or
     * unreadable, or when it yields no value. The stream layers reverse those of saveChannelState:
     * Base64 decoding first, then decryption, then UTF-8 JSON.
     */
    final ChannelEntry loadChannelState(Channel channel) {
        ChannelEntry channelEntry = null;
        File channelFile = appContext.getFileStreamPath(channel.getName());
        if (channelFile.exists()) {
            InputStream fin = null;
            InputStream in = null;
            InputStreamReader r = null;
            JsonReader reader = null;
            try {
                fin = new FileInputStream(channelFile);
                in = new BufferedInputStream(fin);
                in = new Base64InputStream(in, Base64.NO_WRAP);
                if (decryptor != null)
                    in = new CipherInputStream(in, decryptor);
                // Nulling each inner stream once it is wrapped leaves closing to the outermost
                // reader, so the finally block does not close the chain twice.
                r = new InputStreamReader(in, "UTF-8");
                in = null;

                reader = new JsonReader(r);
                r = null;

                String channelServer = null, channelHash = null;
                Object value = null;

                reader.beginArray();
                // Array elements map by position: 0 is the server, 1 is the value parsed with that
                // server, and 2 is the hash.
                for (int i = 0; reader.hasNext(); ++i)
                    if (i == 0)
                        channelServer = channel.parseServer(reader);
                    else if (i == 1)
                        value = channel.parse(reader, channelServer);
                    else if (i == 2)
                        channelHash = channel.parseHash(reader);
                reader.endArray();

                // An entry without a value is rejected, and finally still closes the streams.
                if (value == null)
                    return null;

                channelEntry = new ChannelEntry(channelHash, channelServer, value);
            } catch (Throwable error) {
                channel.getName();
            } finally {
                StreamUtils.closeQuietly(reader);
                StreamUtils.closeQuietly(r);
                StreamUtils.closeQuietly(in);

                StreamUtils.closeQuietly(fin);
            }
        }
        return channelEntry;
    }

    /**
     * Writes [{"server":s}, value, {"hash":h}] to a private file named after the channel,
     * replacing any old content. The value is inserted as raw text, so it must already be JSON. A
     * null server or hash is written as an empty string. Example: server "eu1" and hash "ab" give
     * [{"server":"eu1"},…,{"hash":"ab"}]. Returns false if any step throws.
     */
    final boolean saveChannelState(Channel channel, String value, String hash, String server) {
        String channelName = channel.getName();
        boolean saved = true;

        OutputStream out = null;
        OutputStreamWriter writer = null;

        try {
            out = appContext.openFileOutput(channelName, Context.MODE_PRIVATE);

            // Encryption sits inside Base64, so the file holds Base64 text of the encrypted UTF-8
            // JSON.
            out = new Base64OutputStream(out, Base64.NO_WRAP);
            if (encryptor != null)
                out = new CipherOutputStream(out, encryptor);
            writer = new OutputStreamWriter(out, "UTF-8");
            out = null;

            writer.write("[");

            JSONObject json = new JSONObject();
            json.put("server", StringUtils.nullToEmpty(server));
            writer.write(json.toString());
            writer.write(",");

            writer.write(value);
            writer.write(",");

            JSONObject json1 = new JSONObject();
            json1.put("hash", StringUtils.nullToEmpty(hash));
            writer.write(json1.toString());

            writer.write("]");
            // Closed inside try so that errors while flushing the final cipher and Base64 blocks
            // set saved to false. Nulling the writer then skips the close in finally.
            writer.close();
            writer = null;

        } catch (Throwable error) {
            saved = false;
        } finally {
            StreamUtils.closeQuietly(writer);
            StreamUtils.closeQuietly(out);
        }
        return saved;
    }

}
