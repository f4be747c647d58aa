/*
 * Tells the user that a pass does not cover a given app. The "pass_id" and "app_id" arguments are
 * used to look up the pass among the active passes and the app in ApplicationManager. The message
 * names both, and confirming downloads the pass's listed app whose package name matches the given
 * app. Both lookups happen in createContentView before the superclass builds the view. onOK and
 * getMessage dereference passInfo and appInfo without null checks, so both must resolve.
 */
package com.opera.max.ui.pass;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.opera.max.R;
import com.opera.max.download.DownloadController;
import com.opera.max.core.update.Pass;
import com.opera.max.core.update.PassApp;
import com.opera.max.core.update.PassManager;
import com.opera.max.core.web.AppInfo;
import com.opera.max.core.web.ApplicationManager;
import com.opera.max.ui.pass.dialogs.PassDialog;

import java.util.List;

public class PassBindAppDialog extends PassDialog {
    private Pass passInfo;
    private AppInfo appInfo;

    @Override
    protected final View createContentView(final LayoutInflater layoutInflater, final ViewGroup viewGroup) {
        final Bundle arguments = this.args;
        String passId = arguments.getString("pass_id");
        // Bundle.getInt yields 0 when "app_id" is absent, and that 0 is then passed to getApp.
        int appId = arguments.getInt("app_id");

        passInfo = PassManager.getInstance().getActivePassesChannel().getPass(passId);
        appInfo = ApplicationManager.getInstance().getApp(appId);

        final View view = super.createContentView(layoutInflater, viewGroup);
        this.setHeaderTitle(this.getString(R.string.drarino_dialog_pass_invalid_title));
        return view;
    }

    @Override
    protected final void initContent() {
    }

    @Override
    protected void onOK() {
        super.onOK();
        List<PassApp> appsInfo = passInfo.appsInfo;
        if (appsInfo.isEmpty()) {
            return;
        }

        // Scans the pass's app list for an entry whose package name equals the dialog app's
        // package name, then downloads it by its URL and name; if nothing matches, nothing is
        // downloaded.
        for (final PassApp info : appsInfo) {
            if(info.packageName.equals(appInfo.getPackageName())) {
                DownloadController.getInstance().startDownload(info.downloadUrl, info.name);
                // Only the first matching entry is downloaded.
                break;
            }
        }
    }

    @Override
    protected void onCancel() {
        super.onCancel();
    }

    @Override
    protected final String getSubtitle() {
        return null;
    }

    @Override
    protected final Spanned getMessage() {
        String passTitle = passInfo.title;
        // The app name is the first format argument and the pass title the second.
        final String s = this.getString(R.string.drarino_dialog_pass_invalid_content, new Object[]{appInfo.getName(), passTitle});
        return Html.fromHtml(s);
    }

    @Override
    protected final String getFirstButtonText() {
        return this.getString(R.string.drarino_dialog_pass_invalid_confirm);
    }

    @Override
    protected final String getSecondButtonText() {
        return this.getString(R.string.drarino_dialog_pass_invalid_cancel);
    }

    @Override
    public final boolean isCloseButtonVisible() {
        return false;
    }
}
