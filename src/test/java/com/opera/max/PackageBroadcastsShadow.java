package com.opera.max;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Iterator;

/**
 * Host setting (named in robolectric.properties): Robolectric registers each manifest receiver with
 * its actions alone, dropping its {@code <data android:scheme="package"/>}, so a package broadcast,
 * which carries a package: URI, reaches none. On a device it reaches them: a receiver registered
 * for package actions without a scheme takes those broadcasts with that scheme as well.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class PackageBroadcastsShadow extends ShadowContextImpl {
    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        IntentFilter packages = new IntentFilter();
        packages.addDataScheme("package");
        for (Iterator<String> it = filter.actionsIterator(); it != null && it.hasNext(); ) {
            String action = it.next();
            if (action.startsWith("android.intent.action.PACKAGE_")) {
                packages.addAction(action);
            }
        }
        if (packages.countActions() > 0 && filter.countDataSchemes() == 0) {
            super.registerReceiver(receiver, packages, flags);
        }
        return super.registerReceiver(receiver, filter, flags);
    }
}
