/*
 * Runs one VPN permission request. start gets the prepare intent and asks the callback to launch
 * it. onActivityResult turns the activity result into ACCEPT, REFUSE or ERROR, and finish reports
 * it. The preparing flag allows one request at a time and makes finish act once per request.
 * saveState and restoreState carry that flag across host recreation.
 */
package com.opera.max.core.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.ping.PingInfoCollector;

public class VpnPrepareController {
    private final VpnPrepareCallback callback;
    private boolean preparing;
    private long startTime;

    public VpnPrepareController(VpnPrepareCallback callback) {
        this.callback = callback;
    }

    public final void onActivityResult(int requestCode, int resultCode) {
        // Other request codes and result codes are ignored, which leaves the request pending.
        if ((requestCode == 14568) && (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)) {
            if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel less than 200 ms after launch is reported as ERROR rather than REFUSE.
                // Launched at uptime 10,000 and cancelled at 10,150 gives ERROR; cancelled at
                // 10,500 gives REFUSE.
                if (SystemClock.uptimeMillis() - startTime < 200) {
                    finish(VpnPrepareResult.ERROR);
                } else {
                    finish(VpnPrepareResult.REFUSE);
                }
            } else {
                finish(VpnPrepareResult.ACCEPT);
            }
        }
    }

    public final void start() {
        // A second start while one is pending only trips the assertion.
        if (preparing) {
            assert false;
        } else {
            preparing = true;
            Intent intent = null;
            try {
                intent = VpnHelper.getPrepareIntent(ApplicationEnvironment.getAppContext());
            } catch (VpnStartException e) {
                finish(VpnPrepareResult.ERROR);
                return;
            }
            // A null intent is taken as approval and finishes at once with ACCEPT.
            if (intent != null) {
                try {
                    callback.launchIntent(intent);
                    // The timestamp is taken after launchIntent returns and is the start point for
                    // the 200 ms check.
                    startTime = SystemClock.uptimeMillis();
                    PingInfoCollector pingInfo = PingInfoCollector.getInstance();
                    pingInfo.markVpnRequest();
                } catch (Exception e) {
                    assert false;
                    finish(VpnPrepareResult.ERROR);
                }
            } else {
                finish(VpnPrepareResult.ACCEPT);
            }
        }
    }

    private void finish(VpnPrepareResult result) {
        assert preparing;
        // Guards against a second finish for the same request. preparing is cleared before any
        // callback, so a callback may start a new request.
        if (preparing) {
            preparing = false;
            callback.onPrepareResult(result);
            VpnHelper.setVpnApproved(result == VpnPrepareResult.ACCEPT);
            // ERROR also posts a state reset through the state observer, and ACCEPT is marked in
            // the ping info. onPrepareDone comes after these effects.
            if (result == VpnPrepareResult.ERROR) {
                VpnStateManager.getInstance().getStateObserver().notifyState(true);
            } else if (result == VpnPrepareResult.ACCEPT) {
                PingInfoCollector pingInfo = PingInfoCollector.getInstance();
                pingInfo.markVpnApproved();
            }
            callback.onPrepareDone(result);
        }
    }

    public final void saveState(Bundle outState) {
        // Only preparing is saved. A recreated controller has startTime 0, so a cancel after
        // restore maps to REFUSE.
        outState.putBoolean("preparing", preparing);
    }

    public final void restoreState(Bundle savedState) {
        preparing = savedState.getBoolean("preparing");
    }
}
