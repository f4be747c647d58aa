/*
 * Keeps a present flag that screen-off and user-present broadcasts update, seeded from the current
 * screen and lock state at construction; the receiver stays registered until stop(), which may be
 * called more than once.
 */
package com.opera.max.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells whether the user is at the device: from unlocking until the screen goes off.
 */
public final class PresenceChecker extends BroadcastReceiver {
    private final Context context;
    private boolean present;
    private boolean registered;

    public PresenceChecker(Context context) {
        this.context = context.getApplicationContext();
        // Broadcasts only report changes, so the starting value is read directly.
        present = !DeviceInfo.isScreenOff(this.context) && !DeviceInfo.isKeyguardLocked();
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.context.registerReceiver(this, filter);
        registered = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is SCREEN_OFF; turning the screen on while locked sends neither, so
        // present stays false until the user unlocks.
        present = Intent.ACTION_USER_PRESENT.equals(intent.getAction());
    }

    public boolean isPresent() {
        return present;
    }

    public void stop() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }
}
