/*
 * Titled dialog whose settings button opens a system settings page for the download manager app,
 * and whose cancel button only closes the dialog. onOK tries three targets in order: the app
 * details page of the platform downloads provider, then the details page of a package that
 * DownloadController finds, then the general app list. Each target that is absent falls through to
 * the next.
 */
package com.opera.max.ui.pass.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.opera.max.R;
import com.opera.max.download.DownloadController;

public class DownloadSettingsDialog extends TitleStyle {

    @Override
    protected void onOK() {
        super.onOK();

        boolean providerEnabled = true;
        // getApplicationEnabledSetting is used only to check that the package exists: it throws
        // IllegalArgumentException for an unknown package, and its return value is ignored, so a
        // disabled provider still counts as present.
        try {
            getActivity().getPackageManager().getApplicationEnabledSetting(
                    "com.android.providers.downloads");
        } catch (IllegalArgumentException e) {
            providerEnabled = false;
        }
        if (providerEnabled) {
            openAppSettings("com.android.providers.downloads");
        } else {
            String pkg = DownloadController.getInstance().findDownloadManagerPackage(getActivity());
            if (pkg != null) {
                openAppSettings(pkg);
            } else {
                openManageApps();
            }
        }
    }

    private void openAppSettings(String pkg) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + pkg));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openManageApps();
        }
    }

    private void openManageApps() {
        // If no activity handles the app list either, the exception is swallowed and nothing
        // opens.
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    protected void onCancel() {
        super.onCancel();
    }

    @Override
    protected final void releaseViews() {
    }

    @Override
    protected final String getTitle() {
        return getString(R.string.Download_confirm_title);
    }

    @Override
    protected final String getPositiveLabel() {
        return getString(R.string.Dialog_SETTINGS);
    }

    @Override
    protected final String getNegativeLabel() {
        return getString(R.string.Dialog_Cancel);
    }

}
