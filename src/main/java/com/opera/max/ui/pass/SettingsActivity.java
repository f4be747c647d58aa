/*
 * Settings screen with two toggles mirrored to UserSettings and three entries that open the
 * launcher-folder shortcut, the FAQ and the about page. Views and click methods are bound by
 * ButterKnife, and each toggle writes its new state straight back to UserSettings whenever it
 * changes.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.opera.max.core.UserSettings;
import com.opera.max.core.analytics.StatAgentManager;
import com.opera.max.core.util.AnalyticsEvent;
import com.opera.max.ui.base.TransitionUtil;
import com.drarino.pass.R;

public class SettingsActivity extends PassBaseActivity {

	public static void start(Context context) {
		context.startActivity(new Intent(context, SettingsActivity.class));
	}

	/**
	 * Filled by ButterKnife.inject in onCreate; null before that call.
	 */
	@InjectView(R.id.notification)
	ToggleBox mNotification;

	@InjectView(R.id.mobile_network_download)
	ToggleBox mMobileNetworkDownload;

	@OnClick(R.id.launcher_folder)
	void onCreateLauncherFolder() {
		LauncherFolderActivity.addShortcut(this, true);
	}

	@OnClick(R.id.faq)
	void onFaq() {
		DrarinoPassFAQActivity.start(this);
		TransitionUtil.applyTransition(this);
	}

	@OnClick(R.id.about_us)
	void onAboutUs() {
		StatAgentManager.getInstance().trackEvent(AnalyticsEvent.ABOUT_PAGE_LAUNCHED.name());
		DrarinoPassAboutActivity.start(this);
		TransitionUtil.applyTransition(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drarino_activity_pass_settings);
		// Must follow setContentView so the bound views exist, and must come before the setChecked
		// calls that use the fields.
		ButterKnife.inject(this);

		final UserSettings userSettings = UserSettings.getInstance();
		// Initial states are set before the listeners are attached, so loading them does not write
		// the same values back to UserSettings.
		mNotification.setChecked(userSettings.shouldShowNotification());
		mMobileNetworkDownload.setChecked(userSettings.isMndp());

		mNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UserSettings.getInstance().setShowNotification(isChecked);
			}
		});

		mMobileNetworkDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UserSettings.getInstance().setMndp(isChecked);
			}
		});
	}
}
