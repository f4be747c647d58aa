/*
 * OperaHttpClient.checkResponseCode throws this for a 503 whose X-Opera-Info contains "e=5".
 */
package com.opera.max.core.util;

public final class ServerOverloadException extends ServerHttpException {
    public ServerOverloadException() {
        super(503);
    }
}
