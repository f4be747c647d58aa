/*
 * Activity for VPN approval, started by the static launchers only when VpnHelper.needsApproval is
 * true. The intent carries a stopped-function bitmask and show_ui set to false. onCreate reads and
 * removes these extras. With show_ui it shows a dialog naming the stopped functions, with an
 * approve button that calls reloadPage and a cancel button; without it, it calls reloadPage at
 * once. The prepare callbacks then set VPN direct mode and report the decision to analytics.
 */
package com.opera.max.ui.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.AppSettings;
import com.opera.max.core.SettingKey;
import com.opera.max.core.UserSettings;
import com.opera.max.core.analytics.StatAgentManager;
import com.opera.max.core.util.AnalyticsEvent;
import com.opera.max.core.util.AnalyticsEvents;
import com.opera.max.core.util.AnalyticsParam;
import com.opera.max.core.util.DecisionResult;
import com.opera.max.core.web.VpnHelper;
import com.opera.max.core.web.VpnPrepareResult;
import com.opera.max.ui.packagequery.ActivityExtra;

import java.util.Map;

public class VpnApprovalActivity extends com.opera.max.ui.drarino.BaseWebActivity {
    /**
     * Read from the show_ui extra, default false. The static launchers always set it to false, so
     * the dialog only appears for an intent that carries true.
     */
    private boolean showUi;
    // Bit 1: data saver, bit 2: data encryption.
    private int stoppedFunctionType;

    /**
     * Returns true only when it actually started the activity, and false when no approval is
     * needed.
     */
    private static boolean startApproval(Context context, int stoppedFunctionType) {
        if (VpnHelper.needsApproval(context)) {
            Intent intent = new Intent(context, VpnApprovalActivity.class);
            // NEW_TASK allows starting from a non-activity context. The activity is also kept out
            // of recents and opens without a transition animation.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("extra_stopped_function_type", stoppedFunctionType);
            intent.putExtra("show_ui", false);
            intent.putExtra(ActivityExtra.SHOW_THEME_BACKGROUND.name(), false);
            intent.putExtra(ActivityExtra.SHOW_ACTION_BAR.name(), false);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public static boolean launchIfNeeded(Context context) {
        UserSettings userSettings = UserSettings.getInstance();
        // Sets bit 1 only when the savings button is on; otherwise no bits are set.
        int stoppedFunctionType = userSettings.isSavingsButtonOn() ? 1 : 0;

        return startApproval(context, stoppedFunctionType);
    }

    public static boolean launch(Context context, int stoppedFunctionType) {
        return startApproval(context, stoppedFunctionType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent src = getIntent();
        Bundle bundle = src.getExtras();

        // A missing extra defaults to 1, the data-saver bit.
        this.stoppedFunctionType = bundle.getInt(
                "extra_stopped_function_type",
                1);
        bundle.remove("extra_stopped_function_type");

        this.showUi = bundle.getBoolean("show_ui", false);
        bundle.remove("show_ui");

        if (showUi) {
            this.setFinishOnTouchOutside(true);
            this.setContentView(R.layout.v2_dialog_vpn_approval);

            StringBuilder stringBuilder = new StringBuilder();
            // Builds the function text from the bits: 1 gives the savings label, 2 the firewall
            // label, 3 both joined by "/", and 0 an empty string.
            if ((stoppedFunctionType & 1) > 0) {
                stringBuilder.append(getString(R.string.v2_label_function_savings));
            }
            if ((stoppedFunctionType & 2) > 0) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("/");
                }
                stringBuilder.append(getString(R.string.v2_label_function_firewall));
            }

            String stoppedFunctionTypeText = stringBuilder.toString();
            ((TextView) findViewById(R.id.v2_label_function))
                    .setText(getString(R.string.v2_label_functions_are_off_part1, stoppedFunctionTypeText));
            ((TextView) findViewById(R.id.v2_vpn_approval_line1))
                    .setText(getString(R.string.v2_vpn_approval_line1, stoppedFunctionTypeText));

            ((Button) findViewById(R.id.v2_vpn_approval_button))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            reloadPage();
                        }
                    });

            Button button = (Button) findViewById(R.id.v2_vpn_cancel_button);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Cancel closes the dialog and turns VPN direct mode on.
                    VpnApprovalActivity.this.finish();
                    AppSettings.getInstance(VpnApprovalActivity.this).setSetting(SettingKey.VPN_DIRECT_MODE, true);
                }
            });
        } else {
            reloadPage();
        }
    }

    @Override
    public void onBackPressed() {
        this.moveTaskToBack(true);
    }

    @Override
    public final void onPrepareResult(VpnPrepareResult prepareResult) {
        // Only matters when bit 1 is set. Direct mode is turned off on ACCEPT and turned on for
        // any other result.
        if ((this.stoppedFunctionType & 1) != 0) {
            AppSettings.getInstance(this).setSetting(
                    SettingKey.VPN_DIRECT_MODE,
                    (prepareResult != VpnPrepareResult.ACCEPT));
        }
    }

    @Override
    protected final boolean isFinishAfterRequest() {
        // Returning true tells the base class's finish-after-request check to close this activity.
        return true;
    }

    @Override
    public final void onPrepareDone(VpnPrepareResult prepareResult) {
        super.onPrepareDone(prepareResult);
        // ACCEPT maps to ALLOWED and every other result to DENIED. The result is sent as the
        // DECISION parameter of a VPN_APPROVAL_RESULT event.
        DecisionResult result = prepareResult == VpnPrepareResult.ACCEPT ? DecisionResult.ALLOWED : DecisionResult.DENIED;
        Map<String, String> awesomeMap = AnalyticsEvents.buildParams(AnalyticsParam.DECISION.name(), result.name());
        StatAgentManager.getInstance().trackEventWithParams(AnalyticsEvent.VPN_APPROVAL_RESULT.name(), awesomeMap);
    }
}
