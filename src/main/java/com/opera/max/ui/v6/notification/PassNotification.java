/*
 * Builds, posts and cancels the status bar notifications for passes, app installs, paused status
 * and app upgrades. Most show methods first check
 * PassNotificationController.isNotificationAllowed. Taps are sent as broadcasts to
 * NotificationBroadcastReceiver, carrying an int ACTION code and an optional PARAM trade number.
 * The receiver dispatches these to pass detail, a VPN start or UpgradeManager2. Pass promos are
 * tagged with the pass group id, and postedPromoIds remembers those tags so that they can be
 * cancelled later. All upgrade notifications share one id, so each one posted replaces the one
 * before it.
 */
package com.opera.max.ui.v6.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.opera.max.R;
import com.opera.max.core.update.EmptyImageLoadListener;
import com.opera.max.core.update.ImageLoader;
import com.opera.max.core.update.Pass;
import com.opera.max.core.upgrade.UpgradeManager2;
import com.opera.max.core.util.AnalyticsEvents;
import com.opera.max.core.util.BitmapUtils;
import com.opera.max.core.util.NotificationHelper;
import com.opera.max.core.util.NotificationType;
import com.opera.max.core.web.AppInfo;
import com.opera.max.core.web.VpnHelper;
import com.opera.max.ui.base.AppIconCache;
import com.opera.max.ui.base.ByteSize;
import com.opera.max.ui.base.CompactSizeFormatter;
import com.opera.max.ui.drarino.DrarinoStartActivity;
import com.opera.max.ui.pass.DrarinoLauncher;
import com.opera.max.ui.pass.PassDetailActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class PassNotification {
    /**
     * Fixed ids for each kind of notification; posting again under an id replaces whatever is
     * already shown there.
     */
    private static final int NOTIFICATION_ID_PASS_APP = 4;
    private static final int NOTIFICATION_ID_WARNING = 2;
    private static final int NOTIFICATION_ID_INSTALL = 3;
    private static final int NOTIFICATION_ID_UPGRADE = 13;
    private static final int NOTIFICATION_ID_DONE = 14;

    /**
     * A process-wide set of the group ids of posted pass promos. showNotificationWithIcon adds to
     * it, cancelAppNotification removes from it, and cancelAllAppNotifications empties it.
     */
    static final HashSet<String> postedPromoIds = new HashSet<String>();

    /**
     * There is no allowed check here; loadIconAndNotify does that check before this method is
     * reached.
     */
    static void showNotificationWithIcon(Context context, String titleString, String contentText,
            String resId, Drawable promoIcon) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(titleString)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.notification_icon_support)
                .setLargeIcon(BitmapUtils.toIconDrawable(promoIcon, false));

        // resId is both the action suffix and the trade number, so each pass gets its own
        // PendingIntent; the receiver's PASS_NOTIFICATION case then opens that pass.
        builder.setContentIntent(NotificationBroadcastReceiver.createActionIntentWithParam(context, NotificationBroadcastReceiver.PASS_NOTIFICATION, resId, resId));
        builder.setAutoCancel(true).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setCategory("promo");
        Notification notification = builder.build();
        NotificationHelper.notifySafely(getNotificationManager(context),
                resId, notification);
        postedPromoIds.add(resId);
    }

    /**
     * The action extra is added only when it is non-null, and the type only when it is non-empty.
     */
    public static Intent createDrarinoIntent(Context context, Integer action, String notificationType) {
        Intent startActivityIntent = new Intent(context, DrarinoStartActivity.class);
        startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityIntent.putExtra("EXTRA_NOTIFICATION_LAUNCHER", true);

        if (action != null) {
            startActivityIntent.putExtra(NotificationBroadcastReceiver.ACTION, action);
        }

        if (!TextUtils.isEmpty(notificationType)) {
            startActivityIntent.putExtra("NOTIFICATION_TYPE", notificationType);
        }

        return startActivityIntent;
    }

    static PendingIntent createActivityPendingIntent(Context context, Integer action,
            String notificationType) {

        // Every activity PendingIntent made here uses request code 0 and the same target, and the
        // extras do not make one distinct from another. With FLAG_UPDATE_CURRENT, a newer call
        // therefore overwrites the extras of one issued earlier.
        PendingIntent actionsActivityIntent = PendingIntent.getActivity(context, 0,
                createDrarinoIntent(context, action, notificationType),
                PendingIntent.FLAG_UPDATE_CURRENT);

        return actionsActivityIntent;
    }

    static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    public static Intent createMainIntent(Context context) {
        // With an empty type there is no NOTIFICATION_TYPE extra and no action extra; the flags
        // end up as NEW_TASK and CLEAR_TOP.
        final Intent startActivityIntent = createDrarinoIntent(context, null, "");
        startActivityIntent.setFlags(startActivityIntent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return startActivityIntent;
    }

    public static void cancelUpgrade(Context context) {
        getNotificationManager(context).cancel(NOTIFICATION_ID_UPGRADE);
    }

    public static void showUpgradeNotification(Context context, CharSequence titleString, CharSequence contentText) {
        PassNotificationController passController = PassNotificationController.getInstance();
        if (passController.isNotificationAllowed()) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.upgrade_notification_icon)
                    .setAutoCancel(true).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setCategory("promo");
            builder.setLargeIcon(BitmapUtils.toIconDrawable(BitmapUtils.loadIconDrawable(context,
                    R.drawable.upgrade_notification_icon_foreground), false));
            builder.setContentTitle(titleString);
            // Example: "New features" becomes "New features," followed by the tap-to-download
            // text; an empty or null text leaves only the tap text.
            contentText = TextUtils.isEmpty(contentText) ? "" : contentText + ",";
            contentText = contentText + context.getResources().getString(R.string.v2_update_tap_to_download);
            builder.setContentText(contentText);
            // A null trade number gives an empty suffix, so the action string is just "4"
            // (UPGRADE_APPLY).
            builder.setContentIntent(NotificationBroadcastReceiver.createActionIntent(context, NotificationBroadcastReceiver.UPGRADE_APPLY, null));

            NotificationHelper.notifySafely(getNotificationManager(context), NOTIFICATION_ID_UPGRADE, builder.build());
            AnalyticsEvents.reportNotificationDisplay(NotificationType.UPGRADE.name());
        }
    }

    /**
     * Returns null when notifications are not allowed. Otherwise the builder is posted at 0% and
     * handed back, so the caller can go on calling updateProgress with it.
     */
    public static NotificationCompat.Builder buildUpgradeNotification(Context context, CharSequence titleString) {
        PassNotificationController passController = PassNotificationController.getInstance();
        NotificationCompat.Builder builder = null;
        if (passController.isNotificationAllowed()) {
            builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.upgrade_notification_icon)
                    .setAutoCancel(true).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setCategory("promo");
            builder.setLargeIcon(BitmapUtils.toIconDrawable(BitmapUtils.loadIconDrawable(context,
                    R.drawable.upgrade_notification_icon_foreground), false));
            builder.setContentTitle(titleString);

            updateProgress(context, builder, 0);
            AnalyticsEvents.reportNotificationDisplay(NotificationType.UPGRADE.name());
        }
        return builder;
    }

    /**
     * A null builder or context is a no-op, so the result of buildUpgradeNotification can be
     * passed in directly. Progress is out of 100: 45 shows 45%, and it is reposted under the
     * upgrade id.
     */
    public static void updateProgress(Context context, NotificationCompat.Builder builder, int progress) {
        if (builder != null && context != null) {
            PassNotificationController passController = PassNotificationController.getInstance();
            if (passController.isNotificationAllowed()) {
                builder.setProgress(100, progress, false);
                NotificationHelper.notifySafely(getNotificationManager(context),
                        NOTIFICATION_ID_UPGRADE, builder.build());
            }
        }
    }

    public static void showAppUpdateNotification(Context context) {
        PassNotificationController passController = PassNotificationController.getInstance();
        if (passController.isNotificationAllowed()) {
            String notificationType = NotificationType.UPGRADE.name();
            // A tap opens the launch activity with NOTIFICATION_TYPE set to UPGRADE and no action
            // extra.
            PendingIntent updateIntent = createActivityPendingIntent(context, null, notificationType);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.upgrade_notification_icon)
                    .setContentIntent(updateIntent).setAutoCancel(true).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setCategory("promo");
            builder.setLargeIcon(BitmapUtils.toIconDrawable(BitmapUtils.loadIconDrawable(context,
                    R.drawable.upgrade_notification_icon_foreground), false));
                // The title is the app's label joined directly to the update message string.
                builder.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()) +
                        context.getResources().getString(R.string.DREAM_SETTINGS_APP_UPDATE_SUBMESSAGE_2_9));
            // Starts as a determinate bar at 0 of 100.
            builder.setProgress(100, 0, false);
            Notification notification = builder.build();
            NotificationHelper.notifySafely(getNotificationManager(context),
                    NOTIFICATION_ID_UPGRADE, notification);
            AnalyticsEvents.reportNotificationDisplay(notificationType);
        }
    }

    public static void showMessageNotification(Context context, String titleString, String contentText) {
        PassNotificationController passController = PassNotificationController.getInstance();
        if (passController.isNotificationAllowed()) {
            String notificationType = NotificationType.UPGRADE.name();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.upgrade_notification_icon)
                    .setAutoCancel(true).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setCategory("promo");
            builder.setLargeIcon(BitmapUtils.toIconDrawable(BitmapUtils.loadIconDrawable(context,
                    R.drawable.upgrade_notification_icon_foreground), false));
            builder.setContentTitle(titleString);
            builder.setContentText(contentText);

            // A tap makes the receiver dismiss the upgrade and cancel this notification.
            builder.setContentIntent(NotificationBroadcastReceiver.createActionIntent(context, NotificationBroadcastReceiver.UPGRADE_DISMISS, null));

            NotificationHelper.notifySafely(getNotificationManager(context), NOTIFICATION_ID_UPGRADE, builder.build());
            AnalyticsEvents.reportNotificationDisplay(notificationType);
        }
    }

    public static void showDoneNotification(Context context, String titleString, String contentText) {
        PassNotificationController passController = PassNotificationController.getInstance();
        if (passController.isNotificationAllowed()) {
            String notificationType = NotificationType.UPGRADE.name();

            // Uses its own id, so it can be shown alongside an upgrade notification.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setAutoCancel(true).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setCategory("promo");
            builder.setLargeIcon(BitmapUtils.toIconDrawable(BitmapUtils.loadIconDrawable(context,
                    android.R.drawable.stat_sys_download_done), false));
            builder.setContentTitle(titleString);
            builder.setContentText(contentText);

            // A tap makes the receiver dismiss the upgrade and cancel this done notification; no
            // click is reported to analytics.
            builder.setContentIntent(NotificationBroadcastReceiver.createActionIntent(context, NotificationBroadcastReceiver.UPGRADE_RELEASE, null));
            NotificationManager notificationManager = getNotificationManager(context);
            notificationManager.notify(NOTIFICATION_ID_DONE, builder.build());
            AnalyticsEvents.reportNotificationDisplay(notificationType);
        }
    }

    public static void cancelDoneNotification(Context context) {
        getNotificationManager(context).cancel(NOTIFICATION_ID_DONE);
    }

    /**
     * Looks up one icon per uid, in order, using a temporary cache of size 10 that is destroyed
     * afterwards. A null or empty list gives an empty result.
     */
    private static List<Drawable> loadIcons(List<Integer> uids) {
        List<Drawable> result = new ArrayList<Drawable>(3);
        if (uids != null && uids.size() > 0) {
            AppIconCache iconCache = new AppIconCache(10);
            for (Integer uid : uids) {
                result.add(iconCache.getIcon(uid));
            }
            iconCache.destroy();
        }
        return result;
    }

    public static void showStatusNotification(Context context) {
        PassNotificationController controller = PassNotificationController.getInstance();
        if (controller.isNotificationAllowed()) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.ic_stat);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setAutoCancel(true);
            builder.setContentTitle(context.getResources().getString(R.string.pass_notification_paused_pass_title));
            builder.setTicker(context.getResources().getString(R.string.pass_notification_paused_pass_body));
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setCategory("status");

            // With no action and no type, a tap just opens the launch activity.
            PendingIntent pending = createActivityPendingIntent(context, null, null);
            builder.setContentIntent(pending);
            Notification notification = builder.build();
            NotificationHelper.notifySafely(getNotificationManager(context),
                    NOTIFICATION_ID_WARNING, notification);
        }
    }

    public static void cancelStatusNotification(Context context) {
        getNotificationManager(context).cancel(NOTIFICATION_ID_WARNING);
    }

    public static void showAppInstalledNotification(Context context, AppInfo appInfo, Pass pass) {
        PassNotificationController controller = PassNotificationController.getInstance();
        if (controller.isNotificationAllowed()) {
            int uid = appInfo.getUid();
            List<Integer> list = new ArrayList<Integer>(1);
            list.add(uid);
            List<Drawable> uidIcons = loadIcons(list);
            // Falls back to the app's stat icon when no icon was found for the uid.
            Drawable icon = !uidIcons.isEmpty() ? uidIcons.get(0) : null;
            if (icon == null) {
                icon = BitmapUtils.loadIconDrawable(context, R.drawable.ic_stat);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(
                    context.getResources().getString(R.string.pass_notification_app_installed, appInfo.getLabel())).setSmallIcon(
                    R.drawable.notification_icon_support).setLargeIcon(BitmapUtils.toIconDrawable(icon, false));

            // The group id becomes the action suffix and the PARAM extra, so each pass's tap opens
            // its own detail page.
            builder.setContentIntent(NotificationBroadcastReceiver.createActionIntent(context, NotificationBroadcastReceiver.PASS_DETAIL, pass.groupId));
            builder.setAutoCancel(true).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setCategory("promo");
            Notification notification = builder.build();
            NotificationHelper.notifySafely(getNotificationManager(context),
                    NOTIFICATION_ID_INSTALL, notification);
        }
    }

    public static void showUsageNotification(Context context, Pass pass, long usage) {
        // usage is in bytes; it is formatted compactly and placed in the title together with the
        // pass title.
        ByteSize byteSize = ByteSize.fromBytes(usage);
        String size = new CompactSizeFormatter().format(byteSize);
        loadIconAndNotify(context, pass, context.getResources()
                        .getString(R.string.pass_update_notification_usage, pass.title, size),
                context.getResources().getString(R.string.pass_check_remaining));
    }

    public static void showPassNotification(Context context, Pass pass) {
        loadIconAndNotify(context, pass, context.getResources()
                        .getString(R.string.pass_update_notification, pass.title),
                context.getResources().getString(R.string.pass_check_remaining));
    }

    /**
     * The allowed check runs only when the icon request is made, not when the callback fires.
     * Success, failure and cancellation each post the notification; failure and cancellation use
     * the default stat icon.
     */
    private static void loadIconAndNotify(final Context context, final Pass pass, final String titleString, final String contentText) {
        PassNotificationController controller = PassNotificationController.getInstance();
        if (controller.isNotificationAllowed()) {
            ImageLoader.getInstance(context).loadImage(pass.icon.url,
                    new EmptyImageLoadListener() {
                        @Override
                        public void onLoadComplete(String path, Drawable icon) {
                            showIcon(icon);
                        }

                        @Override
                        public void onLoadFailed() {
                            showIcon(BitmapUtils.loadIconDrawable(context, R.drawable.ic_stat));
                        }

                        @Override
                        public void onLoadCancelled() {
                            showIcon(BitmapUtils.loadIconDrawable(context, R.drawable.ic_stat));
                        }

                        private void showIcon(Drawable drawable) {
                            showNotificationWithIcon(context, titleString, contentText, pass.groupId, drawable);
                        }
                    });
        }
    }

    public static void cancelAppNotification(Context context, Pass pass) {
        // Cancels using the group id as tag and NOTIFICATION_ID_PASS_APP as id, then forgets the
        // tag.
        getNotificationManager(context).cancel(pass.groupId,
                NOTIFICATION_ID_PASS_APP);
        postedPromoIds.remove(pass.groupId);
    }

    public static void cancelAllAppNotifications(Context context) {
        // Cancel all app notifications
        NotificationManager notificationManager = getNotificationManager(context);
        // Cancels each remembered tag, then clears the set once the loop is done, so the set is
        // not changed while it is being iterated.
        for (String promoId : postedPromoIds) {
            notificationManager.cancel(promoId, NOTIFICATION_ID_PASS_APP);
        }
        postedPromoIds.clear();
    }

    public static class NotificationBroadcastReceiver
      extends BroadcastReceiver
    {
      /**
       * The codes are encoded by createActionIntentWithParam and decoded by the switch in
       * onReceive, so both sides must use the same values.
       */
      static final String ACTION = "ACTION";
      static final int UPGRADE_RELEASE = 6;
      static final int UPGRADE_DISMISS = 5;
      static final int UPGRADE_APPLY = 4;
      static final int PASS_DETAIL = 7;
      static final int PASS_NOTIFICATION = 8;

      @Override
      public void onReceive(Context context, Intent intent)
      {
        if (intent == null) {
          return;
        }
        // A missing ACTION extra defaults to 1, which does nothing.
        switch (intent.getIntExtra(ACTION, 1))
        {
        case 1: 
        default: 
          break;
        case 2: 
          VpnHelper.startVpn(context);
          break;
        // PASS_NOTIFICATION and PASS_DETAIL both open pass detail. PARAM is null when the sender
        // passed an empty id.
        case PASS_NOTIFICATION: 
          String tradeNo = intent.getStringExtra("PARAM");
          DrarinoLauncher.startActivityWrapped(PassDetailActivity.createIntent(context, tradeNo));
          break;
        case PASS_DETAIL: 
          DrarinoLauncher.startActivityWrapped(PassDetailActivity.createIntent(context, intent.getStringExtra("PARAM")));
          break;
        case UPGRADE_APPLY: 
          UpgradeManager2.getInstance().applyUpgrade();
          AnalyticsEvents.reportNotificationClick(NotificationType.UPGRADE);
          break;
        case UPGRADE_DISMISS: 
          UpgradeManager2.getInstance().dismissUpgrade();
          AnalyticsEvents.reportNotificationClick(NotificationType.UPGRADE);
          PassNotification.cancelUpgrade(context);
          break;
        case UPGRADE_RELEASE: 
          UpgradeManager2.getInstance().dismissUpgrade();
          PassNotification.cancelDoneNotification(context);
        }
      }

      /**
       * The trade number, when given, is the suffix, so each pass gets its own PendingIntent; taps of
       * one action without a trade number share one PendingIntent.
       */
      public static PendingIntent createActionIntent(Context context, int action, String tradeNo)
      {
        // Example: PASS_DETAIL with trade number "A1" gives the action "7A1"; with a null or empty
        // trade number the action is just "7".
        return createActionIntentWithParam(context, action, TextUtils.isEmpty(tradeNo) ? "" : tradeNo, tradeNo);
      }

      public static PendingIntent createActionIntentWithParam(Context context, int action, String actionSuffix, String tradeNo)
      {
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        // Every broadcast PendingIntent uses request code 0 and flags 0, which returns an existing
        // matching intent unchanged. The action string is therefore what keeps different codes and
        // trade numbers apart.
        intent.setAction(action + actionSuffix);
        intent.putExtra(ACTION, action);
        // An empty trade number leaves PARAM unset, so the receiver reads it back as null.
        if (!TextUtils.isEmpty(tradeNo)) {
          intent.putExtra("PARAM", tradeNo);
        }
        return PendingIntent.getBroadcast(context, 0, intent, 0);
      }
    }
}
