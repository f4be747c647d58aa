package com.opera.max.custom_views;

import android.view.View;

/**
 * The package fields view and callback must be set before notifyIfShown runs.
 */
public final class VisibilityNotifier
{
	View view;
	DrawableLoader callback;
	protected boolean shown;
	
	// Calls the callback only once, the first time the view is shown.
	final void notifyIfShown() {
		if( !shown && view.isShown() ) {
			shown = true;
			callback.loadDrawable();
		}
	}
}
