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

/**
 * Serves pass queries over binder and relays QueryCallback events to the registered remote
 * callback.
 */
public class PackageQueryService extends Service implements QueryCallback {
    PassService queryManager;
    /**
     * Built in the initializer so it exists before onCreate sets this as listener.
     * RemoteCallbackList drops callbacks whose process dies.
     */
    final RemoteCallbackList<IPackageQueryResult> callbacks;
    /**
     * True while a callback is registered; at most one is kept at a time.
     */
    boolean registered;
    {
        this.callbacks = new RemoteCallbackList();
    }

    public IBinder onBind(final Intent intent) {
        return new PackageQueryServiceStub() {

            public String getPackageName(int uid) {
                if (!CallerWhitelist.isCallerAllowed())
                    return null;
                return queryManager.getPassName(uid);
            }

            public boolean isAllowed(int uid, String passName) {
                if (!CallerWhitelist.isCallerAllowed())
                    return false;
                return queryManager.isPassAllowed(uid,passName);
            }

            public String getLabel(int uid) {
                if (!CallerWhitelist.isCallerAllowed())
                    return null;
                return queryManager.getPassJson(uid);
            }

            public boolean isRestricted(int uid, String app_list) {
                if (!CallerWhitelist.isCallerAllowed())
                    return false;
                return queryManager.isPassEnabled(uid,app_list);
            }

            public String getCategory(int uid) {
                if (!CallerWhitelist.isCallerAllowed())
                    return null;
                return queryManager.getPassId(uid);
            }

            public boolean isEnabled(int uid, String app_list) {
                if (!CallerWhitelist.isCallerAllowed())
                    return false;
                return queryManager.setPassEnabled(uid,app_list);
            }

            public void registerCallback(IPackageQueryResult callback) {
                if (!CallerWhitelist.isCallerAllowed())
                    return;
                // A new callback replaces any earlier one; null only clears the current one.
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

            public int getPolicy(int policy, int uid) {
                // -1 is what a caller off the whitelist gets.
                if (!CallerWhitelist.isCallerAllowed())
                    return -1;
                return queryManager.getPassUsage(policy, uid);
            }

            public void setAllowed(int policy, String appList) {
                if (!CallerWhitelist.isCallerAllowed())
                    return;
                queryManager.setPassName(policy, appList);
            }

            public void setRestricted(int policy, String appList) {
                if (!CallerWhitelist.isCallerAllowed())
                    return;
                queryManager.setPassId(policy, appList);
            }

        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BoostApplication.getInstance().initServices();
        ServiceRegistry serviceRegistry = ServiceRegistry.getInstance();
        queryManager = (PassService) serviceRegistry.getService("query");
        // The listener is set after the lookup; onDestroy detaches it before release, the reverse
        // order.
        queryManager.setPassListener(this);
    }

    @Override
    public void onDestroy() {
        queryManager.setPassListener(null);
        callbacks.kill();
        queryManager.release();
        super.onDestroy();
    }

    /**
     * Unregistering while broadcasting is allowed because getBroadcastItem reads a snapshot.
     * beginBroadcast and finishBroadcast must always be paired.
     */
    final synchronized void unregisterAll() {
        if (registered) {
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
        // Null or empty messages are not forwarded.
        if (!TextUtils.isEmpty(message)) {
            int itemCount = callbacks.beginBroadcast();
            for (int i = 0; i < itemCount; ++i) {
                IPackageQueryResult iPackageQueryResult = null;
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
