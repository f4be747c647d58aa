/*
 * Schedules and runs channel update checks. start registers an alarm receiver and a network
 * listener, then calls checkForUpdate. checkForUpdate uses the last status, the priority and the
 * elapsed times to decide whether to run a subclass-created AsyncTask now or set an alarm for
 * later. The task reports back through onUpdateResult, which records the time and status, resets
 * the backoffs and priority, saves changed channels to the ChannelStore and broadcasts the result
 * to listeners. Alarm broadcasts, network changes and posted ASAP/NOW requests all re-enter
 * checkForUpdate, and at most one task runs at a time, tracked in task.
 */
package com.opera.max.core.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import com.opera.max.core.util.HandlerTask;
import com.opera.max.core.util.OperaHttpClient;
import com.opera.max.core.web.ConnectivityReceiver;

import java.util.HashSet;
import java.util.Set;

/**
 * 通道更新服务抽象基类，定制通道更新任务和其他参数的实现
 *
 */
public abstract class ChannelUpdater2 {
    /**
     * True when assertions are off for this class; the assertion checks below only run when
     * assertions are enabled.
     */
    private static final boolean ASSERTIONS_DISABLED = !ChannelUpdater2.class.desiredAssertionStatus();
    /**
     * 60000 ms, the starting and reset value of retryDelay.
     */
    private static final long DEFAULT_CHANNEL_RETRY_PERIOD = 0xea60L;
    /**
     * 10800000 ms, three hours between checks after a successful result.
     */
    private static final long DEFAULT_CHANNEL_UPDATER_PERIOD = 10800000L;
    public final Channel[] channels;
    /**
     * Delivers each broadcast UpdateResult2 to the listeners added through addListener, each
     * wrapped in a ResultNotifier.
     */
    private final ListenerDispatcher dispatcher = new ListenerDispatcher(this);
    public final ChannelStore store;
    /**
     * Non-null while a task runs, which blocks starting another; UpdateTask clears it before
     * reporting, and stop clears it on cancel.
     */
    protected AsyncTask<Void, Void, UpdateResult2> task;
    /**
     * Backoff for server-error statuses: doubled each time an alarm is scheduled for them, reset
     * to 60000 on any success.
     */
    private long retryDelay = 0xea60L;
    /**
     * Backoff for the remaining failure statuses: starts at 2000 ms, doubled on each alarm
     * scheduling, reset on success.
     */
    private long updaterDelay = 2000L;
    /**
     * Raised by ASAP/NOW requests and set back to DEFAULT in onUpdateResult.
     */
    protected final PriorityState priority = new PriorityState();
    private final HandlerTask asapHandler = new AsapHandler(this, Looper.getMainLooper());
    final HandlerTask nowHandler = new NowHandler(this, Looper.getMainLooper());
    private final NetworkListener networkListener = new NetworkListener(this);
    private final BroadcastReceiver receiver = new UpdateReceiver(this);
    /**
     * Only ever assigned true in the constructor, so the alarm and receiver branches below always
     * run.
     */
    private final boolean scheduled;
    private boolean started;
    private ConnectivityReceiver connectivity;
    private NetworkInfo networkInfo;
    private AlarmManager alarmManager;
    private Context context;
    private PendingIntent alarmIntent;
    /**
     * elapsedRealtime of the last reported result, zero before the first one.
     */
    private long lastCheckTime;
    /**
     * Null until the first result; while null, checkForUpdate skips all status gating and
     * scheduleAlarm sets no alarm.
     */
    private UpdateStatus lastStatus;
    /**
     * elapsedRealtime of the last network change recorded by checkNetworkChanged, or of the last
     * start.
     */
    private long lastNetworkChangeTime;
    private IntentFilter intentFilter;
    private String intentAction;
    /**
     * True while an alarm is pending; UpdateReceiver clears it when the alarm fires so that
     * scheduleAlarm can set the next one.
     */
    boolean alarmSet;

    public ChannelUpdater2(Context context, Channel channel, ChannelStore channelStore) {
        this(context, new Channel[]{channel}, channelStore);
    }

    public ChannelUpdater2(Context context, Channel[] channels, ChannelStore channelStore) {
        // When assertions are enabled, at least one channel is required.
        if (!ASSERTIONS_DISABLED) {
            if (channels == null || channels.length <= 0) {
                throw new AssertionError();
            }
        }
        this.channels = channels;
        store = channelStore;
        scheduled = true;
        this.context = context.getApplicationContext();
        connectivity = ConnectivityReceiver.getInstance();
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        // The action is the prefix plus each channel name, so channels a and b give the prefix
        // followed by .a.b; an updater's alarm therefore only matches a receiver registered for
        // the same channel set.
        StringBuilder stringBuilder = new StringBuilder("com.opera.max.channel.updater");
        for (Channel channel : channels) {
            stringBuilder.append(".").append(channel.getName());
        }
        intentAction = stringBuilder.toString();
        intentFilter = new IntentFilter(stringBuilder.toString());
    }

    protected abstract AsyncTask<Void, Void, UpdateResult2> createTask();

    public final boolean isRunning() {
        return task != null;
    }

    public final void start() {
        if (!started) {
            started = true;
            if (scheduled) {
                // Cancels any alarm already set with an equal PendingIntent before the receiver
                // starts listening for it.
                alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(intentAction), 0);
                alarmManager.cancel(alarmIntent);
                context.registerReceiver(receiver, intentFilter);
            }
            connectivity.addListener(networkListener);
            // Even when no change is seen, lastNetworkChangeTime is set to now, so
            // hasCheckedSinceNetworkChange stays false until the first result after start.
            if (!checkNetworkChanged()) {
                lastNetworkChangeTime = SystemClock.elapsedRealtime();
            }
            checkForUpdate();
        }
    }

    public final void stop() {
        if (started) {
            started = false;
            if (scheduled) {
                // Undoes start: receiver, alarm and PendingIntent, network listener, pending posts
                // and the running task; start creates a new PendingIntent.
                context.unregisterReceiver(receiver);
                cancelAlarm();
                alarmIntent.cancel();
                alarmIntent = null;
            }
            connectivity.removeListener(networkListener);
            asapHandler.cancel();
            nowHandler.cancel();
            if (task != null) {
                // A cancelled AsyncTask gets onCancelled instead of onPostExecute, and task is
                // null anyway, so no result from it is reported.
                task.cancel(true);
                task = null;
            }
        }
    }

    /**
     * Posts to the main looper; the check runs later with the priority at least ASAP.
     */
    public final void requestCheckAsap() {
        asapHandler.post();
    }

    public final void requestCheckNow() {
        nowHandler.post();
    }

    public final void addListener(UpdateListener2 listener) {
        dispatcher.addTask(new ResultNotifier(this, listener));
    }

    /**
     * Does nothing unless started. It runs a task when connected and the first check, NOW, or the
     * gate for the last status allows it; otherwise it schedules an alarm and broadcasts
     * ERROR_NETWORK or ERROR_UPDATE_LATER.
     */
    final void checkForUpdate() {
        boolean flag = true;
        if (started) {
            NetworkInfo info = connectivity.getCurrentNetworkInfo();
            if (info == null || !info.isConnected()) {
                flag = false;
            } else if (scheduled && lastStatus != null && !priority.isAtLeast(UpdatePriority.NOW)) {
                switch (lastStatus) {
                    case SUCCESS_CHANGED:
                    case SUCCESS_UP_TO_DATE:
                        // After a success, ASAP runs at once; otherwise it waits three hours from
                        // the last result.
                        if (priority.isAtLeast(UpdatePriority.ASAP) || isIntervalElapsed(DEFAULT_CHANNEL_UPDATER_PERIOD)) {
                            flag = true;
                        } else {
                            flag = false;
                        }
                        break;

                    case ERROR_SERVER:
                    case ERROR_SERVER_RESPONSE_FORMAT:
                    case ERROR_SERVER_PENDING_ORDER:
                        // Server errors and pending orders wait retryDelay from the last result,
                        // and ASAP does not shorten this wait.
                        if (isIntervalElapsed(retryDelay)) {
                            flag = true;
                        } else {
                            flag = false;
                        }
                        break;

                    case ERROR_SERVER_GEO_IP:
                        // A geo-IP error is retried once per recorded network change or start;
                        // scheduleAlarm sets no alarm for it, so otherwise only NOW runs another
                        // check.
                        if (hasCheckedSinceNetworkChange()) {
                            flag = false;
                        } else {
                            flag = true;
                        }
                        break;

                    default:
                        // Other statuses, such as ERROR_NETWORK, run after a network change or
                        // once updaterDelay has passed.
                        if (!hasCheckedSinceNetworkChange() || isIntervalElapsed(updaterDelay)) {
                            flag = true;
                        } else {
                            flag = false;
                        }
                        break;
                }
            }
            if (flag) {
                if (scheduled) {
                    cancelAlarm();
                }
                // A task already in flight absorbs this request, and its result is the one
                // reported.
                if (task == null) {
                    task = createTask();
                    task.executeOnExecutor(OperaHttpClient.executor());
                }
            } else {
                if (scheduled) {
                    // The alarm brings a later check, and the broadcast tells listeners why
                    // nothing ran now.
                    scheduleAlarm();
                }

                // Uses the receiver's own connectivity flag, not the NetworkInfo read above.
                if (!ConnectivityReceiver.getInstance().isConnected()) {
                    dispatcher.broadcast(new UpdateResult2(UpdateStatus.ERROR_NETWORK, "There is no active network"), 0);
                } else {
                    dispatcher.broadcast(new UpdateResult2(UpdateStatus.ERROR_UPDATE_LATER, "Wait for next check point"), 0);
                }
            }
            return;
        }
    }

    /**
     * Sets an alarm only when connected, when the last status is known and is not
     * ERROR_SERVER_GEO_IP, and when none is pending; it cancels a pending alarm when those
     * conditions fail. Each new alarm for an error doubles its backoff first, so after one
     * ERROR_SERVER the alarm is set at lastCheckTime + 120000.
     */
    private void scheduleAlarm() {
        boolean flag = true;
        NetworkInfo info = connectivity.getCurrentNetworkInfo();
        flag = info != null && info.isConnected() && lastStatus != null && lastStatus != UpdateStatus.ERROR_SERVER_GEO_IP && flag;
        if (flag != alarmSet) {
            if (flag) {
                long nextCheckTime;
                switch (lastStatus) {
                    case SUCCESS_CHANGED:
                    case SUCCESS_UP_TO_DATE:
                        nextCheckTime = lastCheckTime + DEFAULT_CHANNEL_UPDATER_PERIOD;
                        break;

                    case ERROR_SERVER:
                    case ERROR_SERVER_RESPONSE_FORMAT:
                        nextCheckTime = lastCheckTime;
                        // From 60000, retryDelay goes 120000, 240000, 480000, 960000, and is then
                        // held at 900000 once it has reached or passed that value.
                        if (retryDelay >= 0xdbba0L) {
                            retryDelay = 0xdbba0L;
                        } else {
                            retryDelay = retryDelay << 1;
                        }
                        nextCheckTime += retryDelay;
                        break;

                    // ERROR_SERVER_PENDING_ORDER lands here, so its alarm uses updaterDelay while
                    // checkForUpdate gates it on retryDelay.
                    default:
                        nextCheckTime = lastCheckTime;
                        // updaterDelay doubles the same way from 2000 ms (4000, 8000, ...) and is
                        // held at 900000 once it reaches or passes that value.
                        if (updaterDelay >= 0xdbba0L) {
                            updaterDelay = 0xdbba0L;
                        } else {
                            updaterDelay = updaterDelay << 1;
                        }
                        nextCheckTime += updaterDelay;
                        break;
                }

                alarmSet = true;

                // The trigger time is in the elapsedRealtime clock, like lastCheckTime; when it
                // fires, intentAction is broadcast to UpdateReceiver.
                alarmManager.set(3, nextCheckTime, alarmIntent);
            } else {
                cancelAlarm();
            }
        }
    }

    /**
     * Called when a task finishes, and ignored after stop; desc is passed to the store as the
     * server of each saved channel.
     */
    protected final void onUpdateResult(UpdateResult2 updateResult2, String desc) {
        if (started) {
            lastStatus = updateResult2.status;
            lastCheckTime = SystemClock.elapsedRealtime();
            // Any success resets both backoffs to their starting values.
            if (updateResult2.status.isSuccess()) {
                updaterDelay = 2000L;
                retryDelay = DEFAULT_CHANNEL_RETRY_PERIOD;
            }
            // NOW is cleared after any result; ASAP stays raised until a successful result.
            if (priority.isAtLeast(UpdatePriority.NOW) || (priority.isAtLeast(UpdatePriority.ASAP) && updateResult2.status.isSuccess())) {
                priority.priority = UpdatePriority.DEFAULT;
            }
            if (scheduled) {
                // Cancelling first forces a new alarm based on the new lastCheckTime, because
                // scheduleAlarm does nothing while an alarm is already set.
                cancelAlarm();
                scheduleAlarm();
            }
            if (updateResult2.status.isChanged()) {
                if (!ASSERTIONS_DISABLED) {
                    if (updateResult2.channels == null) {

                        throw new AssertionError();
                    }
                }

                Set<Channel> set = new HashSet<Channel>(updateResult2.channels.length);
                for (ChannelUpdate update : updateResult2.channels) {
                    // Unchanged channels keep a null hash, so only the changed ones are saved and
                    // reported to notifyChannelsUpdated.
                    if (update.hash != null) {
                        store.saveChannelState(update.channel, update.data, update.hash, desc);
                        set.add(update.channel);
                    }
                }

                if (!ASSERTIONS_DISABLED) {
                    if (set.isEmpty()) {
                        throw new AssertionError();
                    }
                }
                store.notifyChannelsUpdated(set);
            }
            // Listeners hear every result that reaches here, after the store has been updated.
            dispatcher.broadcast(updateResult2, 0);
        }
    }

    private void cancelAlarm() {
        if (alarmSet) {
            alarmSet = false;
            alarmManager.cancel(alarmIntent);
        }
    }

    /**
     * Counts a change when the network goes from known to null, or when a connected network
     * appears and either none was stored or its type differs from the stored one; a non-null but
     * disconnected network changes nothing. On a change it stores the network and stamps
     * lastNetworkChangeTime.
     */
    final boolean checkNetworkChanged() {
        NetworkInfo networkInfo = connectivity.getCurrentNetworkInfo();
        if (networkInfo == null) {
            if (this.networkInfo != null) {
                this.networkInfo = networkInfo;
                lastNetworkChangeTime = SystemClock.elapsedRealtime();
                return true;
            }
        } else if (networkInfo.isConnected() && (this.networkInfo == null || this.networkInfo.getType()
                != networkInfo.getType())) {
            this.networkInfo = networkInfo;
            lastNetworkChangeTime = SystemClock.elapsedRealtime();
            return true;
        }
        return false;
    }

    private boolean isIntervalElapsed(long l) {
        // True once l ms have passed since the last result.
        return SystemClock.elapsedRealtime() >= lastCheckTime + l;
    }

    private boolean hasCheckedSinceNetworkChange() {
        // True when a result arrived after the last recorded network change.
        return lastCheckTime > lastNetworkChangeTime;
    }

}
