package com.opera.max.core.util;

import java.io.IOException;

/**
 * An exception thrown if HTTP request or connection initialization fails with a
 * non-OK (not 200) status code.
 */
public class ServerHttpException extends IOException {
    public final int statusCode;

    public ServerHttpException(int statusCode) {
        super("Server HTTP error " + statusCode);
        this.statusCode = statusCode;
    }
}
