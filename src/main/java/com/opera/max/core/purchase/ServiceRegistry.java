/*
 * Lazily creates and caches one object per service name and hands it out through getService.
 * getService also calls that object's start, open or reset method on every request. The singleton
 * uses double-checked locking on a volatile field. getService is synchronized, so concurrent first
 * requests build only one instance of each.
 */
package com.opera.max.core.purchase;

import android.text.TextUtils;

public class ServiceRegistry {
    private static volatile ServiceRegistry instance;
    private UsageStore trafficService;
    private SavingService savingService;
    private PassService queryService;
    private PaymentBridge passService;

    private ServiceRegistry() {
    }

    public static ServiceRegistry getInstance() {
        if (instance == null) {
            synchronized(ServiceRegistry.class) {
                if (instance == null) {
                    instance = new ServiceRegistry();
                }
            }
        }
        return instance;
    }

    public synchronized Object getService(String serviceName) {
        Object service = null;
        // TextUtils.equals accepts null, so a null or unknown name falls through every branch and
        // the method returns null.
        if (TextUtils.equals(serviceName, "saving")) {
            if (this.savingService == null) {
                this.savingService = new SavingManager();
            }
            // start runs on every lookup; SavingManager ignores it while already started.
            this.savingService.start();
            service = this.savingService;
        } else if (TextUtils.equals(serviceName, "traffic")) {
            if (this.trafficService == null) {
                this.trafficService = new UsageStoreImpl();
            }
            this.trafficService.open();
            service = this.trafficService;
        } else if (TextUtils.equals(serviceName, "query")) {
            if (this.queryService == null) {
                this.queryService = new QueryManager();
            }
            this.queryService.reset();
            service = this.queryService;
        } else if (TextUtils.equals(serviceName, "pass")) {
            if (this.passService == null) {
                this.passService = new PassUsageManager();
            }
            this.passService.open();
            service = this.passService;
        }
        return service;
    }
}
