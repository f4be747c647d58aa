/*
 * Requests VPN permission for a VpnStartHost and turns the outcome into events and state changes.
 * start opens a request and either finishes it at once or waits for onActivityResult.
 * stopIfStarted and cancel close an open request as denied. finish acts once per open request.
 */
package com.opera.max.core.web;

import android.app.Activity;
import android.content.Intent;

import com.opera.max.core.AppSettings;
import com.opera.max.core.SettingKey;
import com.opera.max.core.util.EventBus;

final class VpnStartController {
    /**
     * The assertion checks below follow VpnHelper's assertion status and run only when it is
     * enabled.
     */
    private static final boolean assertionsOff = !VpnHelper.class.desiredAssertionStatus();
    private final VpnStartHost host;
    private boolean started;

    public VpnStartController(VpnStartHost host) {
        this.host = host;
    }

    public final void start() throws VpnStartException {
        // Set first because every finish path asserts that a request is open.
        started = true;
        Intent intent;
        try {
            intent = VpnHelper.getPrepareIntent(host.getContext());
        } catch (VpnStartException e) {
            finish(false, true);
            throw e;
        }
        if (intent != null) {
            // launchIntent returning false counts as a denial.
            if (!host.launchIntent(intent)) {
                finish(false, true);
            }
        } else {
            finish(true, true);
        }
    }

    public final void onActivityResult(int resultCode) {
        if (!assertionsOff && resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
            throw new AssertionError();
        }
        // Only RESULT_OK accepts; any other code is treated as a denial.
        finish(resultCode == Activity.RESULT_OK, true);
    }

    public final boolean stopIfStarted() {
        boolean stopped = started;
        if (stopped) {
            finish(false, true);
        }
        return stopped;
    }

    public final void cancel() {
        if (started) {
            // Same as stopIfStarted, but without calling the host's onFinished.
            finish(false, false);
        }
    }

    private void finish(boolean accepted, boolean hostNotify) {
        if (!assertionsOff && !started) {
            throw new AssertionError();
        }

        if (started) {
            started = false;

            VpnStartHost host = this.host;
            VpnStateHandler stateObserver = VpnStateManager.getInstance().getStateObserver();

            if (accepted) {
                EventBus.post(new VpnStartedEvent());
                stateObserver.manager.onVpnPermissionGranted();
            } else {
                EventBus.post(new VpnStoppedEvent());
                stateObserver.manager.onVpnPermissionDenied();

                // A denial also turns on the VPN_DIRECT_MODE setting.
                AppSettings.getInstance(this.host.getContext()).setSetting(SettingKey.VPN_DIRECT_MODE, true);
            }

            if (hostNotify) {
                this.host.onFinished();
            }
        }
    }
}
