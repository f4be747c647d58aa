/*
 * Shows a dialog whose message is the pay-failed-try-again string and whose confirm view closes
 * it.
 */
package com.opera.max.ui.v5.trafficsell;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class PayFailedDialog extends BaseDialogFragment {

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(
				SellUtils.getLayoutRes("v5_sell_dialog"), container);
		View confirmView = view.findViewById(SellUtils
				.getIdRes("v5_sell_confrim"));
		confirmView.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				// Dismisses only while the fragment is still added and is not detached or being
				// removed, so a late tap after teardown does nothing.
				if (isAdded() && !isDetached() && !isRemoving()) {
					dismissDialog();
				}
			}
		});
		TextView tv = (TextView) view.findViewById(SellUtils
				.getIdRes("v5_sell_dialog_content"));
		// Passes a string resource id, which TextView resolves to its text.
		tv.setText(SellUtils
				.getStringRes("v5_sell_status_pay_failed_try_again"));
		return view;
	}
}
