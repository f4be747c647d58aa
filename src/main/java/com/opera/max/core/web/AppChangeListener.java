/*
 * Adapts ApplicationManager's Observer callbacks into one onAppChanged call, run on the main
 * looper, for a subclass. update() may come from any thread; the handler moves the work to the
 * main thread.
 */
package com.opera.max.core.web;

import android.os.Handler;
import android.os.Looper;

import java.util.Observable;
import java.util.Observer;

/**
 * Told, on the main thread, when the app list of ApplicationManager changes, while registered.
 */
public abstract class AppChangeListener implements Observer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            onAppChanged(ApplicationManager.getInstance());
        }
    };

    public abstract void onAppChanged(ApplicationManager manager);

    public final void register() {
        ApplicationManager.getInstance().addChangeObserver(this);
    }

    public final void unregister() {
        ApplicationManager.getInstance().removeChangeObserver(this);
        // Drops a call still queued, so it does not run after unregistering.
        handler.removeCallbacks(notifyTask);
    }

    @Override
    public final void update(Observable observable, Object data) {
        // Removing the queued task before posting merges several quick changes into one
        // onAppChanged call.
        handler.removeCallbacks(notifyTask);
        handler.post(notifyTask);
    }
}
