/*
 * Keeps the activation entries in progress by pass id, stores the pass ids whose activation failed
 * in the recentlyFailedPassActivations setting, and decides when to run a server activation again.
 * activate checks connectivity and the last status set through setStatus. It then either starts a
 * new ServerActivation, cancelling any fetch still running, or schedules an alarm. The alarm
 * broadcast and the connectivity listener both call activate again. recordFailure raises the
 * linear backoff used for the alarm time and for the retry checks.
 */
package com.opera.max.core.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.AppSettings;
import com.opera.max.core.util.StringUtils;
import com.opera.max.core.web.ConnectivityReceiver;
import com.opera.max.core.web.NetworkListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class ActivationManager {
    private final AlarmManager alarmManager;
    /**
     * True while an alarm with alarmIntent is scheduled. cancelAlarm and scheduleAlarm use it to
     * skip redundant calls, and the broadcast clears it when the alarm fires.
     */
    boolean alarmSet;
    private PendingIntent alarmIntent;
    private final IntentFilter intentFilter;
    private final Map<String, ActivationEntry> entries = new HashMap<String, ActivationEntry>();
    /**
     * Pass ids of failed activations, mirrored in AppSettings as a comma-separated string and
     * loaded lazily by loadPersistedKeys.
     */
    private final Set<String> pendingKeys = new HashSet<String>();
    private boolean persistedLoaded;
    /**
     * Counts consecutive failures until reset clears it; each failure adds 5000 ms to the retry
     * delay.
     */
    private int failureCount = 0;
    ResultStatus status;
    /**
     * SystemClock.elapsedRealtime at the last setStatus call, the base for every retry delay.
     */
    private long statusTime;
    long lastNetworkChangeTime;
    boolean connected = false;
    private final NetworkListener networkListener = new NetworkListener() {
        @Override
        public final void onNetworkChanged(NetworkInfo networkInfo) {
            boolean retryPending = true;
            lastNetworkChangeTime = SystemClock.elapsedRealtime();
            boolean nowConnected = networkInfo != null && networkInfo.isConnected();
            // No retry is pending when no attempt has been made yet or the last one succeeded.
            if (status == null || status.isOk()) {
                retryPending = false;
            }
            // Retry a failed activation when the network comes back up
            if (!connected && nowConnected && retryPending) {
                activate();
            }
            connected = nowConnected;
        }
    };
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The alarm has fired and is no longer pending, so the flag is cleared before activate
            // may schedule another.
            alarmSet = false;
            activate();
        }
    };
    private ServerActivation serverActivation;

    ActivationManager() {
        Context context = ApplicationEnvironment.getAppContext();
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm PendingIntent broadcasts this same action, so a fired alarm reaches
        // networkReceiver and calls activate.
        this.intentFilter = new IntentFilter("com.drarino.pass.activation");
        this.alarmIntent = createAlarmIntent();
        context.registerReceiver(this.networkReceiver, this.intentFilter);
        ConnectivityReceiver.getInstance().addListener(this.networkListener);
    }

    private long getServerRetryDelay() {
        // Linear backoff: three failures give 15000 ms, and zero failures give no delay.
        return this.failureCount * 5000L;
    }

    private long getDefaultRetryDelay() {
        return this.failureCount * 5000L;
    }

    public final boolean hasEntry(String passId) {
        return this.entries.containsKey(passId);
    }

    public final void setEntryState(String passId, ActivationState state) {
        ActivationEntry entry = this.entries.get(passId);
        assert entry != null;
        if (entry != null) {
            entry.setState(state);
        }
    }

    public final void addEntry(String passId, PassCallback callback) {
        if (!hasEntry(passId)) {
            this.entries.put(passId, new ActivationEntry(passId, callback));
        }
    }

    public final void completeEntry(String passId, ActivationResult result) {
        ActivationEntry entry = this.entries.get(passId);
        assert entry != null;
        if (entry != null) {
            // A failed result is added to the persisted set only once, and only after that set has
            // been loaded from settings. The entry is then notified and dropped whatever the
            // outcome.
            if (!result.status.isOk() && loadPersistedKeys() && !this.pendingKeys.contains(passId)) {
                this.pendingKeys.add(passId);
                AppSettings.getInstance().recentlyFailedPassActivations.set(
                        TextUtils.join(",", this.pendingKeys));
            }
            entry.notifyListeners(result);
            this.entries.remove(passId);
        }
    }

    private boolean hasElapsedSince(long timeout) {
        // Compares against statusTime on the elapsed-realtime clock, so changes to the wall clock
        // do not affect it.
        return SystemClock.elapsedRealtime() >= this.statusTime + timeout;
    }

    /**
     * Without a connection it never activates, and with no status yet or OK it activates at once.
     * SERVER_ERROR waits for the backoff: two failures with statusTime 100000 allow activation
     * from 110000. CANCEL waits 30 minutes.
     */
    final void activate() {
        NetworkInfo ni = ConnectivityReceiver.getInstance().getCurrentNetworkInfo();
        boolean activating;
        if (!(ni != null && ni.isConnected())) {
            activating = false;
        } else if (this.status == null) {
            activating = true;
        } else {
            switch (this.status) {
                case OK:
                    activating = true;
                    break;
                case SERVER_ERROR:
                    activating = hasElapsedSince(getServerRetryDelay());
                    break;
                case CANCEL:
                    activating = hasElapsedSince(DateUtils.MINUTE_IN_MILLIS * 30);
                    break;
                // For NETWORK_ERROR and TIMEOUT, a network change after the last status allows an
                // immediate retry.
                default:
                    // Without a network change since the last attempt, wait for the retry delay
                    if (this.statusTime > this.lastNetworkChangeTime
                            && !hasElapsedSince(getDefaultRetryDelay())) {
                        activating = false;
                    } else {
                        activating = true;
                    }
                    break;
            }
        }
        if (activating) {
            cancelAlarm();
            // A fetch still running is cancelled, so only the new ServerActivation is fetching.
            if (this.serverActivation != null && this.serverActivation.isFetching()) {
                this.serverActivation.cancelFetch();
            }
            this.serverActivation = new ServerActivation();
            this.serverActivation.addEntry(null, null);
            return;
        }
        // With no status, the network listener would see nothing to retry; marking NETWORK_ERROR
        // makes a later reconnect call activate.
        if (this.status == null) {
            this.status = ResultStatus.NETWORK_ERROR;
        }
        scheduleAlarm();
    }

    final void setStatus(ResultStatus status) {
        this.status = status;
        this.statusTime = SystemClock.elapsedRealtime();
    }

    final void recordFailure() {
        // If no alarm is pending, the one scheduled here uses the raised count.
        this.failureCount++;
        scheduleAlarm();
    }

    /**
     * Resets the delay to zero and cancels both the alarm and the PendingIntent itself. A fresh
     * PendingIntent takes its place, so a later retry alarm is still delivered.
     */
    final void reset() {
        this.failureCount = 0;
        cancelAlarm();
        this.alarmIntent.cancel();
        this.alarmIntent = createAlarmIntent();
    }

    private static PendingIntent createAlarmIntent() {
        return PendingIntent.getBroadcast(ApplicationEnvironment.getAppContext(), 0, new Intent("com.drarino.pass.activation"), 0);
    }

    private void cancelAlarm() {
        if (this.alarmSet) {
            this.alarmManager.cancel(this.alarmIntent);
            this.alarmSet = false;
        }
    }

    /**
     * An alarm is wanted only while connected and while the status is not OK. When that already
     * matches alarmSet nothing changes, so a pending alarm keeps its original time.
     */
    private void scheduleAlarm() {
        NetworkInfo ni = ConnectivityReceiver.getInstance().getCurrentNetworkInfo();
        boolean any = false;
        if (ni != null && ni.isConnected() && this.status != ResultStatus.OK) {
            any = true;
        }
        if (any != this.alarmSet) {
            if (any) {
                long triggerAtTime;
                switch (this.status) {
                    case SERVER_ERROR:
                        // For example, statusTime 200000 with one failure triggers at 205000 on
                        // the ELAPSED_REALTIME clock, which matches statusTime and does not wake
                        // the device.
                        triggerAtTime = this.statusTime + getServerRetryDelay();
                        break;
                    default:
                        triggerAtTime = this.statusTime + getDefaultRetryDelay();
                        break;
                }
                if (!this.alarmSet) {
                    this.alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                            triggerAtTime,
                            this.alarmIntent);
                    this.alarmSet = true;
                    return;
                }
                return;
            }
            // Not connected, or the status is OK, so any pending alarm is dropped.
            cancelAlarm();
        }
    }

    public final void setEntryMessage(String key, String message) {
        ActivationEntry entry = this.entries.get(key);
        assert entry != null;
        if (entry != null) {
            entry.setMessage(message);
        }
    }

    public final void removeEntry(String key) {
        this.entries.remove(key);
    }

    /**
     * Returns false when no entry exists for the key, or when the callback is null or already
     * registered.
     */
    public final boolean addListenerIfPending(String key, PassCallback callback) {
        ActivationEntry entry = this.entries.get(key);
        return entry != null && entry.addListener(callback);
    }

    /**
     * Checks the persisted set of failed ids, not the entries in progress.
     */
    public final boolean isPending(String key) {
        return loadPersistedKeys() && this.pendingKeys.contains(key);
    }

    public final void clearEntries() {
        this.entries.clear();
    }

    public final void onAppListUpdated(PassManager manager) {
        if (loadPersistedKeys()) {
            // Ids of passes that are now active leave the failed set. The setting is rewritten
            // only if removeAll changed it.
            if (!this.pendingKeys.isEmpty() && this.pendingKeys.removeAll(manager.getActivePassesChannel().getPassesById().keySet())) {
                AppSettings.getInstance().recentlyFailedPassActivations.set(TextUtils.join(",", this.pendingKeys));
            }
        }
        if (!this.entries.isEmpty()) {
            // Each entry whose pass is now active is completed as OK, carrying its stored message.
            for (Pass pass : manager.getActivePassesChannel().getPasses()) {
                if (this.entries.containsKey(pass.passId)) {
                    completeEntry(pass.passId, new ActivationResult(ResultStatus.OK, this.entries.get(pass.passId) == null
                            ? null
                            : this.entries.get(pass.passId).getMessage()));
                }
            }
        }
    }

    public final void pruneCachedApps(PassManager manager) {
        if (loadPersistedKeys()) {
            // Keeps only the failed ids that still name an available pass, rewriting the setting
            // only when the set changed.
            if (!this.pendingKeys.isEmpty() && this.pendingKeys.retainAll(manager.getAvailablePassesChannel().getPassesById().keySet())) {
                AppSettings.getInstance().recentlyFailedPassActivations.set(
                        TextUtils.join(",", this.pendingKeys));
            }
        }
    }

    /**
     * Loads the setting once. It returns false while AppSettings is unavailable, and then callers
     * skip every read and write of the failed set.
     */
    private boolean loadPersistedKeys() {
        if (!this.persistedLoaded) {
            AppSettings settings = AppSettings.getInstance();
            assert settings != null;
            if (settings != null) {
                String keys = settings.recentlyFailedPassActivations.get();
                if (!StringUtils.isEmpty(keys)) {
                    this.pendingKeys.addAll(StringUtils.split(keys, ',', false));
                }
                this.persistedLoaded = true;
            }
        }
        return this.persistedLoaded;
    }
}
