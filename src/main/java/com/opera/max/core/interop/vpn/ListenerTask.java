package com.opera.max.core.interop.vpn;

import com.opera.max.core.util.HandlerTask;

/**
 * A task that TaskRegistry posts to the main thread on each change.
 */
public abstract class ListenerTask extends HandlerTask {
    public abstract void execute();

    @Override
    protected final void run() {
        execute();
    }
}
