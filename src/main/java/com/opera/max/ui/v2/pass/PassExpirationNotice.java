/*
 * Holds one pass's expiry notification: its system notification id, whether it may alert, and the
 * flags that stop it from being posted, sounded or cancelled more than once. The controller
 * assigns an id, a refresh posts it with show once canShow holds, plays the alert while
 * soundPending is set and then calls silence; dismiss or markCancelled end its life. Its tap and
 * delete actions are broadcast PendingIntents aimed at the controller's receiver and keyed by the
 * notification id, created lazily and cancelled when the notice ends.
 */
package com.opera.max.ui.v2.pass;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.opera.max.R;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.UserSettings;
import com.opera.max.core.update.Pass;
import com.opera.max.ui.pass.PassExpiryDialog;
import com.opera.max.ui.packagequery.DialogActivity;

final class PassExpirationNotice {
    public final Pass pass;
    final PassExpirationNotificationControl control;
    private final boolean alertable;
    private final int serial;
    /**
     * Zero until assignId; the controller hands out ids from a small fixed range, so zero means
     * the notice is waiting for a free slot and cannot be shown.
     */
    private int notificationId;

    /**
     * Starts equal to alertable; a refresh clears it after the alert so the notice does not sound
     * again on later refreshes.
     */
    private boolean soundPending;
    /**
     * Set by show; dismiss and markCancelled act only on a notice that was posted.
     */
    private boolean notified;
    /**
     * Set once the notification is gone or its intents are freed; a pending icon load checks it so
     * that a removed notice is not posted.
     */
    boolean cancelled;

    private PendingIntent cancelIntent;
    private PendingIntent clickIntent;

    public PassExpirationNotice(PassExpirationNotificationControl control, Pass pass, int serial, boolean alertable) {
        this.control = control;
        this.pass = pass;
        this.serial = serial;
        this.alertable = alertable;
        this.soundPending = alertable;
    }

    public final void assignId(int notificationId) {
        // An id is set only once: with assertions off, a second call is ignored.
        assert this.notificationId == 0;
        if (this.notificationId == 0) {
            this.notificationId = notificationId;
        }
    }

    public final boolean isAssigned() {
        return notificationId > 0;
    }

    public final int getNotificationId() {
        return notificationId;
    }

    public final boolean isAlertable() {
        return alertable;
    }

    /**
     * A notice is posted at most once, and only when it has an id, is alertable and the user has
     * not chosen to run silently.
     */
    public final boolean canShow() {
        final UserSettings settings = UserSettings.getInstance();
        return !settings.isRunSilently()
            && notificationId > 0
            && !notified
            && alertable;
    }

    public final void dismiss() {
        // Only a posted, not yet cancelled notification is removed, so repeated calls do nothing.
        if (notified && !cancelled) {
            NotificationManager notificationManager = (NotificationManager)control.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
            cancelPendingIntents();
            cancelled = true;
        }
    }

    public final boolean shouldPlaySound() {
        // While running silently this returns false and soundPending stays set.
        return UserSettings.getInstance().isRunSilently() ? false : soundPending;
    }

    public final void playAlert() {
        if (soundPending) {
            Ringtone ringtone = RingtoneManager.getRingtone(control.appContext, Settings.System.DEFAULT_NOTIFICATION_URI);
            if (ringtone != null) {
                ringtone.play();
            }
            // Vibrates for 100 milliseconds with the default notification sound, on devices that
            // have a vibrator.
            if (control.vibrator.hasVibrator()) {
                control.vibrator.vibrate(100);
            }
        }
    }

    public final void silence() {
        soundPending = false;
    }

    @SuppressWarnings("deprecation")
    public final void show(Drawable icon) {

        // Alertable notices use the datacap or data plan wording depending on the pass; others use
        // the expired wording; each is filled with the pass title.
        int textId = alertable
            ? (pass.isDataCapBased()
                ? R.string.v2_data_plan_reminder_notice_datacap_expiring
                : R.string.v2_data_plan_reminder_notice_data_plan_expiring)
            : R.string.v2_data_plan_reminder_notice_expired;
        String text = control.appContext.getResources().getString(textId, pass.title);
        String summaryText = control.appContext.getResources().getString(R.string.v2_data_plan_reminder_notice_summary);

        int iconWidth = control.appContext.getResources().getDimensionPixelSize(R.dimen.notification_large_icon_width);
        int iconHeight = control.appContext.getResources().getDimensionPixelSize(R.dimen.notification_large_icon_height);
        Bitmap bitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new drawable from the constant state takes the bounds, so the caller's drawable keeps
        // its own; it is painted onto an ARGB bitmap at the large-icon size from resources.
        Drawable iconDrawable = icon.getConstantState().newDrawable();
        iconDrawable.setBounds(0, 0, iconWidth, iconHeight);
        iconDrawable.draw(canvas);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(control.appContext);

        notificationBuilder.setSmallIcon(R.drawable.vpn_tickermode_icon);
        notificationBuilder.setLargeIcon(bitmap);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Auto-cancel removes the notification on tap, while the delete intent reports a swipe
        // away to the receiver.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentTitle(text);
        notificationBuilder.setContentText(summaryText);
        notificationBuilder.setContentIntent(getClickIntent());
        notificationBuilder.setDeleteIntent(getCancelIntent());
        notificationBuilder.setTicker(text);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationBuilder.setCategory(Notification.CATEGORY_STATUS);
        notificationBuilder.setColor(control.accentColor);

        NotificationManager notificationManager = (NotificationManager)control.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());

        notified = true;
    }

    public final void openDialog() {
        Bundle extras = new Bundle();
        extras.putString("pass_group_id", pass.groupId);
        extras.putString("pass_title", pass.title);
        extras.putBoolean("expire_datacap", pass.isDataCapBased());

        // Opens the expiry dialog with the pass group, title and datacap flag; refresh calls this
        // right after show.
        DialogActivity.startDialogWithArgs(ApplicationEnvironment.getAppContext(), PassExpiryDialog.class, extras);
    }

    private PendingIntent getCancelIntent() {
        if (cancelIntent == null) {
            Intent intent = new Intent(control.appContext, PassExpirationNotificationControl.NotificationReceiver.class);
            // The action carries the notification id, which keeps each notice's intent distinct
            // despite the shared request code 0 and lets the receiver find the notice again.
            intent.setAction("com.opera.max.notification_cancel_" + Integer.toString(notificationId));
            cancelIntent = PendingIntent.getBroadcast(control.appContext, 0, intent, 0);
        }
        return cancelIntent;
    }

    private PendingIntent getClickIntent() {
        if (clickIntent == null) {
            Intent intent = new Intent(control.appContext, PassExpirationNotificationControl.NotificationReceiver.class);
            intent.setAction("com.opera.max.notification_clicked_" + Integer.toString(notificationId));
            // The group id goes along so the receiver can open the pass details after the notice
            // is gone.
            intent.putExtra("pass_group_id", pass.groupId);
            clickIntent = PendingIntent.getBroadcast(control.appContext, 0, intent, 0);
        }
        return clickIntent;
    }

    public final void markCancelled() {
        // Used when the system has already removed the notification, so only the pending intents
        // are freed.
        if (notified && !cancelled) {
            cancelPendingIntents();
            cancelled = true;
        }
    }

    private void cancelPendingIntents() {
        // Free up intents
        if (cancelIntent != null) {
            cancelIntent.cancel();
            cancelIntent = null;
        }
        if (clickIntent != null) {
            clickIntent.cancel();
            clickIntent = null;
        }
    }
}
