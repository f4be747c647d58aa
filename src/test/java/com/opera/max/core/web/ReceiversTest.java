package com.opera.max.core.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J25: system broadcasts reach the receivers and change what the app tracks. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    @Test
    public void connectivityChangeUpdatesTheNetworkAndTheVpnState() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityReceiver receiver = ConnectivityReceiver.getInstance();
        receiver.register();
        VpnStateManager manager = VpnStateManager.getInstance();
        assertTrue(receiver.isConnected());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(receiver.isConnected());
        assertFalse(manager.networkConnected);
        assertTrue(manager.pendingRestart);
    }
}
