/*
 * Wraps one DefaultHttpClient whose request interceptor is built with this wrapper, so each
 * execute call passes through that interceptor before going out. enableCurlLogging and
 * disableCurlLogging swap the logConfig the wrapper holds, and access$400 renders a request as a
 * curl command line.
 */
package com.alipay.android.http.log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * An HTTP client that logs each request it executes as a curl command line, while logging is
 * enabled.
 */
public final class HttpClientWrapper
{
    private final DefaultHttpClient client = new DefaultHttpClient();
    /**
     * Null while curl logging is off; each enable call replaces it with a new tag and level.
     */
    LogConfig logConfig;

    public HttpClientWrapper()
    {
        client.addRequestInterceptor(new LogInterceptor(this, (byte) 0));
    }

    public void enableCurlLogging(String tag, int level)
    {
        logConfig = new LogConfig(tag, level);
    }

    public void disableCurlLogging()
    {
        logConfig = null;
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException
    {
        return client.execute(request);
    }

    /**
     * The request as a curl command: method, headers, a body that can be read again, and the URI.
     */
    static String access$400(HttpUriRequest request)
    {
        StringBuilder curl = new StringBuilder("curl -X ").append(request.getMethod());
        for (Header header : request.getAllHeaders())
        {
            curl.append(" --header \"").append(header.toString().trim()).append('"');
        }
        if (request instanceof HttpEntityEnclosingRequest)
        {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            // Only repeatable entities are written, since writing a non-repeatable entity can use
            // up its content.
            if (entity != null && entity.isRepeatable())
            {
                try
                {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    entity.writeTo(body);
                    curl.append(" --data-ascii \"").append(body.toString()).append('"');
                }
                catch (IOException e)
                {
                    // A failed read still gives a command, with a marker where the body would be.
                    curl.append(" [body unreadable]");
                }
            }
        }
        // Example: a GET with one header "Accept: text/plain" gives: curl -X GET --header "Accept:
        // text/plain" "<uri>".
        return curl.append(" \"").append(request.getURI()).append('"').toString();
    }
}
