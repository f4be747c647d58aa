package com.opera.max.ui.pulltorefresh;

/**
 * The directions a list may be pulled from. The int values are those of the ptrMode attribute.
 */
public enum PullMode {
    DISABLED,
    PULL_FROM_START,
    PULL_FROM_END;

    static PullMode fromValue(int value) {
        switch (value) {
            case 0:
                return DISABLED;
            case 2:
                return PULL_FROM_END;
            default:
                return PULL_FROM_START;
        }
    }
}
