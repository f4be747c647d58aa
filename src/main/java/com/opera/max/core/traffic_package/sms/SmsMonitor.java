/*
 * Waits for an incoming SMS whose sender starts with a given prefix on one subscription, and
 * reports the first match or a timeout to an SmsCallback. start sets up an SmsReceiver for SMS
 * broadcasts and an SmsObserver on the SMS content store, each only when CoreSettings enables it,
 * plus an SmsTimeoutTask posted on the main-thread handler. Whichever matches first calls finish,
 * which tears these down and clears the callback. setCallback must be called before start.
 */
package com.opera.max.core.traffic_package.sms;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.db.ProjectionColumn;
import com.opera.max.core.db.ProjectionHelper;
import com.opera.max.core.settings.CoreSettings;

import java.util.ArrayList;
import java.util.List;

public class SmsMonitor {
    /**
     * When overrideEnabled is true, a matched message reports overrideValue in place of its real
     * body.
     */
    static boolean overrideEnabled = false;
    static String overrideValue;
    static final int smsProtocol = SmsProtocol.PROTOCOL_SMS.ordinal();

    public static final Object defaultValue = CoreSettings.defaultPhoneId;

    /**
     * Order matters: SmsObserver reads id, type, address, body and protocol by the indices 0 to 4.
     */
    static final List<ProjectionColumn> projectionColumns = new ArrayList<>(6);
    static {
        projectionColumns.add(new ProjectionColumn(SmsColumn.ID, Integer.valueOf(-1)));
        projectionColumns.add(new ProjectionColumn(SmsColumn.TYPE, Integer.valueOf(-1)));
        projectionColumns.add(new ProjectionColumn(SmsColumn.ADDRESS, ""));
        projectionColumns.add(new ProjectionColumn(SmsColumn.BODY, ""));
        projectionColumns.add(new ProjectionColumn(SmsColumn.PROTOCOL, Integer.valueOf(smsProtocol)));
    }

    /**
     * Used when ProjectionHelper cannot build a projection; SmsObserver compares against this
     * array by reference to decide whether the extra column can be read.
     */
    static final String[] defaultProjection;
    static {
        defaultProjection = new String[] {
            "_id",
            "type",
            "address",
            "body",
            "protocol"
        };
    }
    static String[] projection;

    /**
     * With MESSAGE_TYPE_INBOX at ordinal 1 this is (type=1), and sortOrder _id DESC makes the
     * first cursor row the newest message.
     */
    static final String inboxSelection = "(" + SmsColumn.TYPE.getName() + "=" + MessageType.MESSAGE_TYPE_INBOX.ordinal() + ")";
    static final String sortOrder = SmsColumn.ID.getName() + " DESC";

    final Handler handler = new Handler(Looper.getMainLooper());
    SmsCallback callback;
    SmsReceiver receiver;
    SmsObserver observer;
    Runnable timeoutTask;
    String senderPrefix;
    /**
     * Uptime in ms when SmsObserver last scheduled a check, used to coalesce bursts of change
     * notifications.
     */
    long lastChangeTime;
    final int subscriptionId;
    final ProjectionColumn extraColumn;

    public SmsMonitor(int subscriptionId) {
        this.subscriptionId = subscriptionId;
        extraColumn = CoreSettings.getInstance().getPhoneIdColumn();
    }

    public static void setOverrideEnabled(boolean enable) {
        overrideEnabled = enable;
    }

    public static boolean isOverrideEnabled() {
        return overrideEnabled;
    }

    public static void setOverrideValue(String value) {
        overrideValue = value;
    }

    public static String getOverrideValue() {
        return overrideValue;
    }

    /**
     * Stops all listeners and reports the outcome to the callback once.
     */
    void finish(boolean received, String sender, String body, long when) {
        // Listeners and the timeout are removed before reporting, so no further match or timeout
        // fires for this wait.
        if (CoreSettings.getInstance().isSmsReceiverEnabled()
                && (null != receiver)) {
            final Context context = ApplicationEnvironment.getAppContext();
            context.unregisterReceiver(receiver);
            receiver = null;
        }

        if (CoreSettings.getInstance().isSmsObserverEnabled()
                && (null != observer)) {
            observer.unregister();
            observer = null;
        }

        if (null != timeoutTask) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }

        final SmsCallback cb = callback;
        if (null != cb) {
            cb.onSmsResult(received, sender, body, when);
            callback = null;
        }
    }

    String[] getProjection() {
        if (null == projection) {
            // The extra phone-id column is appended only on the first build, since projection is
            // cached afterwards.
            if (null != extraColumn) {
                projectionColumns.add(extraColumn);
            }
            projection = ProjectionHelper.buildProjection(SmsConstants.SMS_URI, projectionColumns);
            if (null == projection) {
                // fall back to the fixed column set
                projection = defaultProjection;
            }
        }
        return projection;
    }

    public final void setCallback(SmsCallback callback) {
        assert(null != callback);
        this.callback = callback;
    }

    public final void start(String senderPrefix) {
        assert(null != callback);
        this.senderPrefix = senderPrefix;

        if (CoreSettings.getInstance().isSmsReceiverEnabled()) {
            registerSmsReceiver();
        }

        if (CoreSettings.getInstance().isSmsObserverEnabled() && (null == observer)) {
            observer = new SmsObserver(this);
            observer.register();
        }

        if (null == timeoutTask) {
            timeoutTask = new SmsTimeoutTask(this);
            // The wait gives up after 120000 ms, two minutes, through finish(false, ...).
            handler.postDelayed(timeoutTask, 120000L);
        }
    }

    private void registerSmsReceiver() {
        // A receiver that is already registered is kept, so calling start twice does not register
        // it twice.
        if (null == receiver) {
            receiver = new SmsReceiver(this);

            final Context context = ApplicationEnvironment.getAppContext();
            final IntentFilter filter = new IntentFilter();
            for (int i = 0; i < SmsConstants.RECEIVED_ACTIONS.length; i++) {
                filter.addAction(SmsConstants.RECEIVED_ACTIONS[i]);
            }
            // Highest priority plus the BROADCAST_SMS permission requirement means only senders
            // holding that permission reach this receiver, ahead of lower-priority receivers.
            filter.setPriority(Integer.MAX_VALUE);
            filter.addCategory("android.intent.category.DEFAULT");
            context.registerReceiver(receiver, filter, "android.permission.BROADCAST_SMS", null);
        }
    }
}
