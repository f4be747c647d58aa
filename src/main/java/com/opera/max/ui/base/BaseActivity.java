/*
 * Base activity that records its lifecycle stage in a public field and keeps a static pointer to
 * the most recently created or resumed instance. When bootstrap is enabled, onCreate starts
 * application services, turns off the run-silently setting and acquires the shared ImageLoader.
 * onDestroy releases the ImageLoader under the same check, so acquire and release stay paired.
 */
package com.opera.max.ui.base;

import android.app.Activity;
import android.os.Bundle;

import com.opera.max.BoostApplication;
import com.opera.max.core.NotificationMode;
import com.opera.max.core.UserSettings;
import com.opera.max.core.update.ImageLoader;

public abstract class BaseActivity extends Activity {
    private static BaseActivity current;

    public ActivityState state = ActivityState.UNKNOWN;

    public final ActivityState getState() {
        return state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        state = ActivityState.CREATED;

        if (isBootstrapEnabled()) {
            BoostApplication.getInstance().initServices();
            // Leaving silent mode: notifications go back to NORMAL and the stored flag is reset.
            if (UserSettings.getInstance().isRunSilently()) {
                UserSettings.getInstance().setNotificationMode(NotificationMode.NORMAL);
                UserSettings.getInstance().putBool("RUN_SILENTLY", false);
            }

            ImageLoader.getInstance(this).acquire();
        }
    }

    /**
     * Subclasses return false to skip service start-up and the ImageLoader acquire and release.
     * The answer must be the same in onCreate and onDestroy to keep that pair balanced.
     */
    protected boolean isBootstrapEnabled() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        state = ActivityState.STARTED;
    }

    @Override
    protected void onStop() {
        super.onStop();
        state = ActivityState.STOPPED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        state = ActivityState.RESUMED;
        current = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        state = ActivityState.PAUSED;
    }

    @Override
    protected void onDestroy() {
        if (isBootstrapEnabled()) {
            ImageLoader.getInstance(this).release();
        }

        super.onDestroy();
        state = ActivityState.DESTROYED;
        // Cleared only when it still points at this instance, so a newer activity that has since
        // been created or resumed stays current.
        if (current == this) {
            current = null;
        }
    }

    public static BaseActivity getCurrent() {
        return current;
    }
}
