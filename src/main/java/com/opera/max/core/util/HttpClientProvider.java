package com.opera.max.core.util;

import com.loopj.android.http.AsyncHttpClient;

/**
 * The app's shared asynchronous HTTP client, and separate clients for callers that keep their own.
 */
public final class HttpClientProvider {
    private static AsyncHttpClient client;

    public static synchronized AsyncHttpClient getClient() {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        return client;
    }

    public static AsyncHttpClient getInstance() {
        return getClient();
    }

    /** A client of its own for requests to the given server; the requests name their full URLs. */
    public static AsyncHttpClient createClient(String serverUrl) {
        return new AsyncHttpClient();
    }
}
