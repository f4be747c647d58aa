/*
 * Handler runnable that starts a new PingTask each time it runs, since an AsyncTask instance can
 * be executed only once.
 */
package com.opera.max.core.web;

final class PingRunnable implements Runnable {
    final ProxyPingScheduler owner;

    PingRunnable(ProxyPingScheduler proxyPingScheduler) {
        this.owner = proxyPingScheduler;
    }

    @Override
    public final void run() {
        new PingTask(this.owner).execute(new Void[0]);
    }
}
