/*
 * Works like the EULA screen but for the raw faq resource. The bytes go into a buffer sized by
 * available(), the stream is closed in finally, and the text is decoded after closing.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import com.opera.max.R;

public class DrarinoPassFAQActivity extends HtmlTextActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, DrarinoPassFAQActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected final String getHtml() throws IOException {
        InputStream inStream = getResources().openRawResource(R.raw.faq);
        byte[] buffer;
        int size;

        try {
            size = inStream.available();
            buffer = new byte[size];

            inStream.read(buffer);
        } finally {
            inStream.close();
        }

        return new String(buffer);
    }
}
