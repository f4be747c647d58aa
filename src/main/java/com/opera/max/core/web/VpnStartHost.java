package com.opera.max.core.web;

import android.content.Context;
import android.content.Intent;

/**
 * Where VpnStartController shows the system's VPN permission prompt.
 */
public interface VpnStartHost {
    Context getContext();

    /** False when the prompt could not be shown. */
    boolean launchIntent(Intent intent);

    void onFinished();
}
