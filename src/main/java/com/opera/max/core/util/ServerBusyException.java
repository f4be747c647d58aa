/*
 * OperaHttpClient.checkResponseCode throws this for a 503 whose X-Opera-Info contains "e=3".
 */
package com.opera.max.core.util;

public final class ServerBusyException extends ServerHttpException {
    public ServerBusyException() {
        super(503);
    }
}
