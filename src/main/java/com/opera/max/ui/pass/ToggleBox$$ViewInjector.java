/*
 * Binds ToggleBox's title, icon and toggle child views into its private fields by field name;
 * reset sets all three back to null.
 */
package com.opera.max.ui.pass;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectUtils;

import com.opera.max.R;

public class ToggleBox$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, com.opera.max.ui.pass.ToggleBox target,
		Object source,
		boolean onlyModifiedBindings) {
		View localView;
		localView = finder.findRequiredView(source, R.id.title,
				"field 'mTitleView'");
		// A null lookup skips the assignment, and ToggleBox's null checks then treat that child as
		// absent.
		if (localView != null) {
			// These strings must match ToggleBox's field names exactly, so a rename there needs
			// the same change here.
			InjectUtils.setMember(target, target.getClass(), "mTitleView",
				localView, onlyModifiedBindings);
		}
		localView = finder.findRequiredView(source, R.id.icon,
				"field 'mIconView'");
		if (localView != null) {
			InjectUtils.setMember(target, target.getClass(), "mIconView", localView,
				onlyModifiedBindings);
		}
		localView = finder.findRequiredView(source, R.id.toggle,
					"field 'mToggle'");
		if (localView != null) {
			InjectUtils.setMember(target, target.getClass(), "mToggle", localView,
				onlyModifiedBindings);
		}

	}

	public static void reset(com.opera.max.ui.pass.ToggleBox target, boolean onlyModifiedBindings) {
		// After reset, setChecked and setOnCheckedChangeListener do nothing, and title or icon
		// updates reach no view.
		InjectUtils.setMember(target, target.getClass(), "mTitleView", null, onlyModifiedBindings);
		InjectUtils.setMember(target, target.getClass(), "mIconView", null, onlyModifiedBindings);
		InjectUtils.setMember(target, target.getClass(), "mToggle", null, onlyModifiedBindings);
	}
}
