/*
 * Picks the first screen on launch: an onboarding fragment inside this activity when the first-run
 * experience was never shown or the user guide is outdated, otherwise the advert activity when
 * AdvertUtil.shouldShowAdvert is set, otherwise the pass store. The advert and pass store branches
 * forward the launch extras, fade, and finish this activity. setTheme and onCreate share one
 * cached first-run decision, so the opaque theme and the onboarding layout always go together.
 * After choosing the screen, onCreate also starts a location lookup when no province is known,
 * unless running on MIUI with the whitelist check passing.
 */
package com.opera.max.ui.drarino;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.opera.max.core.AppSettings;
import com.opera.max.core.SettingKey;
import com.opera.max.core.UserSettings;
import com.opera.max.core.purchase.CallerWhitelist;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.GeoLocator;
import com.opera.max.core.util.RomUtils;
import com.opera.max.core.web.ConnectivityReceiver;
import com.opera.max.ui.pass.DrarinoPassStoreActivity;
import com.opera.max.ui.v2.EventBusActivity;
import com.opera.max.ui.v2.OnboardingActivity;
import com.opera.max.ui.v5.advert.ActivityAdvert;
import com.opera.max.ui.v5.advert.AdvertUtil;
import com.drarino.pass.R;

public class DrarinoStartActivity extends EventBusActivity {
    /**
     * Boxed so that null means "not decided yet"; the first firstRunDecision call fills it and
     * later calls reuse it.
     */
    private Boolean mShowFirstRun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each call also marks the user guide as shown, so the decision is taken once and
        // kept in a field.
        boolean showFirstRun = firstRunDecision();
        super.onCreate(savedInstanceState);

        if (showFirstRun) {
            // Onboarding is the only branch that keeps this activity alive, hosting
            // OnboardingActivity as a fragment in fragment_holder.
            setContentView(R.layout.fragment_container);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.fragment_holder, new OnboardingActivity());
            ft.commit();
        } else if (AdvertUtil.shouldShowAdvert) {
            Intent intent = new Intent(this, ActivityAdvert.class);
            if (getIntent() != null) {
                // Copies the launch extras so the next screen receives the same arguments this
                // activity was started with.
                intent.putExtras(getIntent());
            }

            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // Finishing removes the start screen from the back stack, so Back from the advert does
            // not return here.
            finish();
        } else {
            openPassStore();
        }

        // Look up the location if none is known yet
        if (!RomUtils.isMiui() || !CallerWhitelist.isTrafficCtrMiui(this)) {
            GeoLocator geo = GeoLocator.getInstance();
            if (TextUtils.isEmpty(geo.province)) {
                geo.listener = null;
                if (!DeviceInfo.isNetworkConnected()) {
                    // While offline, no lookup is started now; GeoLocator's own network listener
                    // is registered with ConnectivityReceiver instead.
                    ConnectivityReceiver.getInstance().addListener(geo.networkListener);
                } else {
                    geo.locate();
                }
            }
        }
    }

    @Override
    public void setTheme(int resid) {
        // First run forces a fixed theme; the cached decision is shared with onCreate.
        if (firstRunDecision()) {
            super.setTheme(R.style.drarino_start_theme_opaque);
        } else {
            super.setTheme(resid);
        }
    }

    private boolean firstRunDecision() {
        if (mShowFirstRun == null) {
            mShowFirstRun = shouldShowFirstRun(this);
        }
        return mShowFirstRun;
    }

    /**
     * Returns true when the FIRST_RUN_EXPERIENCE_SHOWN setting is false or the user guide is
     * outdated, and only in that case marks the guide shown. It does not set
     * FIRST_RUN_EXPERIENCE_SHOWN itself.
     */
    private static boolean shouldShowFirstRun(Context context) {
        final boolean showFirstRun;

        if (!AppSettings.getInstance(context).getSetting(SettingKey.FIRST_RUN_EXPERIENCE_SHOWN)
                || UserSettings.getInstance().isUserGuideOutdated()) {
            UserSettings.getInstance().markUserGuideShown();
            showFirstRun = true;
        } else {
            showFirstRun = false;
        }

        return showFirstRun;
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing; passing true lets this work
        // whether or not this activity is the task root.
        moveTaskToBack(true);
    }

    /**
     * Uses the same extras forwarding, fade and finish as the advert branch, leaving the pass
     * store as the visible screen.
     */
    public final void openPassStore() {
        Intent intent = new Intent(this, DrarinoPassStoreActivity.class);
        if (getIntent() != null) {
            intent.putExtras(getIntent());
        }

        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}
