/*
 * Builds WebActivity from an intent carrying URL, TITLE and ENABLE_JS, then searches the window's
 * view tree for a WebView. It checks that the WebView's last loaded URL is the one in the intent
 * and that a JavaScript interface named WebAppBridge is registered.
 */
package com.opera.max.ui.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J17: the web screen loads the page its intent names, with the app bridge when JavaScript is asked for. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    @Test
    public void loadsThePageOfItsIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("URL", "http://cp.example/")
                .putExtra("TITLE", "Page")
                .putExtra("ENABLE_JS", true);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Searching from the decor view finds the WebView wherever the layout nests it.
        WebView web = find(activity.getWindow().getDecorView());
        assertNotNull(web);
        assertEquals("http://cp.example/", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("WebAppBridge"));
    }

    /**
     * Depth-first search in child order that returns the first WebView met, or null when the tree
     * has none; the children of a WebView are never searched, since it is returned at once.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
