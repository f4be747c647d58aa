package com.opera.max.core.util;

import java.io.IOException;

/**
 * A request to the app's server through its routed proxy.
 */
public class ServerRequest extends OperaHttpClient {
    public final void open(String pathAndQuery, int options) throws IOException {
        getWithFlags(pathAndQuery, options);
    }
}
