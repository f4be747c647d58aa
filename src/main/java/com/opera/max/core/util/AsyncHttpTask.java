/*
 * Runs a configured request on a thread of its own: the setters fill fields that execute() reads
 * once that thread starts, so they belong before start(). Each result passes through deliver(),
 * which drops it after cancel() or when there is no listener, and otherwise runs it inline or
 * posts it to the handler.
 */
package com.opera.max.core.util;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * One HTTP request on a background thread. The listener gets onStatus, then onData with the whole
 * body, or onError; on the given handler's thread, or on the worker thread when it is null.
 * Nothing is delivered after cancel().
 */
public class AsyncHttpTask {
    private final Context context;
    private final String url;
    /**
     * Kept in insertion order and applied after Accept-Encoding, so a caller's own Accept-Encoding
     * header replaces the gzip request.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private HttpMethod method = HttpMethod.GET;
    private boolean compression = true;
    private String body;
    private HttpCallback listener;
    private Handler handler;
    /**
     * Volatile because cancel() comes from the caller's thread while the worker and the handler's
     * thread read it.
     */
    private volatile boolean cancelled;

    public AsyncHttpTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setBody(String body) {
        this.body = body;
    }

    /** Asks for a plain response instead of a gzip one. */
    public void disableCompression() {
        compression = false;
    }

    public void setListener(HttpCallback listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public void start() {
        // Thirty seconds each for connecting and for every read.
        startWithTimeout(30000);
    }

    public void startWithTimeout(final int timeoutMs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute(timeoutMs);
            }
        }, "AsyncHttpTask").start();
    }

    public void cancel() {
        cancelled = true;
    }

    private void execute(int timeoutMs) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestMethod(method.name());
            if (compression) {
                conn.setRequestProperty("Accept-Encoding", "gzip");
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // The body goes out only for POST, as UTF-8 bytes; a body set on a GET request is not
            // sent.
            if (method == HttpMethod.POST && body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body.getBytes("UTF-8"));
                } finally {
                    StreamUtils.closeQuietly(out);
                }
            }
            // getResponseCode sends the request and waits for the headers; the status is delivered
            // before the body is read, so a later read failure gives onStatus followed by onError.
            final int status = conn.getResponseCode();
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onStatus(status);
                }
            });
            // For status 400 and above the body comes from the error stream, so a 404 still ends
            // in onData with the server's error page; a missing stream gives an empty array.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            final byte[] data;
            try {
                // Only a response the server marks as gzip is unpacked, whatever was asked for.
                if (in != null && "gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                }
                data = in == null ? new byte[0] : StreamUtils.readBytes(in);
            } finally {
                StreamUtils.closeQuietly(in);
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onData(data, 0, data.length);
                }
            });
        } catch (IOException | RuntimeException e) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onError();
                }
            });
        } finally {
            StreamUtils.disconnectQuietly(conn);
        }
    }

    private void deliver(final Runnable event) {
        // Checked when the event is created, so no work is queued for a cancelled task.
        if (cancelled || listener == null) {
            return;
        }
        if (handler == null) {
            event.run();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the handler's thread, since cancel() may come between
                    // posting and running.
                    if (!cancelled) {
                        event.run();
                    }
                }
            });
        }
    }
}
