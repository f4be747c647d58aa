/*
 * One request round on the my-passes screen: execute checks the carrier, shows loading, lets the
 * subclass fill a batch, sends it through the activity's passManager, and marks the activity
 * subscribed until the callback shows the results.
 */
package com.opera.max.ui.pass;

import com.opera.max.core.update.BatchBuilder;
import com.opera.max.core.update.BatchCallback;
import com.opera.max.core.update.UpdateResults;

abstract class MyPassesAction {
	final DrarinoMyPassesActivity activity;
	
	MyPassesAction(DrarinoMyPassesActivity activity) {
		this.activity = activity;
	}

	final void execute() {
		if (!PassUtils.isCmccCarrier()) {
			activity.showErrorView();
			return;
		}
		
		activity.hideErrorView();
		onStart();
		
		final BatchBuilder builder = new BatchBuilder(new BatchCallback() {
			@Override
			public final void onComplete(UpdateResults results) {
				// onEnd runs before onResult, so the loading view is hidden before the content is
				// shown.
				onEnd();
				onResult(results);
			}
		});
		
		createRequest(builder);
		activity.passManager.request(builder.build());
		activity.subscribed = true;
	}
	
	protected abstract void createRequest(BatchBuilder builder);
	
	protected void onStart() {
		activity.showLoadingView();
	}
	
	protected void onEnd() {
		activity.hideLoadingView();
	}
	
	protected void onResult(UpdateResults results) {
		activity.subscribed = false;
		activity.showContent(results);
	}
}
