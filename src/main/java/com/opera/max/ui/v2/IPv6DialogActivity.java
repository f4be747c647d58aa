/*
 * Dialog activity shown while Ipv6Manager reports IPv6 as enabled. It offers to open APN settings
 * or to mute the IPv6 warning. In onCreate it registers itself through an Ipv6StateNotifier in the
 * manager's notifier list, and onDestroy cancels and removes that notifier. It closes if IPv6 is
 * not enabled at creation, when onEnabledChanged reports false, or when a VPN approval is pending
 * on resume.
 */
package com.opera.max.ui.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.opera.max.R;
import com.opera.max.core.web.Ipv6Manager;
import com.opera.max.core.web.Ipv6NotifierList;
import com.opera.max.core.web.Ipv6StateListener;
import com.opera.max.core.web.Ipv6StateNotifier;
import com.opera.max.core.web.VpnHelper;
import com.opera.max.ui.base.BaseActivity;

public class IPv6DialogActivity extends BaseActivity implements Ipv6StateListener {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taps outside the dialog do not close it.
        this.setFinishOnTouchOutside(false);
        setContentView(R.layout.v2_dialog_ipv6_enabled);

        findViewById(R.id.v2_vpn_not_supported_goto_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APN_SETTINGS);
                startActivity(intent);
            }
        });
        findViewById(R.id.v2_vpn_not_supported_keep_ipv6_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Ipv6Manager manager = Ipv6Manager.getInstance(IPv6DialogActivity.this);
                // Muting only happens once. The flag is stored under the "mute" key in the
                // "com.opera.max.ipv6.manager" preferences, with mode 0 (private) and an
                // asynchronous apply.
                if (!manager.muted) {
                    boolean wasEnabled = manager.isEnabled();
                    manager.muted = true;
                    manager.context.getSharedPreferences("com.opera.max.ipv6.manager", 0).edit()
                            .putBoolean("mute", true).apply();
                    // Muting may change the enabled state; tell the listeners if it did.
                    if (manager.isEnabled() != wasEnabled) {
                        manager.notifierList.notifyListeners();
                    }
                }
            }
        });
        Ipv6NotifierList notifierList = Ipv6Manager.getInstance(this).notifierList;
        // The notifier holds the manager and this activity as its listener. onDestroy finds it
        // again by comparing the listener with this activity.
        notifierList.notifiers.add(new Ipv6StateNotifier(notifierList.manager, this));

        // Checked after registration, so the activity closes at once if IPv6 is already off.
        if (!(Ipv6Manager.getInstance(this).isEnabled())) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        Ipv6NotifierList notifierList = Ipv6Manager.getInstance(this).notifierList;
        // Cancels and removes only the first notifier whose listener is this activity. The break
        // stops the loop straight after the removal, so index shifting does not matter.
        for (int i = 0; i < notifierList.notifiers.size(); i++) {
            Ipv6StateNotifier notifier = notifierList.notifiers.get(i);
            if (notifier.listener == this) {
                notifier.cancel();
                notifierList.notifiers.remove(i);
                break;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the dialog closes whenever VpnHelper reports that approval
        // is needed.
        if (VpnHelper.needsApproval(this)) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity. It sends the whole task to the background, and the
        // dialog stays until one of the closing conditions is met.
        this.moveTaskToBack(true);
    }

    @Override
    public final void onEnabledChanged(boolean enabled) {
        if (!enabled) {
            finish();
        }
    }
}
