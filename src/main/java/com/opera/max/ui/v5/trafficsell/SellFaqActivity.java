/*
 * Shows the sale FAQ: reads an HTML raw resource in one piece, renders it into a text view with
 * clickable links, and leaves the text empty if reading or parsing throws.
 */
package com.opera.max.ui.v5.trafficsell;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.ui.pass.PassBaseActivity;

import java.io.InputStream;

public class SellFaqActivity extends PassBaseActivity {

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(SellUtils.getLayoutRes("v5_sell_faq_activity"));
        titleView.setText(R.string.v5_sell_faq);

        try {
            TextView faqContent = (TextView) findViewById(SellUtils.getIdRes("v5_sell_faq"));
            InputStream in = getResources().openRawResource(SellUtils.getRawRes("v5_sell_faq"));
            byte[] buffer;
            try {
                // The buffer is sized from available() and filled by a single read, so the
                // resource is taken as one block.
                buffer = new byte[in.available()];
                in.read(buffer);
            } finally {
                in.close();
            }

            faqContent.setText(Html.fromHtml(new String(buffer)));
            // Without a link movement method, the links rendered from the HTML would not respond
            // to taps.
            faqContent.setMovementMethod(new LinkMovementMethod());
        } catch (Exception e) {
            // Leave the FAQ text empty if the resource can't be read
        }
    }

}
