/*
 * Base activity for pass screens that replaces the action bar with a custom title bar holding a
 * back button, a title and an optional notice. Both the system back key and the title bar back
 * button go through goBack, which subclasses may override; by default it finishes with a slide
 * transition. showNotice needs onCreate to have found the notice view, which only happens when an
 * action bar exists.
 */
package com.opera.max.ui.pass;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.ui.v2.EventBusActivity;

public abstract class PassBaseActivity extends EventBusActivity {

    protected ActionBar actionBar;

    private TextView noticeView;
    protected TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // getActionBar returns null when the theme has no action bar; then the custom bar is
        // skipped and titleView and noticeView stay null.
        actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setCustomView(R.layout.pass_activity_sub_page_title_bar);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            findViewById(R.id.pass_title_bar_back).setOnClickListener(new BackClickListener(this));
            titleView = (TextView) findViewById(R.id.pass_title_bar_title);
            if (titleView != null) {
                CharSequence title = getTitle();
                titleView.setText(title == null ? "" : title.toString());
            }

            noticeView = (TextView) findViewById(R.id.pass_title_bar_notice);
        }
    }

    public final void hideTitle() {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }

    public final void showNotice(String noticeText, View.OnClickListener noticeOnClickListener) {
        // An empty text or a null listener hides the notice and clears both its text and its click
        // handler, so a stale handler cannot fire later.
        if (TextUtils.isEmpty(noticeText) || noticeOnClickListener == null) {
            noticeView.setVisibility(View.GONE);
            noticeView.setText("");
            noticeView.setOnClickListener(null);
            return;
        }

        noticeView.setVisibility(View.VISIBLE);
        noticeView.setText(noticeText);
        noticeView.setOnClickListener(noticeOnClickListener);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    protected void goBack() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so this slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.dream_vpn_animation_left_translate_in, R.anim.dream_vpn_animation_right_translate_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
