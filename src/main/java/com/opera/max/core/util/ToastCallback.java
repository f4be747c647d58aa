package com.opera.max.core.util;

/**
 * A callback that can be attached to a {@link ReplaceableToast}.
 */
public interface ToastCallback {
}
