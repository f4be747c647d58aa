/*
 * Whether a ProfileSyncer fetch stored a profile whose text changed.
 */
package com.opera.max.core.sync;

public enum SyncResult {
    HAVE_UPDATE,
    NO_UPDATE
}
