package com.opera.max.core.profiler;

/**
 * The traffic profiles usage is recorded under.
 */
public final class NetworkProfiler {
    /** Traffic under no special profile. */
    public static final int PROFILE_BREAK_FREE = 0;

    private NetworkProfiler() {
    }
}
