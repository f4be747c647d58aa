/*
 * HandlerTask wrapper whose run calls one ActionCallback; ActionDispatcher matches the callback
 * field by identity to find the task to cancel.
 */
package com.opera.max.core.web;

import com.opera.max.core.util.HandlerTask;

final class ActionTask extends HandlerTask {
    final ActionCallback callback;

    public ActionTask(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final void run() {
        this.callback.onAction();
    }
}
