/*
 * Host hooks for VpnPrepareController: launch the prepare intent, then receive the result before
 * and after bookkeeping.
 */
package com.opera.max.core.web;

import android.content.Intent;

public interface VpnPrepareCallback {
    void launchIntent(Intent intent);

    void onPrepareResult(VpnPrepareResult result);

    void onPrepareDone(VpnPrepareResult result);
}
