/*
 * Single-fragment activity that reads web view options from intent extras, keyed by WebViewExtra
 * names, and hosts a WebFragment built from them. It applies the title extra when present.
 */
package com.opera.max.ui.v2;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

public class WebActivity extends SingleFragmentActivity {
    private String url;
    private String title;
    private boolean showProgress;
    private String openType;
    private boolean enableJs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fields are filled before super.onCreate, so they are already set if super.onCreate
        // calls createFragment.
        Intent intent = getIntent();
        url = intent.getStringExtra(WebViewExtra.URL.name());
        title = intent.getStringExtra(WebViewExtra.TITLE.name());
        showProgress = intent.getBooleanExtra(WebViewExtra.SHOW_PROGRESS.name(), false);
        openType = intent.getStringExtra(WebViewExtra.OPEN_TYPE.name());
        enableJs = intent.getBooleanExtra(WebViewExtra.ENABLE_JS.name(), false);
        super.onCreate(savedInstanceState);

        // The title is only applied when the extra is present; otherwise the activity keeps its
        // default title.
        if (title != null) {
            setTitle(title);
        }
    }

    @Override
    public final Fragment createFragment() {
        // Passes the URL and the two flags, which default to false when their extras are missing.
        return WebFragment.newInstance(url, showProgress, enableJs);
    }
}
