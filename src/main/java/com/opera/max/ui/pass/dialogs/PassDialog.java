/*
 * Lays out every pass dialog from one template. createContentView fills the subtitle, message and
 * hint from the getters and hides each one that is empty. It sets the icon and close button from
 * their hooks and passes both button texts to the base confirm dialog. It calls initContent last,
 * so a subclass can adjust views that are already filled. By default there is no hint, and both
 * the close button and the icon are visible.
 */
package com.opera.max.ui.pass.dialogs;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.opera.max.R;

/**
 * Base of the pass dialogs that the dialog activity hosts: a header title, a pass icon, an optional
 * subtitle, the message and a hint, a close button, and two buttons: the first is OK, the second
 * cancel.
 */
public abstract class PassDialog extends ConfirmDialogBase {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.pass_dialog_pass_info, container, false);
        setText((TextView) view.findViewById(R.id.pass_dialog_subtitle), getSubtitle());
        setText((TextView) view.findViewById(R.id.confirm_dialog_content), getMessage());
        setText((TextView) view.findViewById(R.id.confirm_dialog_sub_content), getHint());
        view.findViewById(R.id.pass_dialog_icon).setVisibility(isIconVisible() ? View.VISIBLE : View.GONE);
        View close = view.findViewById(R.id.pass_dialog_close);
        close.setVisibility(isCloseButtonVisible() ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is hidden, because a view that is GONE takes no
        // taps.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        setOkText(getFirstButtonText());
        setCancelText(getSecondButtonText());
        initContent();
        return view;
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        // Null and empty text both hide the line, so a subclass drops a line by returning null.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected final boolean isFooterVisible() {
        return true;
    }

    protected final void setHeaderTitle(String title) {
        setTitle(title);
    }

    /** Closes without a button: the listener hears OUTSIDE_TOUCHED. */
    protected final void closeDialog() {
        finish();
    }

    @Override
    protected void releaseViews() {
    }

    protected abstract void initContent();

    protected abstract String getSubtitle();

    protected abstract CharSequence getMessage();

    protected String getHint() {
        return null;
    }

    protected abstract String getFirstButtonText();

    protected abstract String getSecondButtonText();

    public boolean isCloseButtonVisible() {
        return true;
    }

    public boolean isIconVisible() {
        return true;
    }
}
