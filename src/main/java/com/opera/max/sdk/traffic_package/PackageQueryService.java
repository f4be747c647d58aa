/*
 * A bound service that serves a PassService to other processes and relays its results to one
 * remote callback. onCreate fetches the PassService registered as "query" and sets this service as
 * its listener. The binder from onBind checks each caller against CallerWhitelist and forwards
 * per-slot reads and writes. Results reported through onQueryMessage or onQueryResult are
 * broadcast to the callbacks held in a RemoteCallbackList. Registration, unregistration and
 * broadcasts all lock the service instance, so a callback swap never interleaves with a broadcast.
 */
package com.opera.max.sdk.traffic_package;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.opera.max.BoostApplication;
import com.opera.max.core.purchase.CallerWhitelist;
import com.opera.max.core.purchase.PassService;
import com.opera.max.core.purchase.QueryCallback;
import com.opera.max.core.purchase.ServiceRegistry;

public class PackageQueryService extends Service implements QueryCallback {
    PassService queryManager;
    /**
     * RemoteCallbackList drops a client whose process dies, and kill() in onDestroy empties and
     * disables it.
     */
    final RemoteCallbackList<IPackageQueryResult> callbacks;
    /**
     * True after a callback is registered, until unregisterAll clears it. Together with
     * registerCallback, this keeps at most one callback in the list.
     */
    boolean registered;
    {
        this.callbacks = new RemoteCallbackList();
    }

    public IBinder onBind(final Intent intent) {
        return new PackageQueryServiceStub() {

            // A caller that is not allowed gets null, false or -1, or a silent no-op for setters.
            // A denial therefore looks like an empty answer rather than an error.
            public String getPackageName(int slot) {
                if (!CallerWhitelist.isCallerAllowed())
                    return null;
                return queryManager.getPassName(slot);
            }

            public boolean isAllowed(int slot, String province) {
                if (!CallerWhitelist.isCallerAllowed())
                    return false;
                return queryManager.isPassAllowed(slot,province);
            }

            // Returns the slot's pass JSON, not a separate label.
            public String getLabel(int slot) {
                if (!CallerWhitelist.isCallerAllowed())
                    return null;
                return queryManager.getPassJson(slot);
            }

            public boolean isRestricted(int slot, String brand) {
                if (!CallerWhitelist.isCallerAllowed())
                    return false;
                return queryManager.isPassEnabled(slot,brand);
            }

            // Returns the slot's pass id from PassService.
            public String getCategory(int slot) {
                if (!CallerWhitelist.isCallerAllowed())
                    return null;
                return queryManager.getPassId(slot);
            }

            // Returns what setPassEnabled reports for the slot and inquiry code, so this query can
            // change PassService state.
            public boolean isEnabled(int slot, String inquiryCode) {
                if (!CallerWhitelist.isCallerAllowed())
                    return false;
                return queryManager.setPassEnabled(slot,inquiryCode);
            }

            public void registerCallback(IPackageQueryResult callback) {
                if (!CallerWhitelist.isCallerAllowed())
                    return;
                // This is the same monitor that the synchronized methods hold, and since it is
                // reentrant, the nested unregisterAll call does not block. A non-null callback
                // replaces any earlier one, while null clears them all.
                synchronized (PackageQueryService.this) {
                    if (callback != null) {
                        if (registered)
                            unregisterAll();
                        callbacks.register(callback);
                        registered = true;
                    } else {
                        unregisterAll();
                    }
                }
            }

            public int getPolicy(int slot, int type) {
                if (!CallerWhitelist.isCallerAllowed())
                    return -1;
                return queryManager.getPassUsage(slot, type);
            }

            // Stores a pass name for the slot through setPassName.
            public void setAllowed(int slot, String passName) {
                if (!CallerWhitelist.isCallerAllowed())
                    return;
                queryManager.setPassName(slot, passName);
            }

            // Stores a pass id for the slot through setPassId.
            public void setRestricted(int slot, String passId) {
                if (!CallerWhitelist.isCallerAllowed())
                    return;
                queryManager.setPassId(slot, passId);
            }

        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BoostApplication.getInstance().initServices();
        ServiceRegistry serviceRegistry = ServiceRegistry.getInstance();
        queryManager = (PassService) serviceRegistry.getService("query");
        // Setting this service as listener lets PassService call onQueryMessage and onQueryResult.
        queryManager.setPassListener(this);
    }

    @Override
    public void onDestroy() {
        // The listener is detached before kill(), so PassService stops reporting into a list that
        // is being shut down. The PassService is released last.
        queryManager.setPassListener(null);
        callbacks.kill();
        queryManager.release();
        super.onDestroy();
    }

    final synchronized void unregisterAll() {
        if (registered) {
            // beginBroadcast takes a snapshot, so unregistering during the walk is allowed. Every
            // beginBroadcast must be matched by finishBroadcast.
            int itemCount = callbacks.beginBroadcast();
            for (int i = 0; i < itemCount; ++i) {
                IPackageQueryResult iPackageQueryResult = callbacks.getBroadcastItem(i);
                callbacks.unregister(iPackageQueryResult);
            }
            callbacks.finishBroadcast();
            registered = false;
        }
    }

    @Override
    public final synchronized void onQueryMessage(String message) {
        // Null or empty messages are dropped without a broadcast.
        if (!TextUtils.isEmpty(message)) {
            int itemCount = callbacks.beginBroadcast();
            for (int i = 0; i < itemCount; ++i) {
                IPackageQueryResult iPackageQueryResult = null;
                // Each call is wrapped on its own, so a RemoteException from one client is
                // swallowed and the loop carries on.
                try {
                    iPackageQueryResult = callbacks.getBroadcastItem(i);
                    iPackageQueryResult.onMessage(message);
                } catch (RemoteException e) {
                }
            }
            callbacks.finishBroadcast();
        }
    }

    @Override
    public final synchronized void onQueryResult(int uid, String passName, String passJson, long usage) {
        // Results are broadcast without any filter, even with null strings. With no callback
        // registered, itemCount is 0 and only begin and finish run.
        int itemCount = callbacks.beginBroadcast();
        for (int i = 0; i < itemCount; ++i) {
            IPackageQueryResult item = null;
            try {
                item = callbacks.getBroadcastItem(i);
                item.onResult(uid, passName, passJson, usage);
            } catch (RemoteException e) {
            }
        }
        callbacks.finishBroadcast();
    }
}
