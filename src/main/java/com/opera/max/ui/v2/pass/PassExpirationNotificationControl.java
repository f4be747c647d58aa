/*
 * Keeps the list of pass expiry notices and turns pass state changes into system notifications.
 * Once start registers it, a pass listener adds a notice when an active pass is expiring or
 * expired and removes it when the pass is active again; refreshNotifications posts the notices
 * that have an id and sounds one alert. Ids come from a small fixed range, so alertable notices
 * beyond it wait until a removal frees a slot, and assignNotificationIds then hands the slot out.
 * The receivers reach the list through the lazily built single instance.
 */
package com.opera.max.ui.v2.pass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;

import com.opera.max.R;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.update.AppCategory;
import com.opera.max.core.update.AppFilter;
import com.opera.max.core.update.EmptyImageLoadListener;
import com.opera.max.core.update.ImageLoader;
import com.opera.max.core.update.Pass;
import com.opera.max.core.update.PassChangeListener;
import com.opera.max.core.update.PassManager;
import com.opera.max.core.update.PassState;
import com.opera.max.core.update.StatusManager;
import com.opera.max.core.util.PresenceChecker;
import com.opera.max.ui.pass.DrarinoLauncher;
import com.opera.max.ui.pass.PassDetailActivity;
import com.opera.max.ui.v6.notification.PassNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PassExpirationNotificationControl {

    /**
     * Built on first use under the class lock and kept for the life of the process.
     */
    private static PassExpirationNotificationControl instance = null;

    final Context appContext;
    final int accentColor;
    final PassManager passStore;
    final Vibrator vibrator;
    private final PresenceChecker presenceChecker;
    /**
     * Order matters for sound: the first notice still wanting sound is the one that plays.
     */
    final List<PassExpirationNotice> notices = new ArrayList<>();

    private static synchronized PassExpirationNotificationControl obtainInstance(Context context) {
        if (instance == null) {
            instance = new PassExpirationNotificationControl(context);
        }
        return instance;
    }

    public static synchronized PassExpirationNotificationControl getInstance() {
        return obtainInstance(ApplicationEnvironment.getAppContext());
    }

    private PassExpirationNotificationControl(Context context) {
        // The application context is kept so the singleton does not hold on to an activity.
        appContext = context.getApplicationContext();
        passStore = PassManager.getInstance(context);
        vibrator = (Vibrator)appContext.getSystemService(Context.VIBRATOR_SERVICE);
        presenceChecker = new PresenceChecker(context);
        accentColor = appContext.getResources().getColor(R.color.drarino_color_accent);
    }

    public final void stop() {
        // Unregistering the listener first stops state changes from adding notices while the list
        // is being cleared.
        passStore.unregisterPassListener(stateListener);
        presenceChecker.stop();
        refreshTask.cancel();
        clearNotifications();
    }

    public final void start() {
        passStore.registerPassListener(stateListener);
    }

    public final void clearNotifications() {
        for (PassExpirationNotice notice : notices) {
            notice.dismiss();
        }
        notices.clear();
    }

    /**
     * Counter handed to each new notice as its serial; it only grows and is separate from the
     * notification ids.
     */
    int lastNotificationId = 0;

    private boolean assignNotificationId(PassExpirationNotice notice) {
        int candidateId;
        // Ids 17 to 21 allow at most five alertable notifications at once; non-alertable notices
        // never get an id here.
        int firstId = 17;
        int lastId = 21;
        if (notice.isAlertable()) {
            if (notices.size() == 0) {
                candidateId = firstId;
            } else {
                // Fill in the smallest hole
                List<Integer> usedIds = new ArrayList<>(notices.size());
                for (PassExpirationNotice n : notices) {
                    if (n.isAssigned()) {
                        usedIds.add(n.getNotificationId());
                    }
                }
                Collections.sort(usedIds);

                // Walks the sorted ids: each id at or below the candidate moves the candidate one
                // past it, and a larger id leaves a hole. With ids 17, 18 and 20 the candidate
                // goes to 18, then 19, and stays 19; with only 18 it stays 17.
                candidateId = firstId;
                for (int i = 0; i < usedIds.size(); i++) {
                    int used = usedIds.get(i);
                    if (candidateId < used) {
                        continue;
                    }
                    candidateId = used + 1;
                }
            }

            // When 17 to 21 are all taken the candidate becomes 22 and the notice stays
            // unassigned.
            if (candidateId <= lastId) {
                notice.assignId(candidateId);
                return true;
            }
        }
        return false;
    }

    private boolean removeNotificationFor(Pass pass) {
        boolean removedAny = false;
        for (Iterator<PassExpirationNotice> it = notices.iterator(); it.hasNext(); ) {
            PassExpirationNotice notice = it.next();
            if (notice.pass.passId.equals(pass.passId)) {
                notice.dismiss();
                it.remove();
                removedAny = true;
                // Only the first notice for the pass is removed; the listener keeps at most one
                // notice per pass id.
                break;
            }
        }
        if (removedAny) {
            // A freed slot may let a waiting alertable notice get an id.
            assignNotificationIds();
        }
        return removedAny;
    }

    private final PassChangeListener stateListener = new PassChangeListener() {
        @Override
        public final void onPassStateChanged(Pass pass, PassState state) {
            PassManager passManager = passStore;
            // Passes outside the active category are ignored entirely.
            if (!AppFilter.matchesCategory(AppCategory.ACTIVE, pass, passManager)) {
                return;
            }
            boolean notificationsChanged = false;
            if (state == PassState.PASS_EXPIRED || state == PassState.PASS_EXPIRING_SOON) {
                boolean expired = state == PassState.PASS_EXPIRED;

                // Find existing notification for pass

                PassExpirationNotice existingNotice = null;
                for (PassExpirationNotice n : notices) {
                    if (n.pass.passId.equals(pass.passId)) {
                        existingNotice = n;
                        break;
                    }
                }

                if (existingNotice != null) {
                    // A pass that was first expiring got a non-alertable notice; when it expires,
                    // that notice is replaced by an alertable one, while any other repeat leaves
                    // the existing notice alone.
                    if (expired && !existingNotice.isAlertable()) {
                        // Silent notification needs to be turned into audible one
                        removeNotificationFor(pass);
                    } else {
                        // Existing notification would cover this situation
                        return;
                    }
                }

                // Create notice for pass
                int notificationId = ++lastNotificationId;
                // The notice is alertable only for an expired pass.
                PassExpirationNotice notice = new PassExpirationNotice(PassExpirationNotificationControl.this, pass, notificationId, expired);

                if (expired) {
                    // Only expired notices ask for an id; if none is free the notice is still
                    // added and waits for one.
                    assignNotificationId(notice);
                }

                notices.add(notice);
                notificationsChanged = true;
            } else if (state == PassState.PASS_ACTIVE) {
                // A pass that is active again drops its notice, and a refresh runs only if one was
                // removed.
                notificationsChanged = removeNotificationFor(pass);
            }

            if (notificationsChanged) {
                refreshNotifications();
            }
        }
    };

    private final PassRefreshTask refreshTask = new PassRefreshTask(this);

    final void refreshNotifications() {
        boolean playedSound = false;

        for (PassExpirationNotice notice : notices) {
            // Icon loading is asynchronous, so show and the dialog happen later in the callback,
            // while the alert below plays right away.
            if (notice.canShow()) {
                // Asynchronously load icon and display notification, then (if applicable) open dialog

                ImageLoader
                .getInstance(appContext)
                .loadImage(notice.pass.icon.url, new EmptyImageLoadListener() {
                    @Override
                    public final void onLoadComplete(String url, Drawable drawable) {
                        applyIcon(drawable);
                    }

                    @Override
                    public final void onLoadFailed() {
                        // A failed or cancelled load falls back to a bundled icon so the
                        // notification is still posted.
                        applyIcon(appContext.getResources().getDrawable(R.drawable.icon_idea));
                    }

                    @Override
                    public final void onLoadCancelled() {
                        applyIcon(appContext.getResources().getDrawable(R.drawable.icon_idea));
                    }

                    private void applyIcon(Drawable drawable) {
                        // The notice may have been removed or swiped away while the icon was
                        // loading.
                        if (!notice.cancelled) {
                            notice.show(drawable);
                            notice.openDialog();
                        }
                    }
                });
            }
        }

        // At most one alert plays per refresh, from the first notice still wanting sound; every
        // such notice is then silenced so it stays quiet on later refreshes.
        for (PassExpirationNotice notice : notices) {
            if (notice.shouldPlaySound()) {
                if (!playedSound) {
                    notice.playAlert();
                    playedSound = true;
                }
                notice.silence();
            }
        }
    }

    /**
     * Returns true if any waiting alertable notice got an id, which callers use to decide whether
     * to refresh.
     */
    final boolean assignNotificationIds() {
        boolean assigned = false;
        for (PassExpirationNotice notice : notices) {
            if (!notice.isAssigned() && notice.isAlertable()) {
                assigned |= assignNotificationId(notice);
            }
        }
        return assigned;
    }

    public static class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.startsWith("com.opera.max.notification_cancel_")) {
                    // Strips the fixed prefix to recover the id; a non-numeric or non-positive
                    // suffix is ignored.
                    int notificationId = parseNotificationId(action, "com.opera.max.notification_cancel_");
                    if (notificationId > 0) {
                        PassExpirationNotificationControl control = PassExpirationNotificationControl.getInstance();
                        if (control != null) {
                            for (PassExpirationNotice notice : control.notices) {
                                if (notice.getNotificationId() == notificationId) {
                                    // The user removed the notification, so markCancelled frees
                                    // the intents and flags the notice, which makes the following
                                    // dismiss do nothing.
                                    notice.markCancelled();
                                    notice.dismiss();
                                    control.notices.remove(notice);
                                    // Breaking right after the remove keeps the for-each loop from
                                    // touching the changed list again.
                                    break;
                                }
                            }
                            // The freed slot may go to a waiting notice, which is then posted.
                            if (control.assignNotificationIds()) {
                                control.refreshNotifications();
                            }
                        }
                    }
                } else if (action.startsWith("com.opera.max.notification_clicked_")) {
                    int notificationId = parseNotificationId(action, "com.opera.max.notification_clicked_");
                    if (notificationId > 0) {
                        PassExpirationNotificationControl control = PassExpirationNotificationControl.getInstance();
                        if (control != null) {
                            String passGroupId = intent.getStringExtra("pass_group_id");
                            // Dismiss the notification
                            for (PassExpirationNotice notice : control.notices) {
                                if (notice.getNotificationId() == notificationId) {
                                    notice.dismiss();
                                    control.notices.remove(notice);
                                    break;
                                }
                            }
                            if (control.assignNotificationIds()) {
                                control.refreshNotifications();
                            }

                            StatusManager provider = StatusManager.getInstance();
                            // Opens the pass details if the status manager knows the group,
                            // otherwise the main screen.
                            if (provider.getItemGroup(passGroupId) != null) {
                                // Start detail dialog
                                DrarinoLauncher.startActivityWrapped(PassDetailActivity.createIntent(control.appContext, passGroupId));
                            } else {
                                // Show main activity
                                Intent openIntent = PassNotification.createMainIntent(control.appContext);
                                control.appContext.startActivity(openIntent);
                            }
                        }
                    }
                }
            }
        }

        private static int parseNotificationId(String action, String prefix) {
            int id = 0;
            try {
                // Integer.valueOf also accepts a sign, so a negative value can come back; callers
                // treat anything below 1 as invalid, like the 0 returned when parsing fails.
                id = Integer.valueOf(action.substring(prefix.length()));
            } catch (NumberFormatException e) {
                // Suppress
            }
            return id;
        }
    }

    public static class UserPresenceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final PassExpirationNotificationControl control = PassExpirationNotificationControl.getInstance();
            if (control != null) {
                // Any broadcast reaching this receiver posts whatever notices are ready and plays
                // a pending alert.
                control.refreshNotifications();
            }
        }

    }

}
