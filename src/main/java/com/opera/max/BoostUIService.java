/*
 * A started, not bound, service: start and notifyActivityCreated launch it, onCreate starts the
 * PassNotificationController and onDestroy stops it, and each start command sends its intent
 * action to the PackageAutoQueryScheduler singleton. A plain start intent matches no action and
 * only keeps the service running.
 */
package com.opera.max;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.opera.max.ui.packagequery.PackageAutoQueryScheduler;
import com.opera.max.ui.v6.notification.PassNotificationController;

/**
 * The app's long-running service: it holds the permanent notification and runs the package
 * query alarms of PackageAutoQueryScheduler.
 */
public class BoostUIService extends Service {
    static final String ACTION_MONITOR_SCREEN = "ACTION_MONITOR_SCREEN";
    static final String ACTION_QUERY_PACKAGE = "ACTION_QUERY_PACKAGE";

    public static void start(Context context) {
        context.startService(new Intent(context, BoostUIService.class));
    }

    /**
     * A screen came up: the service runs from then on.
     */
    public static void notifyActivityCreated(Activity activity) {
        start(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PassNotificationController.getInstance().start(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, so the action is read null-safely and then
        // matches neither branch.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_MONITOR_SCREEN.equals(action)) {
            PackageAutoQueryScheduler.getInstance().registerScreenListener(true);
        } else if (ACTION_QUERY_PACKAGE.equals(action)) {
            PackageAutoQueryScheduler.getInstance().showQueryStatus();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        PassNotificationController.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so clients reach the service only through start intents.
        return null;
    }
}
