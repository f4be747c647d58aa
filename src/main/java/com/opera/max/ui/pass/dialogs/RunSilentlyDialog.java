/*
 * Exit dialog that offers to run silently or to exit. Cancel only reports the choice to analytics.
 * OK reports the choice, stores RUN_SILENTLY as true and cancels the app's notifications. It then
 * stops the VPN and the package auto-query scheduler, sets AdvertUtil.shouldShowAdvert, and
 * finishes the hosting activity.
 */
package com.opera.max.ui.pass.dialogs;

import android.app.NotificationManager;
import android.content.Context;

import com.opera.max.R;
import com.opera.max.core.UserSettings;
import com.opera.max.core.util.AnalyticsEvents;
import com.opera.max.core.web.VpnStateManager;
import com.opera.max.ui.packagequery.PackageAutoQueryScheduler;
import com.opera.max.ui.v5.advert.AdvertUtil;

public final class RunSilentlyDialog extends TitleStyle {

    @Override
    protected final void onCancel() {
        super.onCancel();
        AnalyticsEvents.reportExitDialogChoice(false);
    }

    @Override
    protected final void onOK() {
        super.onOK();
        AnalyticsEvents.reportExitDialogChoice(true);
        // The RUN_SILENTLY flag is written before anything is stopped, so it is stored even if a
        // later step throws.
        UserSettings.getInstance().putBool("RUN_SILENTLY", true);
        ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE))
                .cancelAll();
        VpnStateManager.getInstance().stop();
        PackageAutoQueryScheduler.getInstance().stop();
        AdvertUtil.shouldShowAdvert = true;
        getActivity().finish();
    }

    @Override
    protected final void releaseViews() {
    }

    @Override
    protected final String getTitle() {
        return getString(R.string.v2_button_exit_text);
    }

    @Override
    protected final String getPositiveLabel() {
        return getString(R.string.DIALOG_MESSAGE_RUN_SILENTLY);
    }

    @Override
    protected final String getNegativeLabel() {
        return getString(R.string.DIALOG_MESSAGE_EXIT_OMO);
    }

}
