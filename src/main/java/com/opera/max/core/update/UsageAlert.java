package com.opera.max.core.update;

/**
 * Posted on EventBus by AppBlocker when a foreground app covered by an active pass needs the user:
 * an app not yet bound to its pass, or a pass that needs activating.
 */
public final class UsageAlert {
    public final boolean activationRequired;
    public final String passId;
    public final int appId;
    public final boolean appBound;

    public UsageAlert(boolean activationRequired, String passId, int appId, boolean appBound) {
        this.activationRequired = activationRequired;
        this.passId = passId;
        this.appId = appId;
        this.appBound = appBound;
    }
}
