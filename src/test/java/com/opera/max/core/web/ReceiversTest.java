/*
 * Drives broadcast receivers through Robolectric's shadows. Each test first changes system state,
 * then sends the broadcast, then idles the main looper so the receivers run. Connectivity is
 * checked on ConnectivityReceiver and the VpnStateManager singleton. Package changes are checked
 * on ApplicationManager, whose work runs on its own executor, so the test waits on that executor
 * after each broadcast.
 */
package com.opera.max.core.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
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
        // register has to come before the broadcast; the default shadow network counts as
        // connected, as the next assertion requires.
        receiver.register();
        VpnStateManager manager = VpnStateManager.getInstance();
        assertTrue(receiver.isConnected());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The broadcast carries no extras, so the disconnected mobile network must already be in
        // the shadow connectivity service when it is sent.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(receiver.isConnected());
        assertFalse(manager.networkConnected);
        // Losing the network clears the manager's networkConnected and sets its pendingRestart.
        assertTrue(manager.pendingRestart);
    }

    @Test
    public void installedPackageJoinsTheAppListAndLeavesItWhenRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager manager = ApplicationManager.getInstance();
        // An empty task is run on the manager's executor and waited for, so queued work finishes
        // before the apps are counted.
        manager.executor.submit(() -> { }).get();
        int count = manager.getAllApps().size();
        PackageInfo p = new PackageInfo();
        p.packageName = "com.example.installed";
        p.requestedPermissions = new String[] {"android.permission.INTERNET"};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        p.applicationInfo.uid = 10123;
        // The package is installed in the shadow package manager before the added broadcast,
        // because the intent names only the package.
        shadowOf(app.getPackageManager()).installPackage(p);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.installed")));
        shadowOf(Looper.getMainLooper()).idle();
        manager.executor.submit(() -> { }).get();
        assertNotNull(manager.findAppByName("com.example.installed", 0));
        assertEquals(count + 1, manager.getAllApps().size());

        // The package is deleted before the removed broadcast for the same reason; after the
        // executor drains, findAppByName returns null.
        shadowOf(app.getPackageManager()).deletePackage(p.packageName);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.installed")));
        shadowOf(Looper.getMainLooper()).idle();
        manager.executor.submit(() -> { }).get();
        assertNull(manager.findAppByName("com.example.installed", 0));
    }
}
