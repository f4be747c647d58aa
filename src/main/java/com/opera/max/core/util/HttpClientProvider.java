package com.opera.max.core.util;

import com.b.a.a.a_2;

/**
 * The app's shared asynchronous HTTP client, and separate clients for callers that keep their own.
 */
public final class HttpClientProvider {
    private static a_2 client;

    public static synchronized a_2 getClient() {
        if (client == null) {
            client = new a_2();
        }
        return client;
    }

    public static a_2 getInstance() {
        return getClient();
    }

    /** A client of its own for requests to the given server; the requests name their full URLs. */
    public static a_2 createClient(String serverUrl) {
        return new a_2();
    }
}
