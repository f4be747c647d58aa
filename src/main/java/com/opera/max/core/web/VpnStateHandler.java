/*
 * Holds runnables that call back into VpnStateManager and a Handler on the main looper, so work
 * posted through it runs on the main thread. notifyState queues a full state reset.
 */
package com.opera.max.core.web;

import android.os.Handler;
import android.os.Looper;

public final class VpnStateHandler {
    public final VpnStateManager manager;
    public final Handler handler;
    public final Runnable startTask;
    public final Runnable stopTask;
    public final Runnable checkTask;

    public VpnStateHandler(VpnStateManager manager) {
        this.manager = manager;

        handler = new Handler(Looper.getMainLooper());

        startTask = new Runnable() {
            @Override
            public final void run() {
                VpnStateManager.onVpnStarted(manager);
            }

        };

        stopTask = new Runnable() {
            @Override
            public final void run() {
                VpnStateManager.onVpnStopped(manager);
            }

        };

        checkTask = new Runnable() {
            @Override
            public final void run() {
                // Restarts the VPN only when it is currently started; otherwise the check does
                // nothing.
                if (manager.connectionState.isStarted()) {
                    manager.stop();
                    manager.start();
                }
            }

        };
    }

    public final void notifyState(boolean enabled) {
        handler.post(new VpnStateUpdateTask(this, enabled));
    }
}
