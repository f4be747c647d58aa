/*
 * Shows a reminder dialog for a pass found by the "pass_id" argument among the active passes, with
 * the pass title inserted into an HTML message. Confirming shows a toast about enabling the pass
 * later, and declining starts the VPN. The pass is looked up in createContentView before the
 * superclass builds the view.
 */
package com.opera.max.ui.pass;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.opera.max.R;
import com.opera.max.core.update.Pass;
import com.opera.max.core.update.PassManager;
import com.opera.max.core.util.ReplaceableToast;
import com.opera.max.core.web.VpnHelper;
import com.opera.max.ui.pass.dialogs.PassDialog;

public class PassActivationDialog extends PassDialog {
    private Pass pass;

    @Override
    protected final View createContentView(final LayoutInflater layoutInflater, final ViewGroup viewGroup) {
        // Runs before super.createContentView so the pass field is already set while the
        // superclass builds the view; getPass may give null, which getMessage tolerates.
        pass = PassManager.getInstance().getActivePassesChannel().getPass(this.args.getString("pass_id"));
        final View view = super.createContentView(layoutInflater, viewGroup);
        this.setHeaderTitle(this.getString(R.string.drarino_dialog_pass_reminder_title));
        return view;
    }

    @Override
    protected final void initContent() {
    }

    @Override
    protected void onOK() {
        super.onOK();
        ReplaceableToast.makeText(this.getActivity(), R.string.drarino_enable_pass_later);
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        // Declining the reminder still starts the VPN through VpnHelper, using the hosting
        // activity.
        VpnHelper.startVpn(getActivity());
    }

    @Override
    protected final String getSubtitle() {
        return null;
    }

    @Override
    protected final Spanned getMessage() {
        // Falls back to the default pass title when the pass is missing or its title is empty; for
        // example, a null pass gives the pass_default_title string. The result is parsed as HTML
        // so any markup in the resource is rendered.
        final String s = this.getString(R.string.drarino_dialog_pass_reminder_content, new Object[]{
                (pass != null && !TextUtils.isEmpty(pass.title)) ? pass.title : this.getString(R.string.pass_default_title)
        });
        return Html.fromHtml(s);
    }

    @Override
    protected final String getHint() {
        return this.getString(R.string.drarino_dialog_pass_reminder_sub_content);
    }

    @Override
    protected final String getFirstButtonText() {
        return this.getString(R.string.drarino_dialog_pass_reminder_cancel);
    }

    @Override
    protected final String getSecondButtonText() {
        return this.getString(R.string.drarino_dialog_pass_reminder_confirm);
    }

    @Override
    public final boolean isCloseButtonVisible() {
        return false;
    }
}
