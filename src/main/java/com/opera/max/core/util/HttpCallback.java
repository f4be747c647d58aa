package com.opera.max.core.util;

/**
 * Events of an AsyncHttpTask: the status, then the whole body in one onData, or onError.
 */
public interface HttpCallback {
    void onStatus(int status);

    void onData(byte[] data, int offset, int length);

    void onError();
}
