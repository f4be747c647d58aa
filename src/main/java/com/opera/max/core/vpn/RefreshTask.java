/*
 * Empty event type posted on the EventBus after online config is applied.
 */
package com.opera.max.core.vpn;

public final class RefreshTask {
}
