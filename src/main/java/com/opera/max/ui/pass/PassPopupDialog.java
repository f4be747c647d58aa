/*
 * Builds a pass promotion dialog on the PassDialog layout. createContentView looks up the pass
 * before the base class fills the texts, so getMessage can already name it. The message uses the
 * pass title, or the default title when the pass is missing or its title is empty. OK runs the
 * base OK handling first and then opens the detail screen of the pass's group; with no pass it
 * only does the former.
 */
package com.opera.max.ui.pass;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.opera.max.R;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.update.Pass;
import com.opera.max.core.update.PassManager;
import com.opera.max.ui.pass.dialogs.PassDialog;

/**
 * Promotes a store pass for the app in use, looked up by the "pass_id" argument. OK opens the
 * pass's detail screen; cancel only closes.
 */
public class PassPopupDialog extends PassDialog {
    /**
     * Set in createContentView and null when the store no longer offers the pass; each later use
     * checks for that.
     */
    private Pass pass;

    @Override
    protected final View createContentView(final LayoutInflater layoutInflater, final ViewGroup viewGroup) {
        pass = PassManager.getInstance().getAvailablePassesChannel().getPass(this.args.getString("pass_id"));
        // A pass gone from the store closes the dialog.
        if (pass == null) {
            closeDialog();
        }
        final View view = super.createContentView(layoutInflater, viewGroup);
        this.setHeaderTitle(this.getString(R.string.drarino_dialog_pass_promo_title));
        return view;
    }

    @Override
    protected final void initContent() {
    }

    @Override
    protected void onOK() {
        super.onOK();
        if (pass != null) {
            DrarinoLauncher.startActivityWrapped(PassDetailActivity.createIntent(ApplicationEnvironment.getAppContext(), pass.groupId));
        }
    }

    @Override
    protected final String getSubtitle() {
        // A null subtitle hides the subtitle line in PassDialog.
        return null;
    }

    @Override
    protected final Spanned getMessage() {
        return Html.fromHtml(this.getString(R.string.drarino_dialog_pass_promo_content,
                (pass != null && !TextUtils.isEmpty(pass.title)) ? pass.title : this.getString(R.string.pass_default_title)));
    }

    @Override
    protected final String getFirstButtonText() {
        return this.getString(R.string.drarino_dialog_pass_promo_confirm);
    }

    @Override
    protected final String getSecondButtonText() {
        return this.getString(R.string.drarino_dialog_pass_promo_cancel);
    }

    @Override
    public final boolean isCloseButtonVisible() {
        return false;
    }
}
