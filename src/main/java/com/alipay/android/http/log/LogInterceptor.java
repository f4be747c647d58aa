/*
 * Request interceptor that prints one log line per outgoing request, using the tag and level from
 * the client's current log configuration; nothing is printed when that configuration is null or
 * its level is not loggable for the tag.
 */
package com.alipay.android.http.log;

import android.util.Log;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * 日志打印拦截器.
 *
 */
final class LogInterceptor implements HttpRequestInterceptor
{
    private LogInterceptor(HttpClientWrapper client)
    {
        this.client = client;
    }

    // 供外部构造使用，附加参数不参与逻辑
    LogInterceptor(HttpClientWrapper client, byte unused)
    {
        this(client);
    }

    public final void process(HttpRequest request, HttpContext context)
    {
        // The config is read on every call, so replacing client.logConfig takes effect from the
        // next request on.
        LogConfig logCfg = client.logConfig;
        // Only HttpUriRequest instances are logged, because access$400 takes that type.
        if (logCfg != null && Log.isLoggable(logCfg.tag, logCfg.level) && request instanceof HttpUriRequest)
        {
            String msg = HttpClientWrapper.access$400((HttpUriRequest) request);
            Log.println(logCfg.level, logCfg.tag, msg);
        }
    }

    final HttpClientWrapper client;
}
