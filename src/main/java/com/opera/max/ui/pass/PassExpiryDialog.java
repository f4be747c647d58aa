/*
 * Tells the user that a pass has expired and picks one of four messages. The choice depends on
 * whether the expiry came from a data cap and whether the pass group still holds another lasting
 * pass. The "pass_group_id", "pass_title" and "expire_datacap" arguments are read in
 * createContentView before the superclass builds the view. Declining opens the group's detail
 * screen through DrarinoLauncher.
 */
package com.opera.max.ui.pass;

import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.opera.max.R;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.update.Pass;
import com.opera.max.core.update.PassGroup;
import com.opera.max.core.update.StatusManager;
import com.opera.max.core.web.ServerTimeManager;
import com.opera.max.ui.pass.dialogs.PassDialog;

public class PassExpiryDialog extends PassDialog {
    private String passGroupId;
    private String passTitle;
    private boolean expireDatacap;

    @Override
    protected final View createContentView(final LayoutInflater layoutInflater, final ViewGroup viewGroup) {
        this.passGroupId = this.args.getString("pass_group_id");
        this.passTitle = this.args.getString("pass_title");
        this.expireDatacap = this.args.getBoolean("expire_datacap");

        // When StatusManager no longer knows the group, closeDialog is requested, but the method
        // carries on, so the content view is still built and returned.
        if (StatusManager.getInstance().getItemGroup(passGroupId) == null) {
            closeDialog();
        }

        final View view = super.createContentView(layoutInflater, viewGroup);
        this.setHeaderTitle(this.getString(R.string.drarino_dialog_pass_expired_title));
        return view;
    }

    @Override
    protected final void initContent() {
    }

    @Override
    protected void onOK() {
        super.onOK();
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        // Opens PassDetailActivity for this group wrapped in DrarinoStartActivity; the application
        // context works because the launcher adds NEW_TASK.
        DrarinoLauncher.startActivityWrapped(PassDetailActivity.createIntent(ApplicationEnvironment.getAppContext(), this.passGroupId));
    }

    @Override
    protected final String getSubtitle() {
        return null;
    }

    @Override
    protected final Spanned getMessage() {
        String s;
        // Set when the group still holds a pass that is more than a minute away from expiring
        boolean b = false;
        // Only the first group whose source key matches is examined; the outer break stops the
        // scan there whether or not a lasting pass was found.
        for (final PassGroup passGroup : StatusManager.getInstance().getGroups()) {
            if (passGroup.source.key.equals(this.passGroupId)) {
                for (final Pass pass : passGroup.passes) {
                    // Example: a difference of 120000 between obsoleteTime and server time exceeds
                    // 60000 and sets b, while a difference of 30000 does not.
                    if (pass.obsoleteTime - ServerTimeManager.peekInstance().getServerTime() > 60000L) {
                        b = true;
                        break;
                    }
                }
                break;
            }
        }
        // A lasting pass selects the "use_next" wordings; expireDatacap then picks the data cap
        // wording in either branch.
        if (b) {
            if (this.expireDatacap) {
                s = this.getString(R.string.drarino_dialog_pass_expired_datacap_use_next_content, new Object[]{this.passTitle});
            } else {
                s = this.getString(R.string.drarino_dialog_pass_expired_use_next_content, new Object[]{this.passTitle});
            }
        } else if (this.expireDatacap) {
            s = this.getString(R.string.drarino_dialog_pass_expired_datacap_content, new Object[]{this.passTitle});
        } else {
            s = this.getString(R.string.drarino_dialog_pass_expired_content, new Object[]{this.passTitle});
        }
        return Html.fromHtml(s);
    }

    @Override
    protected final String getFirstButtonText() {
        return this.getString(R.string.drarino_dialog_pass_expired_confirm);
    }

    @Override
    protected final String getSecondButtonText() {
        return this.getString(R.string.drarino_dialog_pass_expired_buy);
    }

    @Override
    public final boolean isCloseButtonVisible() {
        return false;
    }

    @Override
    public final boolean isIconVisible() {
        return false;
    }
}
