/*
 * Hosts the system's VPN permission prompt for a VpnStartController: the controller launches it
 * through launchIntent, the outcome returns through onActivityResult, and onFinished closes the
 * screen only when finishWhenDone is set.
 */
package com.opera.max.core.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * A screen that asks the system for the VPN permission through its launcher and closes when
 * done (when finishWhenDone).
 */
public class VpnActivity extends Activity implements VpnStartHost {
    private static final int REQUEST_PREPARE = 14569;
    private final boolean finishWhenDone;
    private final VpnStartController controller = new VpnStartController(this);
    /**
     * Handed to callers; start and cancel go straight to the controller.
     */
    protected final VpnLauncher launcher = new VpnLauncher() {
        @Override
        public void start() throws VpnStartException {
            controller.start();
        }

        @Override
        public boolean cancel() {
            return controller.stopIfStarted();
        }
    };

    public VpnActivity(boolean finishWhenDone) {
        this.finishWhenDone = finishWhenDone;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean launchIntent(Intent intent) {
        try {
            // False when no screen can show the prompt, so the controller can handle that case
            // itself.
            startActivityForResult(intent, REQUEST_PREPARE);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onFinished() {
        if (finishWhenDone) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the prompt's own request code is passed on, so results for other requests never
        // reach the controller.
        if (requestCode == REQUEST_PREPARE) {
            controller.onActivityResult(resultCode);
        }
    }
}
