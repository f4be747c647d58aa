/*
 * Turns the activation service's result for one task into onActivated or onFailed on that task's
 * listener, depending only on whether the status is ok.
 */
package com.opera.max.ui.pass;

import com.opera.max.core.update.ActivationResult;
import com.opera.max.core.update.PassCallback;

final class ServerCheckCallback implements PassCallback {

    final ActivationTask task;

    ServerCheckCallback(ActivationTask task) {
        this.task = task;
    }

    @Override
    public final void onResult(String id, ActivationResult result) {
        if (result.status.isOk()) {
            task.listener.onActivated();
        } else {
            task.listener.onFailed();
        }
    }

}
