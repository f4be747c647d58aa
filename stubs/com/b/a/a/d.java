// Stand-in for the async HTTP client's response handler under its shrunk name: android-async-http's
// AsyncHttpResponseHandler, whose success and failure callbacks take the short name a.
package com.b.a.a;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public abstract class d extends AsyncHttpResponseHandler {
    /** A 2xx answer. */
    public abstract void a(int statusCode, Header[] headers, byte[] responseBody);

    /** Any other answer (statusCode and body as received), or none at all (statusCode 0). */
    public abstract void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        a(statusCode, headers, responseBody);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        a(statusCode, headers, responseBody, error);
    }
}
