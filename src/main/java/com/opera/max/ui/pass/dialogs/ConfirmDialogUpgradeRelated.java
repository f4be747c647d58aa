/*
 * "See also" dialog showing a message with only the OK button. setMessage works before or after
 * the view exists: it stores the text and updates the view only once it is bound, and
 * createContentView applies the stored text.
 */
package com.opera.max.ui.pass.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.opera.max.R;

public class ConfirmDialogUpgradeRelated extends ConfirmDialogBase {
    @InjectView(R.id.message) private TextView mMessageView;
    private String message;
    
    /**
     * Returns this so the call can be chained when the dialog is built.
     */
    public final ConfirmDialogUpgradeRelated setMessage(String message) {
        this.message = message;
        updateMessageView();
        return this;
    }
    
    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup contentRoot) {
        View rootView = inflater.inflate(R.layout.dialog_content_upgrade_related, contentRoot, false);
        ButterKnife.inject(this, rootView);
        setTitle(getString(R.string.v5_see_also));
        updateMessageView();
        hideCancelButton();
        return rootView;
    }
    
    private void updateMessageView() {
        // A null message leaves the view's current text in place.
        if (message != null && mMessageView != null) {
            mMessageView.setText(message);
        }
    }
    
    @Override
    protected final void releaseViews() {
        ButterKnife.reset(this);
    }
}
