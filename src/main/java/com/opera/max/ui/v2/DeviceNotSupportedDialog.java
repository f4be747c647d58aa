/*
 * Single-button dialog telling the user the device is not supported; it can't be dismissed by
 * touching outside. The content layout's description text gets SafeLinkMovementMethod so links in
 * it respond to taps. Each start sends a DEVICE_NOT_SUPPORTED event with manufacturer, model and
 * SDK level to both StatAgentManager and StatsReporter.
 */
package com.opera.max.ui.v2;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.analytics.StatAgentManager;
import com.opera.max.core.util.AnalyticsEvent;
import com.opera.max.core.util.AnalyticsEvents;
import com.opera.max.core.util.AnalyticsParam;
import com.opera.max.core.util.StatsReporter;
import com.opera.max.ui.base.SafeLinkMovementMethod;
import com.opera.max.ui.pass.dialogs.ConfirmDialogBase;

import java.util.Map;

public final class DeviceNotSupportedDialog extends ConfirmDialogBase {
    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        hideCancelButton();
        View rootView = inflater.inflate(R.layout.device_not_supported_dialog_layout, container,
                false);
        TextView descTextView = (TextView) rootView.findViewById(R.id.desc_text_view);
        descTextView.setMovementMethod(SafeLinkMovementMethod.getInstance());
        return rootView;
    }

    @Override
    protected final void releaseViews() {
    }

    @Override
    public final boolean isOutsideCancelable() {
        return false;
    }

    /**
     * onStart can run more than once for the same dialog, and every run sends the event again.
     */
    @Override
    public final void onStart() {
        super.onStart();

        String brand = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The SDK level is sent as a decimal string, for example 19 becomes "19".
        String androidVersion = String.valueOf(Build.VERSION.SDK_INT);

        // The same params map goes to both trackers, so both receive identical values.
        Map<String, String> params = AnalyticsEvents.buildParams(
                AnalyticsParam.BRAND.name(), brand,
                AnalyticsParam.MODEL.name(), model,
                AnalyticsParam.ANDROID_VERSION.name(), androidVersion);

        StatAgentManager.getInstance().trackEventWithParams(
                AnalyticsEvent.DEVICE_NOT_SUPPORTED.name(), params);
        StatsReporter.getInstance().trackEvent(AnalyticsEvent.DEVICE_NOT_SUPPORTED.name(),
                params);
    }
}
