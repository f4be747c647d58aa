/*
 * Fills a message dialog from overridable getters. The message is shown only when it is non-null,
 * and the title is passed on as given. Each button text replaces the base label only when it is
 * non-null. The OK text comes from getOkText, which by default returns getPositiveLabel, so a
 * subclass may override either one.
 */
package com.opera.max.ui.pass.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.opera.max.R;

/**
 * Confirm dialog with a title, a message and both buttons, each text supplied by the subclass. A
 * null text keeps what the layout shows.
 */
public abstract class TitleStyle extends ConfirmDialogBase {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.pass_message_dialog, container, false);
        TextView messageView = (TextView) view.findViewById(R.id.pass_message_text);
        String message = getMessage();
        messageView.setText(message);
        // A null message hides the text view, while an empty string still leaves it visible.
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        setTitle(getTitle());
        if (getOkText() != null) {
            // A null text leaves the base dialog's own label in place.
            setOkText(getOkText());
        }
        if (getNegativeLabel() != null) {
            setCancelText(getNegativeLabel());
        }
        return view;
    }

    @Override
    protected boolean isFooterVisible() {
        return true;
    }

    public final void setResultListener(ResultListener listener) {
        setListener(listener);
    }

    protected String getTitle() {
        return null;
    }

    protected String getMessage() {
        return null;
    }

    protected String getPositiveLabel() {
        return null;
    }

    protected String getOkText() {
        return getPositiveLabel();
    }

    protected String getNegativeLabel() {
        return null;
    }
}
