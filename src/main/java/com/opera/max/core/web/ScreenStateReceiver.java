package com.opera.max.core.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards screen on and off broadcasts to ForegroundAppMonitor, recording screenOn under the
 * monitor's lock before resuming or pausing polling, so startPolling sees the same value. Other
 * actions are ignored.
 */
final class ScreenStateReceiver extends BroadcastReceiver {
    final ForegroundAppMonitor owner;

    ScreenStateReceiver(ForegroundAppMonitor foregroundAppMonitor) {
        this.owner = foregroundAppMonitor;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            synchronized (this.owner) {
                this.owner.screenOn = true;
            }
            this.owner.resumePolling();
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            synchronized (this.owner) {
                this.owner.screenOn = false;
            }
            this.owner.pausePolling();
        }
    }
}
