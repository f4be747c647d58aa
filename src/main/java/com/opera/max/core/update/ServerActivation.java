/*
 * Activates a pass by running one ActivationFetchTask at a time on OperaHttpClient's executor.
 * fetchTask is set while the task runs and is cleared by the task's callbacks.
 */
package com.opera.max.core.update;

import com.opera.max.core.util.OperaHttpClient;

public class ServerActivation extends PassActivation {
    ActivationFetchTask fetchTask;

    final void cancelFetch() {
        if (this.fetchTask != null) {
            // Interrupts the fetch if it is running; a cancelled task reports CANCEL through
            // onCancelled.
            this.fetchTask.cancel(true);
        }
    }

    final boolean isFetching() {
        return this.fetchTask != null;
    }

    @Override
    protected boolean requestActivation(String key) {
        // A call made while a fetch is running starts nothing new but still returns true.
        if (this.fetchTask == null) {
            if (key == null) {
                // An empty key makes the request go out without an id parameter.
                key = "";
            }
            this.fetchTask = new ActivationFetchTask(this, key);
            this.fetchTask.executeOnExecutor(OperaHttpClient.executor());
            setState(key, ActivationState.ACTIVATING_PASS);
        }
        return true;
    }

    public ServerActivation() {
        this(ActivationSource.SERVER);
    }

    protected ServerActivation(ActivationSource source) {
        super(source);
    }
}
