/*
 * Lists call identifiers; NativeCallbacks matches their ordinals against integer ids from native
 * code.
 */
package com.opera.max.core;

public enum NativeCallId {
    UPLOAD_STREAMWATCHER_LOG,

    CHECK_SLOT_STATE
}
