// Stand-in for the async HTTP client's text response handler under its shrunk name: every answer the server gives,
// whatever its status, goes to a(status, text); g() is called when no answer came.
package com.b.a.a;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.UnsupportedEncodingException;

public abstract class m extends AsyncHttpResponseHandler {
    public m() {
        this("UTF-8");
    }

    public m(String encoding) {
        setCharset(encoding);
    }

    public abstract void a(int statusCode, String responseBody);

    /** No answer: the connection failed or timed out. */
    public abstract void g();

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        a(statusCode, text(responseBody));
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (statusCode == 0) {
            g();
        } else {
            a(statusCode, text(responseBody));
        }
    }

    private String text(byte[] body) {
        try {
            return body == null ? null : new String(body, getCharset());
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
