/*
 * Binds SettingsActivity to its views. inject looks up each view by id and stores the two toggle
 * views into the activity's fields by field name. It also attaches debounced click handlers that
 * call the activity's launcher-folder, FAQ and about methods. reset clears only the two fields.
 */
package com.opera.max.ui.pass;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectUtils;
import butterknife.internal.DebouncingOnClickListener;

import com.opera.max.R;

public class SettingsActivity$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, final com.opera.max.ui.pass.SettingsActivity target,
		Object source, boolean onlyModifiedBindings) {
		View localView;
		// A null lookup result is skipped, leaving that field or click handler unset.
		localView = finder.findRequiredView(source,
				R.id.notification, "field 'mNotification'");
		if (localView != null) {
			// Fields are matched by name string, so renaming mNotification or
			// mMobileNetworkDownload in SettingsActivity needs the same change here.
			InjectUtils.setMember(target, target.getClass(), "mNotification", localView,
				onlyModifiedBindings);
		}
		localView = finder.findRequiredView(source,
				R.id.mobile_network_download, "field 'mMobileNetworkDownload'");
		if (localView != null) {
			InjectUtils.setMember(target, target.getClass(), "mMobileNetworkDownload", localView,
				onlyModifiedBindings);
		}

		localView = finder.findRequiredView(source,
				R.id.launcher_folder, "method 'onCreateLauncherFolder'");
		if (localView != null) {
			// Clicks pass through ButterKnife's debouncing listener before doClick calls the
			// activity method.
			localView.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public final void doClick(View view) {
					target.onCreateLauncherFolder();
				}
			});
		}

		localView = finder.findRequiredView(source,
				R.id.faq, "method 'onFaq'");
		if (localView != null) {
			localView.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public final void doClick(View view) {
					target.onFaq();
				}
			});
		}

		localView = finder.findRequiredView(source,
				R.id.about_us, "method 'onAboutUs'");
		if (localView != null) {
			localView.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public final void doClick(View view) {
					target.onAboutUs();
				}
			});
		}

	}

	public static void reset(com.opera.max.ui.pass.SettingsActivity target,
		boolean onlyModifiedBindings) {
		// The click listeners set in inject stay on their views; only the field references are
		// nulled.
		InjectUtils.setMember(target, target.getClass(), "mNotification", null,
			onlyModifiedBindings);
		InjectUtils.setMember(target, target.getClass(), "mMobileNetworkDownload", null,
			onlyModifiedBindings);
	}
}
