/*
 * Outcome of one update run. The status-and-message constructor is for every status except
 * SUCCESS_CHANGED and leaves channels null. The array constructor always means SUCCESS_CHANGED
 * with no message, and onUpdateResult relies on that array being non-null.
 */
package com.opera.max.core.update;

public final class UpdateResult2 {
    private static final boolean ASSERTIONS_DISABLED = !ChannelUpdater2.class.desiredAssertionStatus();
    public final UpdateStatus status;
    public final String message;
    public final ChannelUpdate channels[];

    public UpdateResult2(UpdateStatus status, String msg) {
        if (!ASSERTIONS_DISABLED && status == UpdateStatus.SUCCESS_CHANGED) {
            throw new AssertionError();
        } else {
            this.status = status;
            this.message = msg;
            channels = null;
            return;
        }
    }

    public UpdateResult2(ChannelUpdate channelUpdate[]) {
        status = UpdateStatus.SUCCESS_CHANGED;
        message = null;
        channels = channelUpdate;
    }
}
