// Stand-in for the support library's notification builder under its shrunk name: hands each call on to NotificationCompat.Builder.
package android.support.v4.app;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.app.Notification;

public class aa {
    private final NotificationCompat.Builder builder;

    public aa(Context context) {
        builder = new NotificationCompat.Builder(context);
    }

    /** The small icon. */
    public aa a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public aa a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public aa b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** The ticker text. */
    public aa c(CharSequence ticker) {
        builder.setTicker(ticker);
        return this;
    }

    public aa a(Bitmap largeIcon) {
        builder.setLargeIcon(largeIcon);
        return this;
    }

    public aa a(PendingIntent contentIntent) {
        builder.setContentIntent(contentIntent);
        return this;
    }

    public aa b(PendingIntent deleteIntent) {
        builder.setDeleteIntent(deleteIntent);
        return this;
    }

    public aa a(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public aa a(String category) {
        builder.setCategory(category);
        return this;
    }

    /** Progress in percent, as a determinate bar. */
    public aa b(int progress) {
        builder.setProgress(100, progress, false);
        return this;
    }

    public aa c(int color) {
        builder.setColor(color);
        return this;
    }

    public aa d(int priority) {
        builder.setPriority(priority);
        return this;
    }

    /** Ongoing: the user can't swipe it away. */
    public aa c() {
        builder.setOngoing(true);
        return this;
    }

    /** Shown whole on the lock screen. */
    public aa d() {
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        return this;
    }

    /** No time stamp. */
    public aa b() {
        builder.setShowWhen(false);
        return this;
    }

    /** Sound and vibration only the first time it is posted. */
    public aa a() {
        builder.setOnlyAlertOnce(true);
        return this;
    }

    public Notification e() {
        return builder.build();
    }
}
