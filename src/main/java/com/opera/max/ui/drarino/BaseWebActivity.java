/*
 * Runs a VpnPrepareController on behalf of subclasses and acts as its callback. onCreate creates
 * the controller, and saved state and activity results are forwarded to it. When the controller
 * calls launchIntent, the outcome returns through onActivityResult back into it. onPrepareDone
 * ends the activity only if a subclass overrides isFinishAfterRequest to return true, and
 * reloadPage restarts the flow.
 */
package com.opera.max.ui.drarino;

import android.content.Intent;
import android.os.Bundle;

import com.opera.max.core.web.VpnPrepareCallback;
import com.opera.max.core.web.VpnPrepareController;
import com.opera.max.core.web.VpnPrepareResult;
import com.opera.max.ui.packagequery.ThemedActivity;

public abstract class BaseWebActivity extends ThemedActivity implements VpnPrepareCallback {

    protected VpnPrepareController webHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller must exist before restoreState or any lifecycle forwarding below, since
        // every override dereferences it.
        webHelper = new VpnPrepareController(this);
        if (savedInstanceState != null) {
            webHelper.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webHelper.onActivityResult(requestCode, resultCode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webHelper.saveState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webHelper.restoreState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public final void reloadPage() {
        webHelper.start();
    }

    protected boolean isFinishAfterRequest() {
        return false;
    }

    @Override
    public final void launchIntent(Intent intent) {
        // The fixed request code travels back through onActivityResult to the controller together
        // with the result code; the Intent data is not forwarded.
        startActivityForResult(intent, 14568);
    }

    @Override
    public void onPrepareResult(VpnPrepareResult result) {

    }

    @Override
    public void onPrepareDone(VpnPrepareResult result) {
        // With the default isFinishAfterRequest the activity stays open after preparation
        // completes.
        if (isFinishAfterRequest()) {
            finish();
        }
    }
}
