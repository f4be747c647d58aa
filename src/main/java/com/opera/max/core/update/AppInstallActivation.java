/*
 * Activates a pass that depends on an app install. requestActivation first makes sure the download
 * pass named by appKey is active. It does so directly, by joining an entry already in progress, or
 * through Pass.canActivate. installApp then waits, with a timeout, until ApplicationManager
 * reports the package as blocked, and then falls back to ServerActivation's server request.
 * cancelCallbacks removes the listener and the timer.
 */
package com.opera.max.core.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.opera.max.core.util.HandlerTask;
import com.opera.max.core.util.ReplaceableToast;
import com.opera.max.core.util.ResourceUtils;
import com.opera.max.core.util.StringUtils;
import com.opera.max.core.vpn.NetworkMonitor;
import com.opera.max.core.web.AppChangeListener;
import com.opera.max.core.web.ApplicationManager;

public class AppInstallActivation extends ServerActivation {
    final AppInfo request;
    private HandlerTask timeoutTimer;
    /**
     * Non-null only while waiting for the install; its callback checks this field so it does
     * nothing after cancelCallbacks.
     */
    AppChangeListener installListener;

    public AppInstallActivation(AppInfo request) {
        super(ActivationSource.APP_INSTALL);
        this.request = request;
    }

    public final AppInfo getRequest() {
        return this.request;
    }

    @Override
    protected final boolean requestActivation(final String key) {
        // Clears any listener and timer left by an earlier request, so only one wait runs at a
        // time.
        cancelCallbacks();
        PassManager manager = PassManager.getInstance();
        // When no download pass is needed or it is already active, go straight to waiting for the
        // app.
        if (StringUtils.isEmpty(this.request.appKey)
                || manager.getActivePassesChannel().getPassesById().containsKey(this.request.appKey)) {
            installApp(key);
            return true;
        }
        // The download pass has to be activated before the app install is awaited
        PassCallback listener = new PassCallback() {
            @Override
            public final void onResult(String passKey, ActivationResult result) {
                if (result.status.isOk()) {
                    AppInstallActivation.this.installApp(key);
                } else {
                    AppInstallActivation.this.complete(key, result, false);
                }
            }
        };
        // A download pass activation already in progress is joined instead of started again.
        // Returns false when the callback cannot be added.
        if (PassActivation.manager.hasEntry(this.request.appKey)) {
            if (!PassActivation.manager.addListenerIfPending(this.request.appKey, listener)) {
                return false;
            }
            setState(key, ActivationState.ACTIVATING_DOWNLOAD_PASS);
            return true;
        }
        Pass pass = manager.getAvailablePassesChannel().getPassesById().get(this.request.appKey);
        // The request ends with false when the pass is missing from the available list or
        // canActivate refuses.
        boolean granted = pass != null && pass.canActivate(listener);
        if (!granted) {
            return false;
        }
        setState(key, ActivationState.ACTIVATING_DOWNLOAD_PASS);
        return true;
    }

    final void installApp(final String key) {
        long duration;
        Context context = PassManager.getInstance().getContext();
        // A package already reported as blocked skips the wait and goes directly to the server
        // request.
        if (!ApplicationManager.getInstance().isBlocked(this.request.packageName)) {
            this.installListener = new AppChangeListener() {
                @Override
                public final void onAppChanged(ApplicationManager manager) {
                    if (AppInstallActivation.this.installListener != null &&
                            manager.isBlocked(AppInstallActivation.this.request.packageName)) {
                        AppInstallActivation.this.cancelCallbacks();
                        // Calls ServerActivation's version, not this override, so the
                        // download-pass step is not repeated.
                        AppInstallActivation.super.requestActivation(key);
                    }
                }
            };
            this.installListener.register();
            Pass pass = null;
            if (!StringUtils.isEmpty(this.request.appKey)) {
                pass = PassManager.getInstance().getActivePassesChannel().getPassesById().get(this.request.appKey);
            }
            // The timeout is the larger of this duration and 7200000. A duration of 10800000 sets
            // the timeout, while no active pass gives 0 and the 7200000 floor applies.
            if (pass != null) {
                duration = pass.duration;
            } else {
                duration = 0;
            }
            // A timer is built only when none exists; after cancelCallbacks a fresh one is
            // created.
            if (this.timeoutTimer == null) {
                this.timeoutTimer = new HandlerTask() {
                    @Override
                    protected final void run() {
                        AppInstallActivation.this.cancelCallbacks();
                        // Timing out removes the install listener and ends the activation with
                        // TIMEOUT.
                        AppInstallActivation.this.complete(key,
                                new ActivationResult(ResultStatus.TIMEOUT),
                                false);
                    }
                };
            }

            // Wait at least two hours for the app to be installed
            this.timeoutTimer.postDelayed(Math.max(7200000L, duration));
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
            boolean mobile = ni != null && ni.isConnectedOrConnecting() &&
                    NetworkMonitor.isMobileType(ni.getType());
            boolean hasPass = !StringUtils.isEmpty(this.request.appKey) &&
                    PassManager.getInstance(context).getActivePassesChannel().getPassesById()
                            .containsKey(this.request.appKey);
            String appName = this.request.label;
            // Mobile data plus an active download pass selects the "free download" wording. A
            // non-empty appName is added to the text alongside the label.
            String message = mobile && hasPass
                    ? (StringUtils.isEmpty(this.request.appName) ?
                    ResourceUtils.getString(context, "v2_app_pass_activation_install_app_to_get_pass_free_download", appName) :
                    ResourceUtils.getString(context, "v2_app_pass_activation_install_app_name_to_get_pass_free_download", this.request.appName, appName))
                    : (StringUtils.isEmpty(this.request.appName) ?
                    ResourceUtils.getString(context, "v2_app_pass_activation_install_app_to_get_pass", appName) :
                    ResourceUtils.getString(context, "v2_app_pass_activation_install_app_name_to_get_pass", this.request.appName, appName));
            ReplaceableToast.makeText(context, message, 3500);
            setState(key, ActivationState.WAITING_FOR_APP_INSTALL);
            // The activation is left waiting here; completion comes from the install listener or
            // the timer.
            return;
        }
        super.requestActivation(key);
    }

    /**
     * Fields are nulled after use, so repeated calls do nothing.
     */
    final void cancelCallbacks() {
        if (this.installListener != null) {
            this.installListener.unregister();
            this.installListener = null;
        }
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
    }
}
