package com.opera.max.ui.v5.trafficsell;

import android.app.DialogFragment;

/**
 * Base of the sell dialogs, visible only in this package. The pages dismiss their dialogs on every
 * state change, shown or not, so dismissing one without a fragment manager is skipped.
 */
class BaseDialogFragment extends DialogFragment {

	@Override
	public void dismiss() {
		if (getFragmentManager() != null) {
			super.dismiss();
		}
	}

	/**
	 * Closes the dialog even when the host has already saved its state.
	 */
	final void dismissDialog() {
		if (getFragmentManager() != null) {
			dismissAllowingStateLoss();
		}
	}
}
