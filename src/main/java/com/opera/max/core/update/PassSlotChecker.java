/*
 * Runs reachability checks against each routing slot's server and reports the results. The
 * singleton listens for connectivity changes and for slot-list changes, and both lead to runCheck.
 * runCheck gives copies of the current SlotCheck list to a NetworkDiagnosisTask, and pendingCheck
 * allows only one task at a time. onCheckFinished stores the results and, while any slot is not in
 * state 1, schedules an alarm retry with a growing delay. It then sends id/state pairs to the
 * attached VpnControl and may post a SlotStateEvent on the event bus.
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

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.interop.vpn.VpnControl;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.web.ConnectivityReceiver;
import com.opera.max.core.web.NetworkListener;

import java.util.ArrayList;
import java.util.List;

public class PassSlotChecker implements ChangeListener, NetworkListener {
    private static final String PASS_SLOT_CHECK_INTENT = "com.drarino.pass.slot.check";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile PassSlotChecker instance;
    private final IntentFilter intentFilter;
    final AlarmManager alarmManager;
    final PendingIntent alarmIntent;
    private VpnControl listener;
    /**
     * Live list of per-slot checks; onChanged rebuilds it in place and onCheckFinished replaces it
     * with the task's results.
     */
    List<SlotCheck> slotChecks = new ArrayList<SlotCheck>();
    /**
     * Last value of computeState: 1 when all slots pass, 0 when a slot is in state 0, -1 for any
     * other failure.
     */
    int overallState = 1;
    private int lastStatus = -3;
    /**
     * True while a retry alarm is pending; the receiver clears it when the alarm fires, and
     * onCheckFinished clears it before rescheduling.
     */
    boolean alarmScheduled;
    /**
     * Non-null while a diagnosis task runs; runCheck starts no new task until onCheckFinished or
     * onChanged sets it back to null.
     */
    NetworkDiagnosisTask pendingCheck;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Cleared first so that onCheckFinished for this check can schedule the next retry.
            alarmScheduled = false;
            requestCheck();
        }
    };
    /**
     * Delay in ms; it is doubled before each scheduling, so the first retry waits 10000, not 5000.
     */
    long retryDelay = 5000;
    /**
     * Count of consecutive finished checks whose overall state is 0; it stays 0 for every other
     * state.
     */
    long stableCount = 0;

    /**
     * Needs the application context; registers for network changes and for slot changes on the
     * routing channel, then registers the receiver that the retry alarm broadcast reaches.
     */
    private PassSlotChecker() {
        Context context = ApplicationEnvironment.getAppContext();

        // Register listener
        ConnectivityReceiver.getInstance().addListener(this);
        PassManager.getInstance(context).getTrafficRoutingChannel().addListener(this);

        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        intentFilter = new IntentFilter(PASS_SLOT_CHECK_INTENT);
        alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(PASS_SLOT_CHECK_INTENT), 0);
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * The second null check inside the class lock stops two threads from both constructing the
     * singleton.
     */
    public static PassSlotChecker getInstance() {
        if (instance == null) {
            synchronized(PassSlotChecker.class) {
                if (instance == null) {
                    instance = new PassSlotChecker();
                }
            }
        }
        return instance;
    }

    /**
     * Called with the task's result list, which becomes the live list; the backoff resets only
     * when every slot, slot 0 included, is in state 1.
     */
    void onCheckFinished(List<SlotCheck> results) {
        pendingCheck = null;
        slotChecks = results;
        boolean allPassed = true;
        for (SlotCheck slotCheck : slotChecks) {
            if (slotCheck.state != 1) {
                allPassed = false;
                break;
            }
        }
        if (!allPassed) {
            if (alarmScheduled) {
                alarmManager.cancel(alarmIntent);
                alarmScheduled = false;
            }
            // Retry with a doubling delay, capped at three hours
            retryDelay = Math.min(2L * retryDelay, 10800000L);
            // ELAPSED_REALTIME does not wake the device; the alarm's broadcast reaches the
            // receiver, which starts the next check.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + retryDelay, alarmIntent);
            alarmScheduled = true;
        } else {
            retryDelay = 5000;
        }
        notifyListener();
        // A change of state sets stableCount to 1 when the new state is 0 and to 0 otherwise; a
        // repeated 0 result increments it.
        int state = computeState();
        if (state != overallState) {
            overallState = state;
            if (overallState == 0) {
                stableCount = 1;
            } else {
                stableCount = 0;
            }
        } else if (overallState == 0) {
            stableCount += 1;
        }
        // Posts online=false after every check whose overall state is 1, and online=true once, on
        // the sixth consecutive state-0 result; state -1 and other state-0 counts post nothing.
        if (overallState != -1 && (overallState == 0 && stableCount == 6 || stableCount == 0)) {
            EventBus.post(new SlotStateEvent(overallState == 0));
        }
    }

    /**
     * Skips slot 0; the first other slot not in state 1 decides the result, so states [1, -1, 0]
     * give -1. Returns 1 when no other slot fails.
     */
    public final int computeState() {
        for (SlotCheck slotCheck : this.slotChecks) {
            if (slotCheck.slotId == 0)
                continue;  // Skip DEFAULT
            switch (slotCheck.state) {
                case 1:
                    break;
                case 0:
                    return 0;
                default:
                    return -1;
            }
        }
        return 1;
    }

    public final void setListener(VpnControl listener) {
        this.listener = listener;
    }

    public final void clearListener() {
        this.listener = null;
    }

    public final void requestCheck() {
        ConnectivityReceiver receiver = ConnectivityReceiver.getInstance();
        runCheck(receiver.getCurrentNetworkInfo(), false);
    }

    /**
     * Differs from requestCheck only in passing true through to the task.
     */
    public final void requestCheckNow() {
        ConnectivityReceiver receiver = ConnectivityReceiver.getInstance();
        runCheck(receiver.getCurrentNetworkInfo(), true);
    }

    /**
     * With no connected network, marks every check -1 and notifies without starting a task or an
     * alarm. Otherwise it starts a task only when slots exist and no task is running.
     */
    private void runCheck(NetworkInfo networkInfo, boolean state) {
        if (networkInfo == null || !networkInfo.isConnected()) {
            for (SlotCheck slotCheck : this.slotChecks) {
                slotCheck.state = -1;
            }
            notifyListener();
        } else if (this.slotChecks.size() > 0 && this.pendingCheck == null) {
            // The task gets copies, so its changes do not reach the live list until its results
            // come back.
            this.pendingCheck = new NetworkDiagnosisTask(this, copySlotChecks(), state);
            this.pendingCheck.execute();
        }
    }

    @Override
    public final void onNetworkChanged(NetworkInfo networkInfo) {
        runCheck(networkInfo, false);
    }

    private List<SlotCheck> copySlotChecks() {
        List<SlotCheck> list = new ArrayList<SlotCheck>();

        for (SlotCheck slot : this.slotChecks) {
            list.add(slot.copy());
        }
        return list;
    }

    /**
     * Linear search that returns the first check with this id, or null.
     */
    private static SlotCheck findSlotCheck(int id, List<SlotCheck> lists) {
        for (SlotCheck slot : lists) {
            if (slot.slotId == id) {
                return slot;
            }
        }
        return null;
    }

    // Implement ChangeListener Interface
    @Override
    public final void onChanged() {
        // Rebuilds the checks from the channel's current slots and starts a new check when the set
        // of slots or their URLs changed.
        Context context = ApplicationEnvironment.getAppContext();
        PassManager passManager = PassManager.getInstance(context);
        SlotRuleStore channel = passManager.getTrafficRoutingChannel();
        List<Slot> newSlots = channel.getSlots();
        boolean isSlotsChanged = false;

        // A slot removal is detected here: any existing check whose id matches no new slot id
        // string marks the list as changed.
        for (SlotCheck check : this.slotChecks) {
            boolean hit = false;
            for (Slot s : newSlots) {
                if (TextUtils.equals(s.slotId,
                        String.valueOf(check.slotId))) {
                    hit = true;
                    break;
                }
            }
            if (!hit) {
                isSlotsChanged = true;
                break;
            }
        }

        // Copied before the live list is cleared in place below.
        List<SlotCheck> previousChecks = copySlotChecks();
        this.slotChecks.clear();
        for (Slot slot : newSlots) {
            try {
                // Slots whose server has no host part get no check.
                if (TextUtils.isEmpty(slot.getServerAddress().authority))
                    continue;  // Skip slots without a server host

                // A non-numeric id throws here, and a null server address throws on the line
                // above; the empty catch drops both slots.
                int id = Integer.valueOf(slot.slotId);
                String url = "http://" + slot.getServerAddress().toHostPort() + "/ping";
                // A reused previous check keeps its state and ip; URLs are compared ignoring case.
                SlotCheck prev = findSlotCheck(id, previousChecks);

                // Keep the previous check if its URL is unchanged
                if (prev == null || !prev.url.equalsIgnoreCase(url)) {
                    slotChecks.add(new SlotCheck(id, url));
                    isSlotsChanged = true;
                } else {
                    slotChecks.add(prev);
                }
            } catch (Exception e) {
            }
        }

        // Any added, re-addressed or removed slot drops the running task so that runCheck can
        // start a new one over the rebuilt list.
        if (isSlotsChanged) {
            if (pendingCheck != null) {
                pendingCheck.cancel(true);
                pendingCheck = null;
            }

            requestCheck();
        }
    }

    void notifyListener() {
        if (listener != null) {
            // Pairs of slot id and check state
            int[] reports = new int[slotChecks.size() * 2];
            for (int i = 0; i < slotChecks.size(); i++) {
                SlotCheck slot = slotChecks.get(i);
                reports[i * 2] = slot.slotId;
                reports[i * 2 + 1] = slot.state;
            }
            listener.setAllowedUids(reports);
        }
    }
};
