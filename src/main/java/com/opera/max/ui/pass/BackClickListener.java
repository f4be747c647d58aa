/*
 * Forwards clicks on the title bar back button to the activity's goBack, which finishes the
 * activity unless a subclass overrides it.
 */
package com.opera.max.ui.pass;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

    final PassBaseActivity activity;

    BackClickListener(PassBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.goBack();
    }
}
