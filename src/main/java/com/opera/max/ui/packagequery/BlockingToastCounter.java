/*
 * Limits how often the blocked-on-mobile toast is shown for an app by keeping a per-app counter in
 * its own preferences store. The single eager instance registers on the event bus when created, so
 * its onEventMainThread prunes stored counters whenever the app list changes. tryShowToast reads
 * the counter through readCount, shows the toast while fewer than three were shown, then writes
 * back the incremented value with the app's uid.
 */
package com.opera.max.ui.packagequery;

import android.content.Context;
import android.text.TextUtils;

import com.opera.max.R;
import com.opera.max.core.util.AppPreferences;
import com.opera.max.core.util.EventBusHelper;
import com.opera.max.core.util.ReplaceableToast;
import com.opera.max.core.web.AppInfo;
import com.opera.max.core.web.AppListChangeEvent;
import com.opera.max.core.web.ApplicationManager;
import com.opera.max.core.web.NetworkType2;

import java.util.Map;
import java.util.Scanner;

final class BlockingToastCounter {
    private final AppPreferences store;

    private static final BlockingToastCounter instance = new BlockingToastCounter();

    public static BlockingToastCounter getInstance() {
        return instance;
    }

    private BlockingToastCounter() {
        store = new AppPreferences("BlockingToastCounter");
        EventBusHelper.register(this);
    }

    final public void onEventMainThread(AppListChangeEvent event) {
        // drop counters of apps that are gone or no longer blocked on mobile
        Map<String,?> data = store.preferences.getAll();
        for (String key : data.keySet()) {
            // Keys are app names, so each stored counter is looked up as an app by name.
            AppInfo app = ApplicationManager.getInstance().findAppByName(key, 3);
            if (app == null || !app.isBlocked(NetworkType2.MOBILE)) {
                store.removeKey(key);
            }
        }
    }

    final public boolean tryShowToast(Context ctx, AppInfo app) {
        boolean show = false;
        int idx = readCount(app);
        // Counts 0, 1 and 2 show the toast, so an app gets at most three; after the third the
        // stored count is 3 and every later call returns false.
        if (idx < 3) {
            show = true;

            ReplaceableToast.makeText(ctx, ctx.getResources().getString(R.string.notify_toast_me_blocked, app.getLabel()), 3500);

            idx++;
            // Stored as uid and count separated by a space, e.g. uid 10050 after its first toast
            // gives "10050 1", which readCount parses back.
            store.setString(app.getName(), String.format("%d %d", app.getUid(), idx));
        }

        return show;
    }

    // stored as "<uid> <count>"; a different uid resets the count
    private int readCount(AppInfo app) {
        int idx = 0;

        String s = store.getString(app.getName(), "");
        if (!TextUtils.isEmpty(s)) {
            // Any value that fails to parse is ignored, leaving the count at 0, so the toast is
            // shown again.
            try {
                Scanner scanner = new Scanner(s);
                int uid = scanner.nextInt();
                if (uid == app.getUid()) {
                    idx = scanner.nextInt();
                }
            } catch (Exception e) {}
        }

        return idx;
    }
}
