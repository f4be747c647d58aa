/*
 * Always writes one fixed string entry into the saved state before the base class saves, so the
 * saved bundle is never empty.
 */
package com.opera.max.ui;

import android.app.DialogFragment;
import android.os.Bundle;

public class WorkaroundDialogFragment extends DialogFragment {

	private static final String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
	private static final String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Nothing here reads the entry back; its only effect is that the bundle holds at least
		// this one entry.
		savedInstanceState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);
		super.onSaveInstanceState(savedInstanceState);	
	}

}
