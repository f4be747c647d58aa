package com.opera.max.core.update;

import com.opera.max.core.util.ListenerTask;

/**
* Calls a registered {@link com.opera.max.core.update.PassReadyListener} once the {@link com.opera.max.core.update.PassManager} is ready.
*/
final class ReadyCallback extends ListenerTask<PassReadyListener> {
    public ReadyCallback(PassReadyListener listener) {
        super(listener);
    }

    @Override
    protected void run() {
        // Invoked when the ready registry posts this task.
        listener.onReady();
    }
}
