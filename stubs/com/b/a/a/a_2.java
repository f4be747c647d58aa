// Stand-in for the async HTTP client under its shrunk name: an android-async-http AsyncHttpClient with the short-named calls.
package com.b.a.a;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpEntity;

public class a_2 extends AsyncHttpClient {
    /** A header sent with every later request. */
    public void a(String header, String value) {
        addHeader(header, value);
    }

    /** GET of the url. */
    public RequestHandle a(String url, ResponseHandlerInterface handler) {
        return get(url, handler);
    }

    /** POST of the entity, of this content type, to the url. */
    public RequestHandle a(Context context, String url, HttpEntity entity, String contentType,
                           ResponseHandlerInterface handler) {
        return post(context, url, entity, contentType, handler);
    }
}
