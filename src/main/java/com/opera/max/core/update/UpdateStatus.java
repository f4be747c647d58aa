/*
 * Outcomes of an update run. isSuccess covers both SUCCESS values, and ChannelUpdater2 picks its
 * retry gate and alarm backoff from the status.
 */
package com.opera.max.core.update;

/**
 * 更新任务调度情况
 *
 */
public enum UpdateStatus {
    SUCCESS_UP_TO_DATE, SUCCESS_CHANGED, ERROR_NETWORK, ERROR_SERVER, ERROR_SERVER_GEO_IP, ERROR_SERVER_RESPONSE_FORMAT, ERROR_SERVER_PENDING_ORDER, ERROR_UPDATE_LATER;

    public final boolean isSuccess() {
        return this == SUCCESS_CHANGED || this == SUCCESS_UP_TO_DATE;
    }

    public final boolean isChanged() {
        return this == SUCCESS_CHANGED;
    }
}
