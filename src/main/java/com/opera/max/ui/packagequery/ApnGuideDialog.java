/*
 * Confirmation dialog that asks the user to check the device APN settings, naming the current
 * carrier in its message. Pressing proceed logs the choice, saves the checkbox and opens the
 * system APN settings screen; cancel logs the choice and saves the checkbox only. Both paths go
 * through savePromptChoice, so ticking the box in either case turns off the need_check_apn user
 * setting.
 */
package com.opera.max.ui.packagequery;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.opera.max.R;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.UserSettings;
import com.opera.max.core.analytics.StatAgentManager;
import com.opera.max.core.settings.CoreSettings;
import com.opera.max.core.util.AnalyticsEvent;
import com.opera.max.core.util.AnalyticsEvents;
import com.opera.max.core.util.AnalyticsParam;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.DialogChoice;
import com.opera.max.ui.pass.dialogs.ConfirmDialogBase;

import java.util.Map;

public class ApnGuideDialog extends ConfirmDialogBase {

    @InjectView(R.id.no_more_prompt)
    private CheckBox mNoMorePrompt;

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.apn_layout, container, false);
        ButterKnife.inject(this, view);

        setOkText(getString(R.string.v_title_proceed));
        setCancelText(getString(R.string.dr_dialog_cancel));

        setTitle(getString(R.string.dr_dialog_title));

        final Context appContext = ApplicationEnvironment.getAppContext();

        // Generic carrier wording. It is replaced below when the default SIM slot resolves to one
        // of the three known carrier types; any other type keeps this default.
        String simType = appContext.getString(R.string.txt_current_carrier);
        // Settings are initialised before the default slot is read from them.
        CoreSettings.init();
        switch (DeviceInfo.resolveSlotCarrierType(CoreSettings.getDefaultSlot())) {
            case CMCC:
                simType = appContext.getString(R.string.txt_current_carrier_type1);
                break;
            case CU:
                simType = appContext.getString(R.string.txt_current_carrier_type2);
                break;
            case CT:
                simType = appContext.getString(R.string.txt_current_carrier_type3);
                break;
            default:
                break;
        }
        String carrierName = DeviceInfo.getCarrierLabel();

        TextView content1 = (TextView) view.findViewById(R.id.tv_message_1);
        // Both message lines get the same two arguments, the carrier type text and the carrier
        // label, in that order.
        content1.setText(getString(R.string.dr_apnset_dialog_content_new_1, simType, carrierName));

        TextView content2 = (TextView) view.findViewById(R.id.tv_message_2);
        content2.setText(getString(R.string.dr_apnset_dialog_content_new_2, simType, carrierName));

        return view;
    }

    /**
     * The user must pick a button, because a touch outside does not close the dialog.
     * DialogActivity reads this value in onStart.
     */
    @Override
    public final boolean isOutsideCancelable() {
        return false;
    }

    @Override
    public final void releaseViews() {
        ButterKnife.reset(this);
    }

    @Override
    protected void onOK() {
        // Base handling runs first, then the choice is logged and saved, and only then is the
        // settings screen launched.
        super.onOK();

        logChoice(DialogChoice.GO_TO_SETTING);
        savePromptChoice();

        Intent apnSettings = new Intent(Settings.ACTION_APN_SETTINGS);
        startActivity(apnSettings);
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        logChoice(DialogChoice.CANCEL);
        savePromptChoice();
    }

    private static void logChoice(DialogChoice choice) {
        Map<String, String> params = AnalyticsEvents.buildParams(
                AnalyticsParam.DECISION.name(),
                choice.name());
        StatAgentManager.getInstance().trackEventWithParams(AnalyticsEvent.APN_GUIDE_DIALOG_CHOICE.name(), params);
    }

    /**
     * Runs on both buttons. An unticked box leaves need_check_apn unchanged and logs nothing
     * extra.
     */
    private void savePromptChoice() {
        if (mNoMorePrompt.isChecked()) {
            UserSettings.getInstance().putBool("need_check_apn", false);
            logChoice(DialogChoice.NO_MORE_PROMPT);
        }
    }

}
