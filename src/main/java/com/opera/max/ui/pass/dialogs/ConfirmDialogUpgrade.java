/*
 * Update-offer dialog that takes its title, description, button texts and cancel visibility from
 * an UpdateProfileEntity, which must be passed to setProfile before the view is created. It cannot
 * be closed by an outside touch, and it dismisses allowing state loss.
 */
package com.opera.max.ui.pass.dialogs;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.opera.max.R;
import com.opera.max.core.upgrade.UpdateProfileEntity;

public class ConfirmDialogUpgrade extends ConfirmDialogBase {
	@InjectView(R.id.umeng_update_content) private TextView mDescriptionView;
	private UpdateProfileEntity profile;
	
	@Override
    protected final boolean shouldDismissAllowingStateLoss() {
        return true;
    }
	
	@Override
	protected final View createContentView(LayoutInflater inflater, ViewGroup contentRoot) {
		View rootView = inflater.inflate(R.layout.dialog_content_upgrade, contentRoot, false);
		ButterKnife.inject(this, rootView);
		// Without a profile, the content keeps its inflated defaults and no title is set.
		if (profile != null) {
			// An empty profile title falls back to the default update title.
			if(!TextUtils.isEmpty(profile.getUpdateTitle())) {
				this.setTitle(profile.getUpdateTitle());
			} else {
				this.setTitle(getResources().getString(R.string.update_dialog_title));
			}
			if (profile.getDescription() != null) {
			    mDescriptionView.setText(profile.getDescription());
			}
			this.setCancelText(getString(R.string.update_dialog_cancel));
			this.setOkText(getString(R.string.update_dialog_ok));
			// The cancel button is removed unless the profile asks for it.
			mCancelBtn.setVisibility(profile.isShowCancel() ? View.VISIBLE : View.GONE);
		}
		
		return rootView;
	}
	
	
	public final void setProfile(UpdateProfileEntity profile) {
		this.profile = profile;
	}
	
	@Override
	protected final void releaseViews() {
		ButterKnife.reset(this);
	}
	
	@Override
    public final boolean isOutsideCancelable() {
        return false;
    }
}
