/*
 * Gives HtmlTextActivity the HTML of the raw eula resource. The resource is read in one call into
 * a buffer sized by available() and decoded with the platform default charset; start opens this
 * screen.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import com.opera.max.R;

public class DrarinoPassEULAActivity extends HtmlTextActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, DrarinoPassEULAActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected final String getHtml() throws IOException {
        InputStream inStream = getResources().openRawResource(R.raw.eula);
        byte[] buffer;
        int size;

        try {
            size = inStream.available();
            buffer = new byte[size];

            inStream.read(buffer);

            return new String(buffer);
        } finally {
            inStream.close();
        }
    }
}
