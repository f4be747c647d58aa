/*
 * Keeps one ongoing, maximum-priority notification with id 15 for the given service, and uses it
 * to hold the service in the foreground. start() registers for EventBus events and VPN timer
 * ticks, and each of these calls updateNotification. updateNotification picks the title, text,
 * small icon and tap intent from showPassState and the VPN state, and reposts the notification
 * only when the strings change. The first post goes through startForeground. Until title or text
 * is set, start() cannot go foreground, so the first updateNotification does it. stop() removes
 * the notification and unregisters both listeners.
 */
package com.opera.max.ui.v6.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.opera.max.R;
import com.opera.max.core.util.BitmapUtils;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.NotificationHelper;
import com.opera.max.core.util.StringUtils;
import com.opera.max.core.web.TimerCallback;
import com.opera.max.core.web.VpnHelper;
import com.opera.max.core.web.VpnStartedEvent;
import com.opera.max.core.web.VpnStateManager;

final class PermanentNotification {
    private PendingIntent contentIntent;
    private final Service service;
    private boolean isForeground;
    private int iconRes;
    private String title;
    private String text;
    private final Bitmap largeIcon;
    private final NotificationManager notificationManager;
    private final NotificationCompat.Builder builder;
    /**
     * Package-visible flag. When true, updateNotification shows the pass message regardless of the
     * VPN state.
     */
    boolean showPassState;
    private final String tag = "PermanentNotification";

    public PermanentNotification(Service service) {
        this.service = service;
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        Context context = this.service.getApplicationContext();

        Bitmap bitmap = BitmapUtils.decodeResource(context, R.drawable.drarino);
        largeIcon = BitmapUtils.transform(bitmap, false);

        builder = new NotificationCompat.Builder(service);
        // The builder is reused for every post. The flags set here stay fixed, and
        // buildNotification overwrites only the intent, icons, title and text.
        builder.setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setCategory("service");
    }

    final void start() {
        startForegroundIfNeeded();
        EventBus.register(this);
        VpnStateManager.getInstance().addListener(vpnListener);
        updateNotification();
    }

    private void startForegroundIfNeeded() {
        // Going foreground needs a notification with visible content, so this is true when either
        // title or text is non-empty.
        boolean hasText = !(TextUtils.isEmpty(title) && TextUtils.isEmpty(text));
        if (hasText) {
            // The same id 15 is used for later notifySafely posts, so updates replace this
            // foreground notification rather than adding another.
            service.startForeground(15, buildNotification());
            isForeground = true;
        }
    }

    final void stop() {
        // Passing true also removes the notification. Clearing isForeground lets a later start or
        // update go foreground again.
        service.stopForeground(true);
        isForeground = false;
        EventBus.unregister(this);
        VpnStateManager.getInstance().removeListener(vpnListener);
    }

    /**
     * Each VPN timer tick recomputes the notification. Repeated ticks with unchanged strings post
     * nothing.
     */
    private final TimerCallback vpnListener = new TimerCallback() {
        @Override
        public void onTick() {
            updateNotification();
        }
    };

    public final void onEventMainThread(VpnStartedEvent e) {
        updateNotification();
    }

    /**
     * Chooses among four cases. With showPassState set, it shows the pass text and opens the
     * activity with no extra value. When the VPN is inactive but ready and the state manager is
     * not running, it keeps the default strings and the tap sends broadcast action 2. When the VPN
     * is inactive otherwise, it shows the limit title and text with the second icon. When the VPN
     * is active, it opens the activity with value 4.
     */
    final void updateNotification() {
        int localTextId = R.string.v6_pass_notify_trafficturnon;
        int localTitleId = R.string.v6_pass_notify;
        iconRes = R.drawable.v6_notify_small_icon;
        if (showPassState) {
            localTextId = R.string.v6_pass_notify_no;
            iconRes = R.drawable.v6_notify_small_icon;
            contentIntent = PassNotification.createActivityPendingIntent(
                    service, null, tag);
        } else if ( !VpnHelper.isActive(service)) {
            if (VpnHelper.isReady(service) && !VpnStateManager.getInstance().isRunning()) {
                contentIntent = PassNotification.NotificationBroadcastReceiver.createActionIntent(
                        service, 2, null);
            } else {
                localTextId = R.string.v6_pass_notify_trafficlimit;
                localTitleId = R.string.v6_pass_notify_limit;
                iconRes = R.drawable.v6_notify_small_icon2;
                contentIntent = PassNotification.createActivityPendingIntent(
                        service, null, tag);
            }
        } else {
            contentIntent = PassNotification.createActivityPendingIntent(
                    service, Integer.valueOf(4), tag);
        }
        String proposedTitle = service.getResources().getString(localTitleId);
        String proposedText = service.getResources().getString(localTextId);
        // A repost happens only when a string differs from the last one shown. If only the content
        // intent changes, it is stored but not pushed until a later string change.
        if (StringUtils.compareNatural(proposedTitle, this.title) != 0
                || StringUtils.compareNatural(proposedText, this.text) != 0) {
            title = proposedTitle;
            text = proposedText;
            // If the service is not yet in the foreground, this step promotes it with the new
            // strings. The check below then posts the same content once more under the same id.
            if (!isForeground) {
                startForegroundIfNeeded();
            }
            if (isForeground) {
                NotificationHelper.notifySafely(notificationManager, 15, buildNotification());
            }
        }
    }

    private Notification buildNotification() {
        builder.setContentIntent(contentIntent);
        builder.setLargeIcon(largeIcon);
        builder.setSmallIcon(iconRes);
        builder.setContentTitle(title);
        builder.setContentText(text);
        return builder.build();
    }
}
