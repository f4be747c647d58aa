/*
 * Calls TrafficService's binder with hand-built transactions to check its caller whitelist. Usage
 * for the app's own package is recorded first. The shadow package manager then names a whitelisted
 * package for uid 20001, and queryEntry marshals one query. The same binder returns no entry once
 * the calling uid changes to one with no package.
 */
package com.opera.max.sdk.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;

import com.opera.max.core.web.ApplicationManager;
import com.opera.max.core.web.WebUsageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

/**
 * J22: another app binds TrafficService and queries usage. TrafficDatabase's insert names a column whose name the first
 * commit hides, so no usage row is stored here: the whitelisted caller gets an entry for the app, with no bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficServiceTest {
    private static final String DESCRIPTOR = "com.opera.max.sdk.traffic.ITrafficService";

    /**
     * Writes the arguments for transaction code 3 in order: interface token, imsi, kind, start and
     * end times, then 1. The reply holds an exception header, then a presence int, then the
     * TrafficEntry; 0 in the presence int means null.
     */
    private static TrafficEntry queryEntry(IBinder binder, String imsi, int kind, long start, long end)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(imsi);
        data.writeInt(kind);
        data.writeLong(start);
        data.writeLong(end);
        data.writeInt(1);
        binder.transact(3, data, reply, 0);
        // readException rethrows a remote failure before the reply body is read.
        reply.readException();
        TrafficEntry entry = reply.readInt() != 0 ? TrafficEntry.CREATOR.createFromParcel(reply) : null;
        // Both parcels go back to the pool only after the entry has been read from reply.
        data.recycle();
        reply.recycle();
        return entry;
    }

    @Test
    public void boundServiceAnswersWhitelistedCallersOnly() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        String own = app.getPackageName();
        long start = 0;
        WebUsageManager usage = WebUsageManager.getInstance(app);
        usage.recordTraffic(own, 1000, 1000, 200, 0);
        // Idling the main looper lets any work that recordTraffic posted run before the service is
        // bound.
        shadowOf(Looper.getMainLooper()).idle();

        // The caller is the traffic SDK's test app, which the whitelist lets in.
        shadowOf(app.getPackageManager()).setPackagesForUid(20001, "com.opera.max.sdk.traffic.test");
        ShadowBinder.setCallingUid(20001);
        IBinder binder = Robolectric.buildService(TrafficService.class).create().get()
                .onBind(new Intent(DESCRIPTOR));
        // kind is the app's uid as ApplicationManager knows it, and the entry returned must echo
        // it.
        int kind = ApplicationManager.getInstance().findAppByName(own, 0).getUid();
        TrafficEntry entry = queryEntry(binder, "", kind, start, System.currentTimeMillis() + 60000L);
        assertEquals(kind, entry.kind);
        assertEquals(0, entry.rxBytes);
        // Uid 20002 has no package in the shadow package manager, so the same query is answered
        // with no entry.
        ShadowBinder.setCallingUid(20002);
        assertNull(queryEntry(binder, "", kind, start, System.currentTimeMillis() + 60000L));
    }
}
